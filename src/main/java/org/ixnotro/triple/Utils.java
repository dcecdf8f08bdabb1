package org.ixnotro.triple;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	/**
	 * The values that are not excluded, in order; all of them when every one is excluded, so that
	 * there is always one to pick.
	 */
	public static List<Integer> removeAll(int[] values, List<Integer> excludes) {
		List<Integer> list = new ArrayList<Integer>();
		for (int value : values)
			if (! excludes.contains(value))
				list.add(value);
		return list.isEmpty() ? removeAll(values, new ArrayList<Integer>()) : list;
	}
	
	public static int random(List<Integer> list) {
		return list.get((int) (Math.random() * list.size()));
	}
	
	// One line per row, values separated by commas; read back by stringToArray()
	
	public static String arrayToString(int[][] array) {
		StringBuilder text = new StringBuilder();
		for (int[] row : array) {
			for (int k=0; k<row.length; k++)
				text.append(k == 0 ? "" : ",").append(row[k]);
			text.append('\n');
		}
		return text.toString();
	}
	
	public static int[][] stringToArray(String text) {
		String[] rows = text.trim().split("\n");
		int[][] array = new int[rows.length][];
		for (int j=0; j<rows.length; j++) {
			String[] values = rows[j].split(",");
			array[j] = new int[values.length];
			for (int i=0; i<values.length; i++)
				array[j][i] = Integer.parseInt(values[i]);
		}
		return array;
	}
}
