/*
 * Drives the phone and watch activities with synthetic touch events and checks the board, the tile
 * views, the title and the toasts that result. The grid helpers build boards in the board's
 * integer encoding, and start() can swap the activity's opening game for such a grid. press() and
 * swipe() share downTime, so a release sent after press() continues that gesture's clock.
 */
package org.ixnotro.triple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.DismissOverlayView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The game played through UI and WearUI as Robolectric builds them, on a 1080 x 1920 px screen:
 * slots are 154 px, the phone's board starts 100 px down, a move takes more than 410 px of travel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameTest {

	/**
	 * Time of the last press; a test that releases by hand adds to it so the release follows the
	 * press's two moves.
	 */
	private long downTime;

	private static void touch(View view, int action, long time, float x, float y) {
		// The event's down time and event time are both set to time, and its meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	// Finger down at (500, 900), then two moves: the first picks the direction, the second drags
	// or moves. The finger stays down.
	private void press(GameView game, int dX, int dY) {
		downTime = SystemClock.uptimeMillis();
		touch(game, MotionEvent.ACTION_DOWN, downTime, 500, 900);
		// At 60% of the travel: for a swipe of (420, 0) the finger goes to (752, 900) and then to
		// (920, 900).
		touch(game, MotionEvent.ACTION_MOVE, downTime + 20, 500 + dX * 0.6f, 900 + dY * 0.6f);
		touch(game, MotionEvent.ACTION_MOVE, downTime + 40, 500 + dX, 900 + dY);
	}

	private void swipe(GameView game, int dX, int dY) {
		press(game, dX, dY);
		// The release comes 20 ms after the last move, at the same point, so it adds no further
		// travel.
		touch(game, MotionEvent.ACTION_UP, downTime + 60, 500 + dX, 900 + dY);
	}

	// A grid of empty slots in Board.toIntArray()'s encoding
	private static int[][] emptyGrid() {
		// Indexed [row][column], the same way as Board.BOARD.
		int[][] grid = new int[Board.SIZE][Board.SIZE];
		for (int j=0; j<Board.SIZE; j++)
			for (int i=0; i<Board.SIZE; i++)
				grid[j][i] = Board.BOARD[j][i] == 0 ? -9 : -1;
		return grid;
	}

	// Every slot filled so that no two neighbours share a colour, even after one row shifts
	private static int[][] fullGrid() {
		// Starts from the empty grid so that slots which are -9 stay -9.
		int[][] grid = emptyGrid();
		for (int j=0; j<Board.SIZE; j++)
			for (int i=0; i<Board.SIZE; i++)
				if (grid[j][i] == -1)
					grid[j][i] = (i + 2 * j) % 4;
		return grid;
	}

	private static UI start(Class<? extends UI> type, int[][] grid) {
		// setup() takes the activity through create and resume, so the GameView already holds its
		// opening game.
		UI ui = Robolectric.buildActivity(type).setup().get();
		if (grid != null)
			ui.game.init(0, 0, grid);
		return ui;
	}

	private static void assertOneTileUIPerTile(GameView game) {
		// The count check together with the loop means every child stands for exactly one tile;
		// match() compares identity, and a child that is not a TileUI fails the cast.
		assertEquals(game.board.tiles().size(), game.getChildCount());
		for (Tile tile : game.board.tiles()) {
			boolean shown = false;
			for (int k=0; k<game.getChildCount(); k++)
				shown |= ((TileUI) game.getChildAt(k)).match(tile);
			assertTrue(shown);
		}
	}

	@Test
	public void phoneStartsOnBoardWithItsTiles() {
		UI ui = start(UI.class, null);
		assertTrue(ui.main.getChildAt(0) == ui.game);
		assertEquals(Board.SIZE, ui.game.board.tiles().size());
		assertOneTileUIPerTile(ui.game);
		assertEquals(100, ui.game.topOffset);
	}

	@Test
	public void watchStartsCentredAndShowsScoreOnDoubleTap() {
		UI ui = start(WearUI.class, null);
		assertEquals(Board.SIZE, ui.game.board.tiles().size());
		assertOneTileUIPerTile(ui.game);
		// (1920 - 1080) / 2 = 420 px.
		assertEquals((1920 - 1080) / 2, ui.game.topOffset);

		ui.game.board.score = 4;
		long time = SystemClock.uptimeMillis();
		touch(ui.game, MotionEvent.ACTION_DOWN, time, 500, 900);
		touch(ui.game, MotionEvent.ACTION_UP, time + 50, 500, 900);
		// The second down comes 100 ms after the release and 150 ms after the first down; the
		// toast is read right after it, with no release.
		touch(ui.game, MotionEvent.ACTION_DOWN, time + 150, 500, 900);
		assertEquals("Score: 4", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeDragsThenMovesEachTileThatCanMove() {
		int[][] grid = emptyGrid();
		grid[3][1] = 0;
		grid[3][5] = 1;
		grid[3][6] = 2;	// against the border: neither it nor the tile behind it can move
		UI ui = start(UI.class, grid);
		Board board = ui.game.board;
		Tile free = board.tile(1, 3), blocked = board.tile(5, 3);

		// The first move goes to (680, 912), so the row direction is chosen, and the tile stays in
		// column 1 after 300 px.
		press(ui.game, 300, 20);
		assertTrue(free.dragging);
		assertFalse(blocked.dragging);
		assertEquals(1, free.i);
		// Releasing here ends the drag without a move.
		touch(ui.game, MotionEvent.ACTION_UP, downTime + 60, 800, 920);
		assertFalse(free.dragging);

		swipe(ui.game, 420, 20);
		assertEquals(free, board.tile(2, 3));
		assertEquals(blocked, board.tile(5, 3));
		// The three placed tiles plus one added after the move.
		assertEquals(4, board.tiles().size());
		assertOneTileUIPerTile(ui.game);
	}

	@Test
	public void straightSwipeMoves() {
		int[][] grid = emptyGrid();
		grid[3][3] = 0;
		UI ui = start(UI.class, grid);
		Tile tile = ui.game.board.tile(3, 3);

		// A negative dY moves up, from row 3 to row 2.
		swipe(ui.game, 0, -420);
		assertEquals(2, tile.j);
		swipe(ui.game, 420, 0);
		assertEquals(4, tile.i);
	}

	@Test
	public void threeInLinePopScoreShowAndNewTileComesElsewhere() {
		int[][] grid = emptyGrid();
		grid[2][6] = 0;
		grid[4][6] = 0;
		grid[3][5] = 0;	// moves right, between the two others
		UI ui = start(UI.class, grid);

		// The tile moves from (5, 3) to (6, 3), completing three of colour 0 in column 6, rows 2
		// to 4.
		swipe(ui.game, 420, 0);
		Board board = ui.game.board;
		assertEquals(1, board.score);
		assertEquals("Score: 1", ui.getTitle().toString());
		assertEquals(1, board.tiles().size());
		// The only tile left is the new one, and it is not in the popped column.
		assertNotEquals(6, board.tiles().get(0).i);

		// The tile views are checked only after the main looper has run 400 ms of posted work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertOneTileUIPerTile(ui.game);
	}

	@Test
	public void fiveTouchingTilesPopAsOneGroup() {
		int[][] grid = emptyGrid();
		grid[2][0] = 0;
		grid[2][1] = 1;
		grid[2][2] = 0;
		// Row 2 reads 0, 1, 0 and row 3 is all 0, so five 0-tiles touch in a U around the 1.
		grid[3][0] = grid[3][1] = grid[3][2] = 0;
		Board board = new Board(0, 0, grid);

		board.blobs();
		assertEquals(5, board.removeBlobs().size());
		// Five tiles score 3 here, against 1 for three in line.
		assertEquals(3, board.score);
		assertEquals(1, board.tiles().size());
	}

	@Test
	public void filledLastSlotWithoutPopEndsGameAndStartsNewOne() {
		int[][] grid = fullGrid();
		// The swipe right moves a tile into the only gap, leaving no pop and no room.
		grid[3][6] = -1;
		UI ui = start(UI.class, grid);

		swipe(ui.game, 420, 0);
		// UI.gameover() shows this toast and then starts a fresh game with init().
		assertEquals("Game over! Score: 0", ShadowToast.getTextOfLatestToast());
		assertEquals(Board.SIZE, ui.game.board.tiles().size());
		assertFalse(ui.game.board.over);
		assertOneTileUIPerTile(ui.game);
	}

	@Test
	public void newTileAvoidsNeighbourColoursWhenItCan() {
		int[][] grid = fullGrid();
		grid[3][3] = -1;
		grid[3][2] = 0;
		grid[3][4] = 1;
		grid[2][3] = 2;
		grid[4][3] = 2;
		// Around (3, 3) the colours are 0, 1, 2 and 2, so 3 is the only colour of the first
		// palette left.
		assertEquals(3, new Board(0, 0, grid).addBut(new ArrayList<Tile>()).indexOfColor());

		grid[4][3] = 3;	// every colour of the first palette around the slot
		Board board = new Board(0, 0, grid);
		// With every first-palette colour around the slot, a colour is still picked from that
		// palette.
		assertTrue(board.addBut(new ArrayList<Tile>()).indexOfColor() < Tile.COLORS_FIRST.length);
		// The only empty slot was filled by the call before, so there is nowhere to add.
		assertNull(board.addBut(new ArrayList<Tile>()));
	}

	@Test
	public void gameIsKeptWhenAppRestarts() {
		ActivityController<UI> controller = Robolectric.buildActivity(UI.class).setup();
		GameView game = controller.get().game;
		int[][] grid = emptyGrid();
		grid[0][2] = 5;
		grid[6][4] = 1;
		game.init(1234, 21, grid);
		String saved = game.board.toString();
		// UI.onPause() writes board.toString() to the shared preferences.
		controller.pause().stop().destroy();

		UI ui = start(UI.class, null);
		assertEquals(saved, ui.game.board.toString());
		assertOneTileUIPerTile(ui.game);
	}

	@Test
	public void longPressOnWatchShowsDismissOverlayThatCloses() {
		UI ui = start(WearUI.class, null);
		touch(ui.game, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 500, 900);
		// One second held with no move or release counts as a long press on the watch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		// The overlay is added to main as its second child, after the GameView.
		View overlay = ui.main.getChildAt(1);
		assertTrue(overlay instanceof DismissOverlayView);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(ui.main.getWidth(), overlay.getWidth());
		assertEquals(ui.main.getHeight(), overlay.getHeight());
		// The overlay's click listener finishes the activity.
		assertTrue(overlay.performClick());
		assertTrue(ui.isFinishing());
	}
}
