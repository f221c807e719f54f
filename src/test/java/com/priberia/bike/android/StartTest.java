/*
 * Two tests run against a freshly started device. The first checks that the menu grid and banner
 * show and that the first-run flag and version are saved. The second checks that the draw loop
 * restarts when window focus returns. It also checks that back, pressed on an activity launched
 * with the screen off, finishes that activity.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts and shows the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class StartTest {
	@Test
	public void startShowsTheMainMenuAndStoresTheFirstRun() {
		Device device = Device.start(false);
		// The six grid buttons show their images: first row green, blue, red.
		assertTrue(android.graphics.Color.green(device.pixel(80, 110)) > 100);
		assertTrue(android.graphics.Color.blue(device.pixel(320, 110)) > 100);
		assertTrue(android.graphics.Color.red(device.pixel(560, 110)) > 100);
		assertTrue(device.activity.findViewById(54147).getVisibility() == android.view.View.VISIBLE);
		Context app = device.app();
		// The default of true means a stored false can only have been written by the start-up.
		assertEquals(false, app.getSharedPreferences("BikeGame", Context.MODE_PRIVATE).getBoolean("first", true));
		assertEquals("2.0", device.app().getResourceReader().readGenericData("VersionInfo", "LatestVersionRun"));
	}

	@Test
	public void theLoopComesBackWithFocusAndBackLeavesALaunchWithTheScreenOff() {
		Device device = Device.start(false);
		Bitmap screen = ScreenSurface.show(device.view, Device.WIDTH, Device.HEIGHT);
		device.view.onWindowFocusChanged(false); // a dialog over the game: the loop ends, the surface stays
		// Clearing the bitmap means any green found later can only come from drawing after focus
		// returns.
		screen.eraseColor(0);
		device.view.onWindowFocusChanged(true);
		// This gives the restarted loop 200 ms to draw at least one frame.
		Device.sleep(200);
		ScreenSurface.hide(device.view);
		assertTrue(android.graphics.Color.green(screen.getPixel(80, 110)) > 100); // drawn again

		Context app = device.app();
		// The screen is turned off before the second activity is built, so that activity is
		// launched in the dark.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
		BikeActivity dark = Robolectric.buildActivity(BikeActivity.class).setup().get();
		dark.onCreateOptionsMenu(null); // the menu key
		dark.onBackPressed();
		// Back alone must finish this activity.
		assertTrue(dark.isFinishing());
	}
}
