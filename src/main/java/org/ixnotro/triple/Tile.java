package org.ixnotro.triple;

import java.util.Arrays;

public class Tile {
	
	/**
	 * Colour resources, indexed by indexOfColor(). Each palette is the start of the next, so an
	 * index saved with one palette reads back with any later one.
	 */
	public static final int[] COLORS = { R.color.color_RED, R.color.color_GREEN, R.color.color_YELLOW,
			R.color.color_CYAN, R.color.color_ORANGE, R.color.color_PINK };
	public static final int[] COLORS_FIRST = Arrays.copyOf(COLORS, 4);
	public static final int[] COLORS_INTERMEDIATE = Arrays.copyOf(COLORS, 5);
	
	public int i;
	public int j;
	public int color;		// A colour resource of COLORS
	public int blob = -1;	// Label given by Board.blobs()
	public boolean dragging = false;
	
	// New tile of a random colour from the palette
	
	public Tile(int i, int j, int[] palette) {
		this.i = i;
		this.j = j;
		this.color = palette[(int) (Math.random() * palette.length)];
	}
	
	// Restored tile, from its index in COLORS
	
	public Tile(int i, int j, int colourIndex) {
		this.i = i;
		this.j = j;
		this.color = COLORS[colourIndex];
	}
	
	public int indexOfColor() {
		for (int k=0; k<COLORS.length; k++)
			if (COLORS[k] == color)
				return k;
		return -1;
	}
	
	@Override
	public String toString() {
		return "[" + i + ", " + j + "] color " + indexOfColor();
	}
}
