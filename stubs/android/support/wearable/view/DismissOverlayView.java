/*
 * Stand-in for the Wear support library's DismissOverlayView, which is not served on Maven
 * Central. It holds only what WearUI calls: hidden until show(), it then fills its place with a
 * solid panel and a word for leaving; a tap on it finishes the activity.
 */
package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class DismissOverlayView extends TextView {

	public DismissOverlayView(Context context) {
		super(context);
		setVisibility(GONE);
		setBackgroundColor(Color.rgb(160, 0, 0));
		setTextColor(Color.WHITE);
		setTextSize(32);
		setGravity(Gravity.CENTER);
		setText("Exit");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) getContext()).finish();
			}
		});
	}

	public void show() {
		setVisibility(VISIBLE);
	}
}
