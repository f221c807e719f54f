/*
 * Seeds a saved game with $100 before start and gives the player a name via the stage races. It
 * then buys a second Engine level in the garage to earn the Mechanic achievement. Along the way it
 * checks the pop-up, the stat it saves, the stats screen's star and values, and the rankings'
 * colours.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priberia.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Achievements & stats. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class StatsTest {
	@Test
	public void earnedAchievementPopsUpIsStoredAndListedWithStarsAndRankings() {
		AndroidResourceReader reader = ((BikeApplication) RuntimeEnvironment.getApplication()).getResourceReader();
		// This is written before the device starts, so the game begins from this saved state
		// rather than a fresh one.
		reader.writeGenericData("BikeProgressData", "Dollars", "100"); // a saved game
		Device device = Device.start(false);
		// A name, given on the way into the stage races, lists the player in the rankings.
		device.tap(640, 160);
		ShadowActivity activity = shadowOf(device.activity);
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("name", "Ann").putExtra("gender", false));
		// Back leaves the stage races after the name is given, without entering a race.
		device.back();
		Drawn.settle(device);
		// In the garage a second Engine level makes a class 2 bike: the "Mechanic" star pops up.
		device.tap(400, 160);
		device.tap(550, 110);
		Drawn popUp = Drawn.frame(device);
		assertTrue(popUp.strings.keySet().containsAll(Arrays.asList("Mechanic", "Bike class", "2")));
		// The title is compared with the exact colour it is drawn in.
		assertEquals(new Color(200, 0, 0), popUp.strings.get("Mechanic"));
		assertEquals(1, popUp.solidStars());
		// The class is stored under DrivingStats while the pop-up is still showing, not when the
		// pop-up closes.
		assertEquals("2", reader.readGenericData("DrivingStats", "BikeClass"));
		Drawn.settle(device); // the pop-up has gone
		// The driving stats: the bike class row with its star and the next star's requirement.
		device.tap(365, 40);
		Drawn stats = Drawn.frame(device);
		assertEquals(1, stats.solidStars());
		// The current class value is drawn in red, like other values the player has reached.
		assertEquals(Color.RED, stats.strings.get("2"));
		assertTrue(stats.strings.keySet().containsAll(Arrays.asList("Bike class:", "4", "Top speed:", "150 mph")));
		device.tap(100, 170); // see rankings
		Drawn rankings = Drawn.frame(device);
		// The player's own name is red among the rankings, and the other riders are white.
		assertEquals(Color.RED, rankings.strings.get("Ann"));
		assertEquals(Color.WHITE, rankings.strings.get("Dario Vantelli"));
	}
}
