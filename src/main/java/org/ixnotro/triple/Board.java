package org.ixnotro.triple;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Board {
	
	/**
	 * Direction tags; only their distinctness matters. GameView takes the same values and passes
	 * them to Board methods.
	 */
	public static final int LEFT = -110;
	public static final int RIGHT = 110;
	public static final int UP = -101;
	public static final int DOWN = 101;
	
	public static final int[][] BOARD_5_0 = 
		{	{0, 1, 1, 1, 0},
			{1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1},
			{0, 1, 1, 1, 0}
		};
	
	public static final int[][] BOARD_7_0 = 
		{	{0, 0, 1, 1, 1, 0, 0},
			{0, 1, 1, 1, 1, 1, 0},
			{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1},
			{0, 1, 1, 1, 1, 1, 0},
			{0, 0, 1, 1, 1, 0, 0}
		};
	
	public static final int[][] BOARD_7 =
		{	{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1},
			{1, 1, 1, 1, 1, 1, 1}
		};
	
	/**
	 * Active shape: a 0 cell is not a slot. ROUND is true when the top-left corner is cut off, and
	 * SIZE is the row count, 7 for this shape.
	 */
	public static final int[][] BOARD = BOARD_7_0;
	public static final boolean ROUND = (BOARD[0][0] == 0);
	public static final int SIZE = BOARD.length;
	
	
	/**
	 * Indexed [j][i], row first; cells outside the shape always stay null.
	 */
	public Tile[][] tiles = new Tile[SIZE][SIZE];
	public int score = 0;		// Accumulated score since beginning of the game
	private int SCORE_THRESHOLD_1 = 10;
	private int SCORE_THRESHOLD_2 = 20;
	public boolean moved = false;
	public boolean over = false;
	public long time = 0;		// Time of last move
	
	// Used while evaluating clusters
	private int blob;
	
	
	/**
	 * Starts with SIZE random tiles, 7 for the current shape.
	 */
	public Board() { 
		// add SIZE tiles at random positions
		for (int i=0 ; i<Board.SIZE; i++)
			add();
	}
	
	public Board(long time, int score, int[][] intTiles) {
		// Restores from toIntArray() output. Only the row count is checked, so each row must hold
		// SIZE values. Negative values (-1 empty, -9 off the shape) leave the cell null.
		if (intTiles != null && intTiles.length == Board.SIZE) {
			for (int j=0; j<Board.SIZE; j++)
				for (int i=0; i<Board.SIZE; i++) {
					int value = intTiles[j][i];
					if (value >= 0)
						tiles[j][i] = new Tile(i, j, value);
				}
		
			this.score = score;
			this.time = time;
			
		} else {
			// Missing or wrongly sized state falls back to a fresh board of 10 tiles.
			for (int i=0 ; i<10; i++)
				add();
		}
	}
	
	public void timestamp() { 
		time = new Date().getTime();
	}
	
	// Add tile at given position
	
	private Tile add(int i, int j) {
		Tile tile = new Tile(i, j, colors());
		tiles[j][i] = tile;
		return tile;
	}
	
	private Tile add(Point p) {
		tiles[p.j][p.i] = new Tile(p.i, p.j, colors());
		Log.i("game", "Added tile : "+this.tile(p.i, p.j));
		return tiles[p.j][p.i];
	}
	
	// Add new tile to empty slot, while trying to avoid
	// colors of position's neighbours.
	
	private Tile createTile(int i, int j) {
		// The tile is placed first so neighbour() can look around its position; its colour is then
		// redrawn from the palette minus the neighbours' colours.
		Tile tile = add(i, j);
		List<Integer> excludes = new ArrayList<Integer>();
		for (Tile n : neighbour(tile))
			excludes.add(n.color);
		/* Exclude neighbours color */
		List<Integer> colors = Utils.removeAll(colors(), excludes);
		tile.color = Utils.random(colors);
		return tile;
	}
	
	/* Computes colors according to current score */
	public int[] colors() {
		// Palette by score: below 10 the first set, 10 to 19 the intermediate one, 20 and above
		// the full set.
		return (score < SCORE_THRESHOLD_1) ? Tile.COLORS_FIRST 
				: (score >= SCORE_THRESHOLD_2) ? Tile.COLORS 
				: Tile.COLORS_INTERMEDIATE;
	}
	
	/**
	 * Check if position (i, j) is a slot of the board.
	 * @param i
	 * @param j
	 */
	public boolean isBoard(int i, int j) {
		// Range checks come first so the short circuit keeps BOARD from being indexed out of
		// bounds.
		return (i < SIZE && j < SIZE && i >= 0 && j >= 0) && (BOARD[j][i] != 0);
	}
	
	public boolean isEmpty(int i, int j) {
		// No range check, so callers must pass on-grid coordinates. Off-shape cells are always
		// null and read as empty.
		return tiles[j][i] == null;
	}
	
	public boolean exists(int i, int j) {
		return isBoard(i, j) && !isEmpty(i, j);
	}
	
	/* Get tile at given position */
	public Tile tile(int i, int j) {
		return tiles[j][i];
	}
	
	/** Add new tile to a random empty slot.
	 *	This can return null.
	 */
	
	public Tile add() {
		List<Point> list = spaces();
		if (list.size() == 0)
			return null;
		// Math.random() is below 1, so the index lies in 0..size-1.
		int i = (int) (Math.random() * list.size()) % list.size();
		Point p = list.get(i);
		return add(p);
	}
	
	
	public Tile addBut(List<Tile> tiles) {
		List<Point> list = spacesBut(tiles);
		if (list.size() == 0)
			return null;
		
		// With one free slot left, this tile fills the board; unless tiles were just popped, the
		// game is flagged over.
		if (list.size() == 1)
			if (tiles != null && tiles.size() > 0) {
				Log.i("game", "Game nearly over, continuing as newly removed tiles...");
			} else {
				over = true;
			} 

		int i = (int) (Math.random() * list.size()) % list.size();
		Point p = list.get(i);
		
		// Unlike add(), the new tile avoids its neighbours' colours.
		return createTile(p.i, p.j);
	}
	
	public List<Tile> tiles() {
		List<Tile> list = new ArrayList<Tile>();
		Tile tile;
		for (int j=0; j<SIZE; j++)
			for (int i=0; i<SIZE; i++)
				if ((tile = tile(i, j)) != null)
					list.add(tile);
		return list;
	}
	
	private void remove(Tile tile) { 
		tiles[tile.j][tile.i] = null;
	}
	
	// Get list of empty spaces
	
	public List<Point> spaces() {
		List<Point> list = new ArrayList<Point>();
		for (int j=0; j<SIZE; j++)
			for (int i=0; i<SIZE; i++)
				if (isBoard(i, j) && isEmpty(i, j))
					list.add(new Point(i, j));
		return list;
	}
	
	// Get list of empty spaces, excluding given tiles
	
	public List<Point> spacesBut(List<Tile> tiles) {
		// tiles must not be null. Slots freed by this move's pops are excluded, so the new tile
		// never appears where a blob just vanished.
		List<Point> spaces = spaces();
		List<Point> list = new ArrayList<Point>();
		
		for (Point pt : spaces) {
			boolean excluded = false;
			for (Tile t : tiles) {
				if (pt.i == t.i && pt.j == t.j)
					excluded = true;
			}
			if (!excluded)
				list.add(pt);
		}
		
		return list;
	}
	
	// Move tile, 1 slot in specified direction
	
	public void move(Tile tile, int dir) {
		// The caller must make sure the target slot is empty (see couldMove); otherwise the tile
		// already there is overwritten.
		if (tile != null && !isBorder(tile, dir)) {
			int i = tile.i;
			int j = tile.j;
			
			// The old slot is cleared before the tile's coordinates change, since the grid is
			// indexed by them.
			tiles[j][i] = null;

			if (dir == RIGHT)
				tile.i ++;
			if (dir == LEFT)
				tile.i --;
			if (dir == DOWN)
				tile.j ++;
			if (dir == UP)
				tile.j --;
			
			tiles[tile.j][tile.i] = tile;
			
			moved = true;
		}
	}
	
	// Get the surrounding tiles
	
	public List<Tile> neighbour(Tile tile) {
		List<Tile> list = new ArrayList<Tile>();
		for (int dir : new int[] { RIGHT, LEFT, DOWN, UP }) {
			Tile neighbour = neighbour(tile, dir);
			if (neighbour != null)
				list.add(neighbour);
		}
			
		return list;
	}
	
	// Get the specified neighbour
	
	public Tile neighbour(Tile tile, int dir) {
		Tile neighbour = null;
		if (tile != null) {
			int i = tile.i;
			int j = tile.j;
		
			if (dir == RIGHT && isBoard(i+1, j))
				neighbour = tile(i+1, j);
	
			else if (dir == LEFT && isBoard(i-1, j))
				neighbour = tile(i-1, j);
	
			else if (dir == DOWN && isBoard(i, j+1))
				neighbour = tile(i, j+1);
	
			else if (dir == UP && isBoard(i, j-1))
				neighbour = tile(i, j-1);
		}
		
		return neighbour;
	}
	
	// Check is tile has neighbour
	
	public boolean hasNeighbour(Tile tile, int dir) {
		return neighbour(tile, dir) != null;
	}
	
	// Check if tile is on border (on given direction)
	
	public boolean isBorder(Tile tile, int dir) {
		int i = tile.i;
		int j = tile.j;
		
		// A border is either the grid edge or a cut-off cell of the shape.
		return ((dir== RIGHT && ! isBoard(i+1, j)) 
				|| (dir== LEFT && ! isBoard(i-1, j)) 
				|| (dir== DOWN && ! isBoard(i, j+1)) 
				|| (dir== UP && ! isBoard(i, j-1)) );
	}
	
	// Check if tile could move (on given direction)
	
	public boolean couldMove(Tile tile, int dir) {
		return (! hasNeighbour(tile, dir)) && ! isBorder(tile, dir);
	}
	
	// Check if tile can be dragged (on given direction)
	
	public boolean canDrag(Tile tile, int dir) {
		// A tile blocked by a neighbour drags only when that neighbour already drags, so iteration
		// must visit the leading tile first.
		return hasNeighbour(tile, dir) ? neighbour(tile, dir).dragging : ! isBorder(tile, dir);
	}
	
	// Check is direction is for rows (LEFT or RIGHT)
	
	public boolean isRow(int dir) {
		return dir == RIGHT || dir == LEFT;
	}

	// Get iterator for row (line) j in specified direction
	
	public Iterator<Tile> row(int dir, int j) { 
		return new RowIterator(dir, j);
	}

	// Get iterator for column i in specified direction
	
	public Iterator<Tile> column(int dir, int i) {
		return new ColumnIterator(dir, i);
	}
	
	// Get iterator for rows / columns
	
	public Iterator<Iterator<Tile>> iterator(int dir) {
		return new BoardIterator(dir);
	}
	
	// Group adjacent tiles of same color into blobs
	
	public void blobs() {
		// Labels restart at 0 on each call and are not contiguous after merging.
		blob = 0;
		
		/* Set all tiles to -1 */
		for (Tile tile : tiles())
			tile.blob = -1;
		
		/* Instantiate one blob per tile */
		for (int j=0; j<SIZE; j++)
			for (int i=0; i<SIZE; i++)
				if (exists(i, j)) {
					Tile tile = tile(i, j);
					// Row-major scan: each tile gets a fresh label, then is compared with the tile
					// above and the one to its left, which are already labelled.
					tile.blob = blob ++;
					
					/* Try to grow blobs (with [i,j-1] and [i-1,j] tiles)*/
					if (exists(i, j-1))
						blobs_with_neighbour(tile(i, j-1), i, j);
					
					if (exists(i-1, j))
						blobs_with_neighbour(tile(i-1, j), i, j);
				}
	}
	
	
	private void blobs_with_neighbour(Tile neighbour, int i, int j) {
		Tile tile = tile(i, j);
		
		// The group with the larger label is wholly relabelled to the smaller one, so groups that
		// meet through this tile merge.
		if (neighbour.color == tile.color) {
			/* Same colors : assign to same blob */
			if (tile.blob >= neighbour.blob)
				change_blob(tile.blob, neighbour.blob);
			else
				change_blob(neighbour.blob, tile.blob);
		}
	}
	
	private void change_blob(int from, int to) {
		for (Tile t : tiles())
			if (t.blob == from)
				t.blob = to;
	}
	
	/**
	 * Remove all blobs of at least 3 tiles
	 * and increment game score, according to blob population.
	 */
	
	public List<Tile> removeBlobs() {
		// Needs labels from a blobs() call made after the last change to the grid.
		Map<Integer, Integer> counters = new HashMap<Integer, Integer>();
		
		/* Walk through blobs to compute each blob population */
		for (Tile tile : tiles())
			counters.put(tile.blob, counters.containsKey(tile.blob) ? counters.get(tile.blob) + 1 : 1);
		
		List<Tile> list = new ArrayList<Tile>();	// Removed tiles
		
		// Removing tiles changes only the grid, not counters, so iterating its keys stays valid.
		for (int blob : counters.keySet()) {
			int counter = counters.get(blob);
			if (counter >= 3) {
				List<Tile> tiles = removeTilesAgainstBlob(blob);
				list.addAll(tiles);
				// Each popped blob scores its size minus 2: 3 tiles give 1, 5 tiles give 3.
				score += (counter - 2);
			}
		}
		
		return list;
	}
	
	// Remove all tiles of a blob (pop !)
	
	private List<Tile> removeTilesAgainstBlob(int blob) {
		List<Tile> list = new ArrayList<Tile>();
		for (Tile t : tiles())
			if (t.blob == blob) {
				remove(t);
				list.add(t);
			}
		
		return list;
	}

	@Override
	public String toString() {
		// Three lines: time, score, then the grid from toIntArray().
		return time + "\n"
			+ score + "\n"
			+ Utils.arrayToString(toIntArray());
	}
	
	public int[][] toIntArray() {
		int array[][] = new int[SIZE][SIZE];
		for (int j=0; j<SIZE; j++)
			for (int i=0; i<SIZE; i++) {
				// Encoding read back by the restore constructor: -9 off the shape, -1 empty slot,
				// else the colour index.
				int value = -9;
				if (isBoard(i, j))
					value = -1;
				if (! isEmpty(i, j))
					value = tile(i, j).indexOfColor();
				array[j][i] = value;
			}
		return array;
	}

	
	/**
	 * Yields the occupied cells of row j, starting from the side the tiles move toward; RIGHT
	 * starts past the last column.
	 */
	private class RowIterator implements Iterator<Tile> {
		private final int dir;
		private final int j;
		private int i = 0;
		
		public RowIterator(int dir, int j) {
			if (dir != RIGHT && dir != LEFT)
				throw new IllegalArgumentException("dir must be DOWN or UP");
			
			this.dir = dir;
			this.j = j;
			
			if (dir == RIGHT)
				i = SIZE;
		}

		@Override
		public boolean hasNext() {
			if (dir == LEFT) 
				for (int ii=i; ii < SIZE-1; ii ++)
					if (! isEmpty(ii+1, j))
						return true;
			
			if (dir == RIGHT) 
				for (int ii=i; ii > 0; ii--)
					if (! isEmpty(ii-1, j))
						return true;
			
			return false;
		}

		@Override
		public Tile next() {
			// LEFT pre-increments from 0, so column 0 is never returned; a tile there cannot move
			// or drag left anyway.
			if (dir == LEFT) 
				while (i < SIZE-1) 
					if (! isEmpty(++i, j))
						return tiles[j][i];
			
			if (dir == RIGHT)
				while (i > 0)
					if (! isEmpty(--i, j))
						return tiles[j][i];
			
			// Returns null when no tile is left, so callers check hasNext() first.
			return null;
		}
		
		@Override
		public void remove() { }
	}
	
	/**
	 * Same scheme as RowIterator for columns: DOWN walks from the bottom up, UP never returns row
	 * 0.
	 */
	private class ColumnIterator implements Iterator<Tile> {
		private final int dir;
		private final int i;
		private int j;
		
		public ColumnIterator(int dir, int i) {
			if (dir != DOWN && dir != UP)
				throw new IllegalArgumentException("dir must be DOWN or UP");
			
			this.dir = dir;
			this.i = i;

			if (dir == DOWN)
				j = SIZE;
		}

		@Override
		public boolean hasNext() {
			if (dir == UP) 
				for (int jj=j; jj < SIZE-1; jj ++)
					if (! isEmpty(i, jj+1))
						return true;
			
			if (dir == DOWN) 
				for (int jj=j; jj > 0; jj--)
					if (! isEmpty(i, jj-1))
						return true;
			
			return false;
		}

		@Override
		public Tile next() {
			if (dir == UP) 
				while (j < SIZE-1) 
					if (! isEmpty(i, ++j))
						return tiles[j][i];
			
			if (dir == DOWN)
				while (j > 0)
					if (! isEmpty(i, --j))
						return tiles[j][i];
			
			return null;
		}
		
		@Override
		public void remove() { }
	}
	
	/**
	 * Yields SIZE line iterators, index 0 to SIZE-1: rows for LEFT and RIGHT, columns otherwise.
	 */
	private class BoardIterator implements Iterator<Iterator<Tile>> {
		private final int dir;
		private int index = -1;
		private final boolean isRow;
		
		public BoardIterator(int dir) {
			this.dir = dir;
			isRow = isRow(dir);
		}
		
		@Override
		public boolean hasNext() {
			return index < SIZE-1;
		}
		@Override
		public Iterator<Tile> next() {
			index ++;
			return isRow ? row(dir, index) : column(dir, index);
		}
		
		@Override
		public void remove() { }
	}

}
