package org.ixnotro.triple;

/**
 * A slot of the board: column i, row j.
 */
public class Point {
	
	public final int i;
	public final int j;
	
	public Point(int i, int j) {
		this.i = i;
		this.j = j;
	}
}
