/*
 * Drives one device through the stage races and checks each screen as it goes. It answers the name
 * activity that opens on entry and clears the tutorial. It then tries a race it cannot afford,
 * pays into Town Sprint, holds the throttle until the results appear, and checks the pay, week,
 * medal, ranking and stored best result. Last, it enters the same race again and presses back
 * twice to forfeit. Every step taps fixed screen coordinates, so a change of layout moves the
 * taps.
 */
package com.priberia.bike.android;

import static com.priberia.bike.android.GarageTest.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priberia.bike.BTournamentManager;
import com.priberia.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The stage races, from the list through a race ride to the results, and a forfeit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class StageRaceTest {
	@Test
	public void aRaceIsEnteredRiddenAndPaidAndAnotherForfeited() throws Exception {
		Device device = Device.start(false);
		device.tap(640, 160); // stage races
		// receiveResult hands the started activity's result straight back, with the name Ada and
		// gender true, as if the player had filled it in.
		shadowOf(device.activity).receiveResult(shadowOf(device.activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("name", "Ada").putExtra("gender", true));
		// The first visit's tutorial waits for OK; a race tapped meanwhile is not chosen.
		device.tap(200, 120);
		assertShows(device, "Tap OK to continue.");
		// Six taps clear the tutorial: one at (150, 280), then five at (550, 345).
		for (int i = 0; i < 6; i++)
			device.tap(i == 0 ? 150 : 550, i == 0 ? 280 : 345);
		// The race tapped while the tutorial waited must not be selected, so no race details are
		// drawn.
		assertFalse(Drawn.frame(device).strings.containsKey("Entry fee:"));
		// The starting state: $50, week 1, a class 1 bike and world ranking 99.
		assertShows(device, "$50|Week 1|Bike class:|1|World ranking: |99");
		assertEquals(0xFF006496, device.pixel(25, 120)); // Town Sprint: local, held this week
		assertEquals(0xFF009600, device.pixel(25, 200)); // Farmland Dash: regional, held this week
		assertNotEquals(0xFF009600, device.pixel(25, 280)); // Canyon Run: not held this week

		device.tap(200, 360); // Lakeside Loop: $150
		// With only $50 against a $150 fee, the enter button shows the shortfall instead of
		// entering.
		device.tap(630, 370);
		assertShows(device, "Need $150");
		device.tap(200, 120); // Town Sprint
		assertShows(device, "Entry fee:|$20|Racers:|6|Prize money:|$150,|$80,|$40|Distance:|1 mile");
		device.tap(630, 370); // Pay & enter
		device.frames(30);
		Drawn splash = Drawn.frame(device);
		// The splash draws the race name as its first string, drops the list's week and paints the
		// corner black.
		assertEquals("Town Sprint", splash.strings.keySet().iterator().next());
		assertFalse(splash.strings.containsKey("Week 1"));
		assertEquals(0xFF000000, device.pixel(5, 5));
		device.frames(60);
		Drawn start = Drawn.frame(device);
		List<String> riders = new BufferedReader(new InputStreamReader(device.app().getAssets().open("text/players.txt")))
				.lines().collect(Collectors.toList());
		// Five names come from the assets' rider list, and Ada is the sixth of the six racers the
		// race listed.
		assertEquals(5, start.strings.keySet().stream().filter(riders::contains).count());
		assertEquals(Color.RED, start.strings.get("Ada"));
		assertTrue(start.strings.keySet().stream().anyMatch(s -> s.startsWith("\""))); // commentary
		assertTrue(start.strings.containsKey("go!"));

		device.tap(630, 180); // go!
		Drawn ride = Drawn.frame(device);
		assertTrue(ride.strings.keySet().containsAll(List.of("0s", "1/1")));
		assertTrue(ride.calls.stream().anyMatch(c -> c.startsWith("drawLine[0, ") && c.endsWith(" b40000ff"))); // challenger
		device.down(1, 720, 180); // throttle held
		// Pointer 1 stays down on the throttle while the loop polls every 10 frames for the
		// results' "return". After 400 polls, about 4000 frames, the test fails.
		for (int i = 0; !Drawn.frame(device).strings.containsKey("return"); i++) {
			assertTrue(i < 400);
			device.frames(10);
		}
		device.up(1);
		List<String> results = new ArrayList<String>(Drawn.frame(device).strings.keySet());
		String own = results.stream().filter(s -> s.matches("\\d\\. Ada")).findFirst().get();
		// 30 is the starting $50 less the $20 fee, and the top three add a prize. For example, 2nd
		// place gives 30 + 80 = 110, and 4th gives 30.
		int place = own.charAt(0) - '0', dollars = 30 + (place > 3 ? 0 : new int[] { 150, 80, 40 }[place - 1]);
		device.tap(630, 180); // return
		List<String> list = new ArrayList<String>(Drawn.frame(device).strings.keySet());
		assertTrue(list.toString(), list.containsAll(List.of("$" + dollars, "Week 2",
				place + new String[] { "st", "nd", "rd", "th", "th", "th" }[place - 1]))); // the medal
		int ranking = Integer.parseInt(list.get(list.indexOf("World ranking: ") + 1));
		// With six racers, places 1 to 4 must push the ranking below 99. Places 5 and 6 may leave
		// it at 99, but it never gets worse.
		assertTrue(ranking <= 99 && (place > 4 || ranking < 99)); // ahead of two riders is a step up
		// The best place is stored as a single digit under the race name followed by "BestResult"
		// in the tournament results file.
		assertEquals("" + place, device.app().getResourceReader()
				.readGenericData(BTournamentManager.TOURNAMENT_RESULTS_FILENAME, "Town SprintBestResult"));

		device.tap(200, 120); // Town Sprint again; the fee is paid as the splash ends
		device.tap(630, 370);
		device.tap(400, 240); // skips the splash
		// The first back only asks for confirmation; the second forfeits.
		device.back();
		assertShows(device, "Forfeit? Press back|again to forfeit.");
		device.back();
		// A forfeit keeps the $20 fee and still moves on a week. For example, $110 drops to $90 in
		// week 3.
		assertShows(device, "$" + (dollars - 20) + "|Week 3");
	}
}
