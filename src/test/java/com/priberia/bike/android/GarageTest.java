/*
 * Drives the garage with taps and checks it in two ways: strings taken from a recorded frame, and
 * single pixel colours on the upgrade bars. The app is then restarted from its stored data, and
 * the test checks that the same state comes back. The progress file is written before
 * Device.start, so the game finds the money when it starts. assertShows matches a run of strings
 * in drawing order, and it draws a new frame each time it is called.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priberia.bike.BUpgradeManager;
import com.priberia.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The garage's upgrade bars and buttons, and the progress kept over a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class GarageTest {
	/**
	 * Opaque ARGB ints, compared directly with what Device.pixel returns.
	 */
	private static final int GREEN = 0xFF009600, GRAY = 0xFF646464;

	/** Asserts that the screen now shows these strings one after the other, as "a|b". */
	static void assertShows(Device device, String strings) {
		// Padding both ends with "|" makes the match cover whole strings, so "$1000|Class 1 bike"
		// cannot match inside a longer price or name; the strings must also be drawn one right
		// after the other.
		String shown = "|" + String.join("|", Drawn.frame(device).strings.keySet()) + "|";
		assertTrue(shown, shown.contains("|" + strings + "|"));
	}

	@Test
	public void upgradesAreBoughtLoweredAndKeptOverARestart() {
		// An earlier game's savings, stored before the screen comes up.
		((BikeApplication) RuntimeEnvironment.getApplication()).getResourceReader()
				.writeGenericData(BUpgradeManager.PROGRESS_DATA_FILENAME, "Dollars", "1000");
		Device device = Device.start(false);
		device.tap(400, 160); // garage
		assertShows(device, "$1000|Class 1 bike");

		device.tap(550, 100); // Engine +: $100
		device.tap(550, 100); // Engine + again: $1000 is too much
		device.tap(550, 150); // Brakes +: $60
		device.tap(450, 150); // Brakes -: free
		Drawn garage = Drawn.frame(device);
		assertEquals(new Color(100, 0, 0), garage.strings.get("$1000")); // Engine's next price, out of reach
		// Worked number: $1000 − $100 for the engine − $60 for the brakes = $840; lowering the
		// brakes gives nothing back.
		assertShows(device, "$840|Class 2 bike");
		assertEquals(GREEN, device.pixel(307, 102)); // Engine level 2
		assertEquals(GRAY, device.pixel(307, 152)); // Brakes level 2, reached but lowered
		assertEquals(GREEN, device.pixel(307, 352)); // Traffic rose with the class

		device.tap(350, 40); // achievements & stats
		assertShows(device, "see rankings");
		device.back();
		device.tap(100, 440); // races
		for (int i = 0; i < 6; i++) // the first visit's tutorial
			device.tap(i == 0 ? 150 : 550, i == 0 ? 280 : 345);
		// Pointer 0 is dragged from y 390 to −20 and lifted, which scrolls the list up before the
		// tap on its last entry.
		device.down(0, 200, 390); // scroll to the list's end, "(skip week)"
		device.move(0, 200, -20);
		device.up(0);
		device.tap(200, 360);
		assertShows(device, "Week 2");

		// The view goes away; the app starts again from what it stored.
		ScreenSurface.hide(device.view);
		// hide has already sent surfaceDestroyed to the old view, and onCreate rebuilds the app
		// from what it stored; only then is a fresh Device started over it.
		device.app().onCreate();
		device = Device.start(false);
		device.tap(400, 160);
		assertShows(device, "$840|Class 2 bike");
		assertEquals(GREEN, device.pixel(307, 102));
		assertEquals(GREEN, device.pixel(307, 152)); // back at its highest level
		device.tap(100, 440);
		assertShows(device, "Week 2");
		device.tap(100, 440); // the races' garage button
		// Practice reached from the races' garage button must lead back to a garage that shows the
		// same $840.
		device.tap(100, 40); // practice
		assertShows(device, "$840|garage");
	}
}
