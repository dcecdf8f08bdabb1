/*
 * Draws the board's slots, keeps one TileUI child per Board tile, and turns swipes into board
 * moves. Touches go to a GestureDetector. Once a scroll passes HYSTERESIS, the first event fixes
 * dir, and later events either flag tiles that would be dragged or, past THRESHOLD, shift every
 * movable tile one slot. A move that shifted anything then pops same-colour groups, fades their
 * views out, adds one new tile and notifies the UI activity. The gesture state (dir, dragging,
 * deltaX/deltaY, localX/localY) is cleared on ACTION_UP and after each move, and the Context must
 * be a UI.
 */
package org.ixnotro.triple;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.List;

public class GameView extends FrameLayout implements View.OnTouchListener {
	
	/**
	 * Board's constants, since directions chosen here are passed to Board methods.
	 */
	public static final int LEFT = Board.LEFT;
	public static final int RIGHT = Board.RIGHT;
	public static final int UP = Board.UP;
	public static final int DOWN = Board.DOWN;
	
	/**
	 * Scroll distance in pixels, on either axis, before a gesture counts. dragging() subtracts it,
	 * so deltaX and deltaY count from that point: a right swipe with dX 420 gives deltaX 260,
	 * which exceeds THRESHOLD and triggers a move.
	 */
	public static final int HYSTERESIS = 160;
	public static final int THRESHOLD = 250;
		
	private final SharedPreferences prefs;
	private final Resources resources;
	
	public static final int SIZE = Board.SIZE;
	private static final int STROKE_WIDTH = 1;


	public Board board;
	public int leftOffset = 0;
	public int topOffset = 0;
	
	public int deltaX;
	public int deltaY;
	public int size;
	public boolean dragging = false;
	public int dir = 0; 

	private final GestureDetector gestureDetector;
	private int localX;
	private int localY;
	
	private Paint paint = new Paint();
	private final UI ui;

