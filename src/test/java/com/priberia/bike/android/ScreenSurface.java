/*
 * Replaces SurfaceView's holder with one that hands out a single Canvas over a Bitmap, so the
 * view's own render loop draws into pixels that tests can read. show creates the Bitmap, points
 * the canvas at it, marks the surface valid, and calls each callback's surfaceCreated and then
 * surfaceChanged. hide marks the surface invalid and calls surfaceDestroyed. The static methods
 * cast view.getHolder() back to Holder, which works because getHolder always returns this shadow's
 * own holder.
 */
package com.priberia.bike.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display surface: Robolectric's SurfaceView holder gives no canvas, so this one hands
 * out a Canvas over a Bitmap, the screen that BikeView's own loop draws on.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {
	/**
	 * One holder for each shadowed view, so show and hide reach the callbacks the view registered
	 * on it.
	 */
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Creates a surface of the given size and tells the view, as a device does. */
	public static Bitmap show(SurfaceView view, int width, int height) {
		Holder holder = (Holder) view.getHolder();
		holder.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		holder.canvas.setBitmap(holder.screen); // a surface keeps its one canvas
		// Set before the callbacks run, so anything they start sees a valid surface.
		holder.shown = true;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, width, height);
		}
		return holder.screen;
	}

	/** Takes the surface away, as a device does when the app leaves the screen. */
	public static void hide(SurfaceView view) {
		Holder holder = (Holder) view.getHolder();
		// Cleared before surfaceDestroyed, so a loop that checks isValid stops drawing.
		holder.shown = false;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	public static class Holder extends FakeSurfaceHolder {
		private Bitmap screen;
		private final Canvas canvas = new Canvas();
		private boolean shown;
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return shown;
			}
		};

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}

		@Override
		public Canvas lockCanvas() {
			return canvas;
		}
	}
}
