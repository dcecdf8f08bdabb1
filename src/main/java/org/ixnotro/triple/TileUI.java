package org.ixnotro.triple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The view of one tile: it spans the whole GameView and draws its tile in its slot, shifted
 * along the drag while the tile is dragged.
 */
public class TileUI extends View implements ViewTreeObserver.OnPreDrawListener {
	
	private final GameView game;
	private final Tile tile;
	private final Paint paint = new Paint();
	private int drawnX = -1;
	private int drawnY = -1;
	
	public TileUI(Context context, GameView game, Tile tile) {
		super(context);
		this.game = game;
		this.tile = tile;
		paint.setColor(getResources().getColor(tile.color));
	}
	
	public boolean match(Tile tile) {
		return this.tile == tile;
	}
	
	private int x() {
		return game.leftOffset + game.size * tile.i + (tile.dragging && game.isRow() ? game.deltaX : 0);
	}
	
	private int y() {
		return game.topOffset + game.size * tile.j + (tile.dragging && game.isColumn() ? game.deltaY : 0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawnX = x();
		drawnY = y();
		canvas.drawRect(drawnX + 1, drawnY + 1, drawnX + game.size - 1, drawnY + game.size - 1, paint);
	}
	
	// Invalidating GameView does not redraw its children on a hardware-accelerated screen, so
	// each tile redraws itself when it stands elsewhere than where it was drawn.
	
	@Override
	public boolean onPreDraw() {
		if (x() != drawnX || y() != drawnY)
			invalidate();
		return true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}
}
