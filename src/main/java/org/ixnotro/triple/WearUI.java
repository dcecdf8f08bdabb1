/*
 * Adapts the shared UI activity for a watch, supplying a GameView flagged as running on a watch
 * and answering a long press with the wearable dismiss overlay.
 */
package org.ixnotro.triple;

import android.os.Bundle;
import android.support.wearable.view.DismissOverlayView;
import android.widget.FrameLayout;

public class WearUI extends UI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	// The watch's GameView centres the board and shows the score on a double tap.
	@Override
	protected GameView createGameView() {
		return new GameView(this) {
			@Override
			protected boolean isWatch() {
				return true;
			}
		};
	}

	@Override
	protected void longPress() {
		DismissOverlayView overlay = new DismissOverlayView(this);
		// Sizing the overlay to match its parent lets it cover the whole main layout once added,
		// so show() can offer exiting the activity.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		overlay.setLayoutParams(params);
		main.addView(overlay);
		overlay.show();		
	}

}
