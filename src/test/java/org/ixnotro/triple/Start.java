package org.ixnotro.triple;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the host: `-Dactivity=UI` (the default) opens the phone game on a
 * phone-sized screen, `-Dactivity=WearUI` the watch game on a watch-sized one; the window is saved
 * as target/ACTIVITY.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		boolean watch = "WearUI".equals(System.getProperty("activity"));
		RuntimeEnvironment.setQualifiers(watch ? "w227dp-h227dp-round-watch-xhdpi" : "w360dp-h640dp-xxhdpi");
		Class<? extends UI> type = watch ? WearUI.class : UI.class;
		Activity activity = Robolectric.buildActivity(type).setup().get();
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target", activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
