package org.ixnotro.triple;

import android.os.Bundle;
import android.support.wearable.view.DismissOverlayView;
import android.widget.FrameLayout;

public class WearUI extends UI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	/**
	 * Long press shows the standard Wear dismiss overlay for leaving the app.
	 */
	@Override
	protected void longPress() {
		DismissOverlayView pos = new DismissOverlayView(this);
		// Matching the parent makes the overlay cover the whole screen.
		FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		pos.setLayoutParams(LP);
		main.addView(pos);
		pos.show();		
	}

}
