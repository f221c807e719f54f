/*
 * Plays rides on a Device and reads the game's state off what is drawn: texts from a recorded
 * frame, the bike's position from its fillRect calls, and pixels for the boost bar, tilt indicator
 * and progress bar. Controls that must stay held use pointer 1, so the down, move and up helpers
 * let one finger slide from throttle to brake to boost. The point arrays are coordinates on the
 * 800x480 screen. DistinctMultitouch is added only for the tilt test, where the options screen
 * must offer classic steering as well. Each reading helper records a new frame of its own.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The practice ride, tilt steering and pause. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class RideTest {
	// Screen points, 800x480: main menu grid, the ride's controls, the pause menu, the options.
	static final int[] START = { 160, 160 }, OPTIONS_AND_INFO = { 400, 304 };
	static final int[] THROTTLE = { 720, 180 }, BRAKE = { 720, 300 }, BOOST = { 720, 60 }, LEFT = { 75, 420 },
			RIGHT = { 220, 420 }, GARAGE_BUTTON = { 75, 40 }, PRACTICE = { 115, 40 };
	static final int[] RETURN_TO_GAME = { 300, 55 }, RETURN_TO_MENU = { 300, 135 }, OPTIONS = { 300, 215 };

	/** A device whose touch screen tells fingers apart, as phones with tilt sensors mostly do. */
	@Implements(className = "android.app.ApplicationPackageManager")
	public static class DistinctMultitouch extends ShadowApplicationPackageManager {
		@Implementation
		protected boolean hasSystemFeature(String name) {
			// Adds distinct multitouch on top of whatever the base shadow reports, leaving every
			// other feature as it was.
			return name.equals(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT) || super.hasSystemFeature(name);
		}
	}

	@Test
	public void practiceRideTeachesSteersSpeedsAndLeadsToTheGarage() {
		Device d = Device.start(false);
		tap(d, START); // "instructions" on the first run
		d.frames(40);
		assertTrue(texts(d).contains("Throttle")); // the tutorial's first message
		int speed = speed(d), x = bikeX(d);
		// Pointer 1 goes down here and stays down; the later moves slide it to the brake and boost
		// without lifting.
		down(d, THROTTLE);
		d.frames(20);
		assertFalse(texts(d).contains("Throttle"));
		assertTrue(speed(d) > speed);
		speed = speed(d);
		move(d, BRAKE);
		d.frames(20);
		// Twenty frames on the brake must take more than 10 off the speed.
		assertTrue(speed(d) < speed - 10);
		// Read before boosting; the assert needs it to be this blue and then different after 60
		// frames.
		int boostBar = d.pixel(65, 150);
		move(d, BOOST);
		d.frames(60);
		assertTrue(boostBar == 0xFF0000C8 && d.pixel(65, 150) != boostBar); // the blue bar empties
		d.up(1);
		down(d, LEFT);
		d.frames(10);
		assertTrue(bikeX(d) < x - 10);
		x = bikeX(d);
		move(d, RIGHT);
		d.frames(20);
		assertTrue(bikeX(d) > x + 10);
		d.up(1);

		// dollars returns −1 when no "$" text is drawn, which would give "$-1" and fail the garage
		// check.
		String dollars = "$" + dollars(d);
		tap(d, GARAGE_BUTTON);
		assertTrue(texts(d).containsAll(Arrays.asList("Engine", "Traffic", "practice", dollars)));
		tap(d, PRACTICE);
		d.frames(40);
		List<String> ride = texts(d);
		assertTrue(ride.contains("mph") && !ride.contains("Throttle")); // no tutorial the second time
	}

	@Test
	@Config(shadows = { ScreenSurface.class, DistinctMultitouch.class })
	public void tiltSteeringMovesTheBikeAndIndicatorUntilClassicIsChosen() {
		Device d = Device.start(true);
		tap(d, OPTIONS_AND_INFO);
		d.tap(300, 410); // "tilt steering"
		d.back();
		tap(d, START);
		d.frames(40);
		int x = bikeX(d);
		// A tilt of 15 must move the bike left, and a tilt of −15 right.
		d.tilt(15);
		d.frames(10);
		assertTrue(bikeX(d) < x - 5);
		// The row has 30 cells, so "\.{15}" at the end means the cells at x 155 to 295 are not
		// white and the white run lies left of the centre at 151.
		assertTrue(indicator(d).matches("\\.*W+\\.{15}")); // a white arrow left of the centre
		x = bikeX(d);
		d.tilt(-15);
		d.frames(20);
		assertTrue(bikeX(d) > x + 5);
		assertTrue(indicator(d).matches("\\.{15}W+\\.*")); // and now right of it

		d.back();
		tap(d, OPTIONS);
		d.tap(300, 339); // "classic steering"
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Choosing classic steering must unregister every sensor listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/** Robolectric reports no distinct multitouch: with tilt sensors, only tilt steering is offered. */
	@Test
	public void withSensorsButNoDistinctMultitouchOnlyTiltIsOffered() {
		Device d = Device.start(true);
		tap(d, OPTIONS_AND_INFO);
		List<String> options = texts(d);
		assertTrue(options.containsAll(Arrays.asList("tilt steering", "classic steering requires multitouch screen")));
		assertFalse(options.contains("classic steering"));
	}

	@Test
	public void backOrMenuPausesTheRideWhichReturnsOrEnds() {
		Device d = Device.start(false);
		tap(d, START);
		d.frames(10);
		d.back();
		assertTrue(texts(d).containsAll(Arrays.asList("return to game", "return to menu", "options", "mph")));
		int progress = progress(d);
		d.frames(20);
		// progress reads the bar's pixels, so an equal value after 20 frames shows the ride is not
		// advancing.
		assertEquals(progress, progress(d)); // frozen behind the menu
		tap(d, RETURN_TO_GAME);
		d.frames(20);
		assertTrue(progress(d) > progress);
		assertFalse(texts(d).contains("return to game"));

		// The menu key must open the same pause menu that back does.
		d.menu();
		tap(d, OPTIONS);
		assertTrue(texts(d).contains("sound:"));
		d.back();
		assertTrue(texts(d).contains("return to game"));
		tap(d, RETURN_TO_MENU);
		List<String> menu = texts(d);
		// "quick" marks the main menu, and the missing "mph" shows no ride is drawn.
		assertTrue(menu.contains("quick") && !menu.contains("mph"));
	}

	// ---- the device as the player sees it

	/** The texts drawn in one frame, in drawing order (the frame is drawn on the screen too). */
	static List<String> texts(Device d) {
		// Copies the LinkedHashMap's keys: each text appears once, in the order it was first
		// drawn.
		return new ArrayList<String>(Drawn.frame(d).strings.keySet());
	}

	/** The speedometer's number. */
	static int speed(Device d) {
		List<String> texts = texts(d);
		// The speed is the text drawn just before "mph"; without "mph", indexOf gives −1 and
		// get(−2) throws.
		return Integer.parseInt(texts.get(texts.indexOf("mph") - 1));
	}

	static int dollars(Device d) {
		// The first text in drawing order that starts with "$"; parseInt throws if what follows is
		// not a whole number.
		for (String text : texts(d))
			if (text.startsWith("$"))
				return Integer.parseInt(text.substring(1));
		return -1;
	}

	/**
	 * The bike's x on the screen: the middle of its body, the black box drawn just before its
	 * handlebar, a box twice as wide that sticks out half a body width on each side.
	 */
	static int bikeX(Device d) {
		List<int[]> boxes = new ArrayList<int[]>();
		for (String call : Drawn.frame(d).calls)
			if (call.startsWith("fillRect["))
				boxes.add(Arrays.stream(call.substring(9, call.indexOf(']')).split(", ")).mapToInt(Integer::parseInt).toArray());
		for (int i = 1; i < boxes.size(); i++) {
			int[] body = boxes.get(i - 1), bar = boxes.get(i);
			// The body must be wider than 1, and the next box must start half a body width to its
			// left and be 2w+1 wide, each within 1; e.g. a body at x 100, width 20 matches a bar
			// at x 90, width 41, giving 110.
			if (body[2] > 1 && Math.abs(body[0] - body[2] / 2 - bar[0]) <= 1 && Math.abs(2 * body[2] + 1 - bar[2]) <= 1)
				return body[0] + body[2] / 2;
		}
		return -1;
	}

	/** The tilt indicator's row, white (W) or not (.), every 10 pixels: its centre is at x 151. */
	static String indicator(Device d) {
		StringBuilder row = new StringBuilder();
		// Thirty samples at x 5, 15, …, 295 along row 420.
		for (int x = 5; x < 300; x += 10)
			row.append(d.pixel(x, 420) == 0xFFFFFFFF ? 'W' : '.');
		return row.toString();
	}

	/** How far up the mile's progress bar (x 10 to 40, y 90 to 330) its black line stands. */
	static int progress(Device d) {
		// The first black pixel from the top gives 330 − y, so a higher line means more progress;
		// e.g. y 300 gives 30, and no black pixel gives 0.
		for (int y = 92; y < 329; y++)
			if (d.pixel(25, y) == 0xFF000000)
				return 330 - y;
		return 0;
	}

	static void tap(Device d, int[] point) {
		d.tap(point[0], point[1]);
	}

	static void down(Device d, int[] point) {
		d.down(1, point[0], point[1]);
	}

	static void move(Device d, int[] point) {
		d.move(1, point[0], point[1]);
	}
}
