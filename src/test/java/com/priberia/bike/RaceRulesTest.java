/*
 * Checks the garage's prices and bike class, which races are visible and held by bike class and
 * week, the order of run results, and how rival riders are drawn and ranked. Garage presses go to
 * fixed points of an 800x480 layout, and one part renders at 1600x960 to check that the layout
 * scales with the screen.
 */
package com.priberia.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.priberia.bike.android.AndroidPainter;
import com.priberia.bike.android.BikeApplication;
import com.priberia.bike.android.Drawn;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The rules under the garage and the stage races. */
@RunWith(RobolectricTestRunner.class)
public class RaceRulesTest {
	/**
	 * The application's own reader, so garage, race and rider data come from the app's resource
	 * files.
	 */
	private final ResourceReader reader = ((BikeApplication) RuntimeEnvironment.getApplication()).getResourceReader();

	@Test
	public void upgradesCostTheirLevelsPriceAndReachedLevelsAreFree() {
		View.getInstance().setDimension(800, 480);
		Parameters params = new Parameters();
		BUpgradeManager garage = new BUpgradeManager(reader, params, null);
		garage.initializeData();
		assertEquals(60, garage.getMinimumUsefulMoney()); // Brakes 1 to 2 is the cheapest step
		params.dollars = 61100; // Engine 1 to 5: 100 + 1000 + 10000 + 50000
		for (int i = 0; i < 5; i++)
			garage.pressEvent(550, 100);
		assertEquals(0, params.dollars);
		assertEquals(5, params.bikeParams.bikePowerClass);
		// Presses at x 450 step the engine down, here from 5 to 3; stepping back up to a level
		// already bought costs nothing.
		garage.pressEvent(450, 100);
		garage.pressEvent(450, 100);
		garage.pressEvent(550, 100); // back up to 4, free
		assertEquals(0, params.dollars);
		assertEquals(4, params.bikeParams.bikePowerClass);
		assertEquals(2, params.bikeParams.getBikeClass()); // 4+1+1+1+1 = 8: 1.1 + 8/6.25

		// On a screen twice the 800x480 layout, the bars' names stand at twice their 20 units.
		View.getInstance().setDimension(1600, 960);
		// A new manager is built so its layout is taken from the new screen size.
		garage = new BUpgradeManager(reader, params, null);
		garage.initializeData();
		TypefaceSelection.initializeTypefaceSelection(reader);
		AndroidPainter real = new AndroidPainter();
		real.setCanvas(new Canvas(Bitmap.createBitmap(1600, 960, Bitmap.Config.ARGB_8888)));
		// Drawn records each call as text, so the Engine label's call is picked by its prefix and
		// its x read from the second field.
		List<String> engine = Drawn.of(real, garage::upgradeRender).calls.stream()
				.filter(c -> c.startsWith("drawString[Engine, ")).collect(Collectors.toList());
		assertEquals(1, engine.size());
		assertTrue(engine.get(0), engine.get(0).startsWith("drawString[Engine, 40, "));
	}

	@Test
	public void racesAreHeldByTheirPeriodAndShownUpToOneAreaAboveTheBike() {
		Parameters params = new Parameters();
		params.bikeParams = new BikeParameters();
		params.bikeParams.bikePowerClass = params.bikeParams.bikeBrakesClass = params.bikeParams.bikeBoostPowerClass = 1;
		BTournamentManager races = new BTournamentManager(reader, params, null, null, null, false);
		// At class 1 in the starting week five races show but only three are held; week 3 holds
		// Night Ride in place of Lakeside Loop.
		assertEquals("[Town Sprint, Farmland Dash, Canyon Run, Lakeside Loop, Night Ride]", names(races.getVisibleTournaments()));
		assertEquals("[Town Sprint, Farmland Dash, Lakeside Loop]", names(races.getAvailableTournaments()));
		params.week = 3;
		assertEquals("[Town Sprint, Farmland Dash, Night Ride]", names(races.getAvailableTournaments()));
		params.bikeParams.bikePowerClass = params.bikeParams.bikeBoostPowerClass = params.bikeParams.bikeBrakesClass = 5;
		params.bikeParams.bikeAgilityClass = params.bikeParams.bikeStrengthClass = 5; // class 5
		// With every part at 5 the bike reaches class 5 and 14 races show, but Race of Champions
		// is held in week 9 and not in week 3.
		assertEquals(14, races.getVisibleTournaments().size());
		assertTrue(!names(races.getAvailableTournaments()).contains("Race of Champions"));
		params.week = 9;
		assertTrue(names(races.getAvailableTournaments()).contains("Race of Champions"));
	}

	private static String names(List<TournamentParameters> races) {
		return races.stream().map(t -> t.name).collect(Collectors.toList()).toString();
	}

	@Test
	public void resultsSortTimesShownFirstThenMilesThenSpeed() {
		RunResult slow = result("slow", 1, 1, 3000, false), fast = result("fast", 1, 1, 2000, false),
				short_ = result("short", 1, 0, 1000, false), hiddenHigh = result("hiddenHigh", 90, 1, 1, true),
				hiddenLow = result("hiddenLow", 50, 1, 1, true);
		List<RunResult> results = new ArrayList<RunResult>(Arrays.asList(hiddenHigh, short_, slow, hiddenLow, fast));
		Collections.sort(results);
		// Shown results come first, full miles before fewer and then lower time first; hidden ones
		// follow, lower respect first.
		assertEquals(Arrays.asList(fast, slow, short_, hiddenLow, hiddenHigh), results);
	}

	/**
	 * Builds a result for a rider with the given respect, with distance kept in step with the
	 * miles.
	 */
	private static RunResult result(String name, int respect, int miles, int ticks, boolean hidden) {
		RunResult r = new RunResult(new Player(name, respect));
		r.completeMiles = miles;
		r.distance = 26822.33 * miles;
		r.timeTicks = ticks;
		r.isHidden = hidden;
		return r;
	}

	@Test
	public void ridersAreDrawnByAreaAndTheRankingFollowsRespect() {
		PlayerFactory riders = new PlayerFactory(reader);
		assertEquals(100, riders.getNumPlayers());
		// A local race (6 racers: 5 riders) draws from the bottom of the world, a global one from the top.
		for (Player p : riders.getPlayers(1, 5))
			assertTrue(p.toString(), p.getRespectPoints() <= 8);
		for (Player p : riders.getPlayers(5, 15))
			assertTrue(p.toString(), p.getRespectPoints() >= 80);
		// The older draw keeps its window inside the list, and the world's top three in a global one.
		List<Player> top = riders.getPlayersOld(5, 15);
		assertEquals(15, top.size());
		assertTrue(top.containsAll(riders.getAllPlayers().subList(97, 100)));
		// -1 ranks 101, below all 100 riders, and respect 99 ranks first.
		assertEquals(99, riders.getWorldRanking(1)); // a new rider
		assertEquals(1, riders.getWorldRanking(99));
		assertEquals(101, riders.getWorldRanking(-1));
	}
}
