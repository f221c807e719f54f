package com.priberia.bike.android;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the game under Robolectric: BikeActivity from the manifest, an 800x480 surface for the
 * BikeView, some frames of its own loop, and the screen written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class Start {
	@Test
	public void start() throws Exception {
		BikeActivity activity = Robolectric.buildActivity(BikeActivity.class).setup().get();
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.bike);
		Bitmap screen = ScreenSurface.show(view, 800, 480);
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ScreenSurface.hide(view);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