	public GameView(Context context) {
		super(context);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		resources = getResources();
		ui = (UI) context;
		
		setWillNotDraw(false);
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));
		
		

		/* Compute sizes */
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
		android.graphics.Point point = new android.graphics.Point();
		display.getSize(point);
		
		int width = point.x, height = point.y;
		
		// Side of one square slot in pixels: on a 1080x1920 display with SIZE 7, this is min(154,
		// 274) = 154.
		size = Math.min(width / SIZE, height / SIZE);

		/* Center the board, shifting its offset */
				
		if (width > height) {
			leftOffset = (width - height) / 2;
		}
		
		if (height > width) {
			// Portrait boards get a fixed 100-pixel top margin unless isWatch() is true.
			topOffset = isWatch() ? (height -width) / 2 : 100;
		}
		
		/* Paint */
		
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setColor(resources.getColor(android.R.color.darker_gray));
		paint.setColor(resources.getColor(R.color.color_MIDNIGHT_BLUE));
		
		setBackgroundColor(resources.getColor(android.R.color.black));
		
		/* Create board and tiles */
		
		board = new Board();
		
		// Each tile placed by the Board constructor gets a child view that is given this view and
		// the tile.
		for (Tile tile : board.tiles()) {
			TileUI tileUI = new TileUI(context, this, tile);
			this.addView(tileUI);
		}

		
		setOnTouchListener(this);
		gestureDetector = new GestureDetector(context, new GestureListener());
	}
	
	public void init() {
		removeAllViews();
		
		board = new Board();
		
		for (Tile tile : board.tiles()) {
			TileUI tileUI = new TileUI(getContext(), this, tile);
			this.addView(tileUI);
		}
		
		invalidate();
	}
	
	public void init(long time, int score, int[][] intTiles) {
		removeAllViews();
		
		board = new Board(time, score, intTiles);
		
		for (Tile tile : board.tiles()) {
			TileUI tileUI = new TileUI(getContext(), this, tile);
			this.addView(tileUI);
		}
		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int j=0; j<SIZE; j++)
			for (int i=0; i<SIZE; i++)
				if (Board.BOARD[j][i] != 0)
					canvas.drawRect(leftOffset + size*i+1, topOffset + size*j+1, leftOffset + size*(i+1)-1, topOffset + size*(j+1)-1, paint);
	}
	
	// Event
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction(); 
		// The reset runs before the detector sees the release, so the next gesture starts with no
		// direction and no drag flags.
		if (action == MotionEvent.ACTION_UP) {
			motionReset(event);
		}

		gestureDetector.onTouchEvent(event);
		
		invalidate();
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Scroll distances are measured from this point, not from e1. motionReset moves it
			// after each move, so a further move needs another full swipe distance from where the
			// last one fired.
			localX = (int) e.getX();
			localY = (int) e.getY();
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// e2 : current
			// e1 : start
			int dX = (int) e2.getX() - localX;
			int dY = (int) e2.getY() - localY;
			
			// The first event past the hysteresis only picks a direction (see moving); dragging
			// and moving start on later events.
			if (Math.abs(dX) > HYSTERESIS || Math.abs(dY) > HYSTERESIS) {
				moving(e2, dX, dY);
			}
			
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (isWatch()) {
				ui.score();
			}
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			ui.longPress();
		}
	}

	private void moving(MotionEvent event, int dX, int dY) {
		if (! dragging) {
			dragging = true;
			/* Determine if moving along a row or a column */
			// Split into 4 angles
			if (dX >= 0 && dY >= 0)
				dir = dX > dY ? RIGHT : DOWN;
			if (dX > 0 && dY < 0)
				dir = dX > -dY ? RIGHT : UP;
			if (dX < 0 && dY > 0)
				dir = -dX > dY ? LEFT : DOWN;
			if (dX <= 0 && dY <= 0)
				dir = -dX > -dY ? LEFT : UP;
			
			Log.i("event", "dir : " + dir);
		} else {
			dragging(event, dX, dY);
		}		
	}
	
	
	private void dragging(MotionEvent event, int dX, int dY) {
		if (dir == RIGHT) {
			deltaX = dX - HYSTERESIS;
			if (deltaX > THRESHOLD)
				move(event, RIGHT);
			else
				drag(RIGHT);
		}
		if (dir == LEFT) {
			// For LEFT, dX is negative, so the hysteresis is added back and the sign flipped
			// before comparing: dX -420 gives deltaX -260, which triggers a move.
			deltaX = dX + HYSTERESIS;
			if (-deltaX > THRESHOLD)
				move(event, LEFT);
			else
				drag(LEFT);
		}
		if (dir == DOWN) {
			deltaY = dY - HYSTERESIS;
			if (deltaY > THRESHOLD)
				move(event, DOWN);
			else
				drag(DOWN);
		}
		if (dir == UP) {
			deltaY = dY + HYSTERESIS;
			if (-deltaY > THRESHOLD)
				move(event, UP);
			else
				drag(UP);
		}
	}
	
	/**
	 * Reset the flags for the motion in process.
	 * Also reset current motion in all tiles, if any.
	 */
	private void motionReset(MotionEvent event) {
		dragging = false;
		dir = 0;
		deltaX = 0;
		deltaY = 0;
		// Re-anchoring here matters when called from move(), where the gesture continues after the
		// reset.
		localX = (int) event.getX();
		localY = (int) event.getY();
		
		for (Tile tile : board.tiles())
			tile.dragging = false;
		
		board.moved = false;
	}
	
	/**
	 * Move all tiles that can move one slot in given direction,
	 * then process the move if any tile moved.
	 */
	private void move(MotionEvent event, int dir) {
		// Lines are walked from the edge the tiles move toward. A front tile vacates its slot
		// before the tile behind it is checked, so a run of adjacent tiles with a gap ahead shifts
		// together by one slot.
		Iterator<Iterator<Tile>> it = board.iterator(dir);
		while (it.hasNext()) {
			Iterator<Tile> row = it.next();
			while (row.hasNext()) {
				Tile tile = row.next();
				if (board.couldMove(tile, dir))
					board.move(tile, dir);
			}
		}
		// Read before motionReset, which clears board.moved.
		boolean moved = board.moved;
		
		motionReset(event);
		
		if (moved)
			processMove();
	}
	
	/**
	 * Pop blobs, remove their TileUIs and add a new tile.
	 */
	
	private void processMove() {
		// blobs() must label groups before removeBlobs() counts them. The popped tiles are passed
		// to addBut so the new tile avoids their just-emptied slots.
		board.blobs();
		board.timestamp();
		List<Tile> tiles = board.removeBlobs();
		removeTiles(tiles);
		
		Tile tile = board.addBut(tiles);
		// When no empty slot remains, addBut returns null, and neither gameover nor onMove is
		// called.
		if (tile != null) {
			TileUI tileUI = new TileUI(ui, this, tile);
			addView(tileUI);	
			
			invalidate();
			
			// addBut sets over when it found only one free slot and nothing was popped this turn.
			if (board.over) {
				Log.i("game", "GAME OVER");
				ui.gameover();
			} else {
				ui.onMove();
			}
		}
	}
	
	// Flag tiles that are dragged along
	
	private void drag(int dir) {
		Iterator<Iterator<Tile>> it = board.iterator(dir);
		while (it.hasNext()) {
			Iterator<Tile> row = it.next();
			while (row.hasNext()) {
				Tile tile = row.next();
				if (board.canDrag(tile, dir))
					tile.dragging = true;
			}
		}
	}
	
	public boolean isRight() {
		return dir == RIGHT;
	}
	
	public boolean isLeft() {
		return dir == LEFT;
	}
	
	public boolean isUp() {
		return dir == UP;
	}
	
	public boolean isDown() {
		return dir == DOWN;
	}
	
	public boolean isRow() {
		return isRight() || isLeft();
	}
	
	public boolean isColumn() {
		return isDown() || isUp();
	}

	private void removeTiles(List<Tile> tiles) {
		for (Tile tile : tiles) {
			TileUI tileUI = find(tile);
			if (tileUI != null)
				remove(tileUI);
		}

		invalidate();
	}

	private TileUI find(Tile tile) {
		TileUI tileUI = null;
		
		// Every child is cast to TileUI, so this view must hold only TileUI children; the first
		// child that matches is returned.
		for (int i=0; i<getChildCount(); i++) {
			tileUI = (TileUI) getChildAt(i);
			if (tileUI.match(tile))
				return tileUI;
		}
		
		return null;		
	}
	
	private void remove(final TileUI tileUI) {
		// The view stays in the layout until the fade-out ends, so it remains visible while it
		// animates.
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Fade out is done : remove tile from its parent, on UI thread
				
				post(new Runnable() {
					@Override
					public void run() {
						ui.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeView(tileUI);
							}
						});
					}
				});
			}
		});
		
		tileUI.startAnimation(anim);
	}
	
	public int score() {
		return board.score;
	}

	public void resume() {
		// Restores the game that UI.onPause() saved, if any.
		String saved = prefs.getString(UI.BOARD, null);
		if (saved != null) {
			// The format is that of Board.toString: time, score, then the tile grid. The limit of
			// 3 keeps the grid's own newlines inside lines[2]. A grid of the wrong size makes
			// Board place 10 random tiles instead.
			String[] lines = saved.split("\n", 3);
			init(Long.parseLong(lines[0]), Integer.parseInt(lines[1]), Utils.stringToArray(lines[2]));
		}
	}

	/**
	 * Returning false disables the double-tap score action and keeps the fixed portrait top
	 * margin.
	 */
	protected boolean isWatch() {
		return false;
	}
	
	
}
