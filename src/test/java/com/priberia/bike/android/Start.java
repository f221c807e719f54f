/*
 * Renders the opening screen to a PNG and asserts nothing. Media durations are supplied so sound
 * loading completes. The surface is attached for about a second of the game's frames, and then the
 * banner view is painted onto the same bitmap.
 */
package com.priberia.bike.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game under Robolectric: BikeActivity from the manifest, an 800x480 surface for the
 * BikeView, some frames of its own loop, and the screen with the ad banner over it written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Every source reports a 500 ms duration and no preparation delay. Robolectric's
		// MediaPlayer rejects data sources that it has no media info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		BikeActivity activity = Robolectric.buildActivity(BikeActivity.class).setup().get();
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.bike);
		Bitmap screen = ScreenSurface.show(view, 800, 480);
		// Twenty rounds of idling the main looper for 50 ms and sleeping for 50 ms of real time
		// let the view's own loop draw for about a second.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		ScreenSurface.hide(view);
		// The ad banner is a view of its own, shown over the game's surface.
		View ad = activity.findViewById(54147);
		Canvas canvas = new Canvas(screen);
		// A view draws from its own origin, so the canvas is first moved to the banner's place in
		// the layout.
		canvas.translate(ad.getLeft(), ad.getTop());
		ad.draw(canvas);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
