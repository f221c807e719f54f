/*
 * Runs under Robolectric against the app's own resource reader to check achievements, text file
 * parsing, colour arithmetic, the view mapping and menu touch handling. Achievement pop-ups are
 * painted onto an offscreen 800x480 canvas through a recording painter so the stars and strings
 * drawn can be checked. The tests share the View singleton, so each sets the screen size it needs,
 * and the view test puts scrolling and zoom back afterwards.
 */
package com.priberia.bike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.priberia.Point;
import com.priberia.StandardMenu;
import com.priberia.bike.Achievement.CelebrationType;
import com.priberia.bike.android.AndroidPainter;
import com.priberia.bike.android.BikeApplication;
import com.priberia.bike.android.Drawn;
import com.priberia.graphics.Color;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.TextFile;
import com.priberia.graphics.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: achievements, text files, colours and the view, menus. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private final ResourceReader reader = ((BikeApplication) RuntimeEnvironment.getApplication()).getResourceReader();
	private static final String[] NAMES = { "One", "Two", "Three" };

	/**
	 * Paints the pop-up onto a fresh 800x480 bitmap and returns what Drawn recorded, such as
	 * strings and solid stars.
	 */
	private static Drawn paint(AchievementVisualization av) {
		AndroidPainter painter = new AndroidPainter();
		painter.setCanvas(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		return Drawn.of(painter, av::paint);
	}

	private Achievement achievement(String id, String unit, int[] limits, CelebrationType type) {
		return new Achievement(reader, "Test (stat)", unit, NAMES, id, limits, type, false);
	}

	@Test
	public void achievementsCountStarsCelebrateAndAreStored() {
		View.getInstance().setDimension(800, 480);
		// Higher is better: only better values are kept; a new star pops up with its stars and
		// the star's limit, and is stored.
		Achievement wins = achievement("Wins", "", new int[] { 10, 20, 32 }, CelebrationType.ONLY_NEW_STAR);
		assertNull(wins.setStat(5));
		assertNull(wins.setStat(3));
		assertEquals(5, wins.getValue());
		// 25 passes the limits 10 and 20 but not 32, so two stars; the pop-up shows the second
		// star's name Two and its limit 20.
		AchievementVisualization av = wins.setStat(25);
		assertEquals(2, av.getNumStars());
		Drawn drawn = paint(av);
		assertEquals(2, drawn.solidStars());
		assertTrue(drawn.strings.keySet().containsAll(Arrays.asList("Two", "Test stat", "20")));
		assertEquals("32", wins.getHumanReadableNextStarRequirement());
		wins.commitAchievement();
		Achievement read = achievement("Wins", "", new int[] { 10, 20, 32 }, CelebrationType.ONLY_NEW_STAR);
		// A fresh instance with the same id reads 25 back from storage, and setting 25 again is no
		// improvement.
		assertEquals(25, read.getValue());
		assertEquals(2, read.calculateNumStars());
		assertNull(read.setStat(25));
		// Lower is better (times): unset until a value comes; ALWAYS celebrates each improvement
		// without a star, then a star.
		Achievement mile = achievement("Mile", "s", new int[] { 2134, 1667, 1334 }, CelebrationType.ALWAYS);
		assertEquals("Not set", mile.getHumanReadableValue());
		assertEquals("32.0s", mile.getHumanReadableNextStarRequirement());
		// 3000 is worse than every limit, yet as the first value ALWAYS celebrates it with no
		// stars; 3100 is worse and ignored; 2000 beats 2134 for one star.
		assertEquals(0, mile.setStat(3000).getNumStars());
		assertNull(mile.setStat(3100));
		assertEquals(1, mile.setStat(2000).getNumStars());
		// EVERY_10 celebrates landing on tens; WHEN_RECEDING the best once a worse value follows.
		Achievement cars = achievement("Cars", "", new int[] { 100, 300, 800 }, CelebrationType.EVERY_10);
		// Nine increments give 1 to 9; the tenth reaches 10 and pops up with no star, since 10 is
		// below the first limit 100.
		for (int i = 1; i < 10; i++)
			assertNull(cars.incrementStat());
		assertEquals(0, cars.incrementStat().getNumStars());
		Achievement speed = achievement("Speed", " mph", new int[] { 150, 190, 225 }, CelebrationType.WHEN_RECEDING);
		assertNull(speed.setStat(100));
		// Falling from 100 to 90 celebrates the best so far, 100 with its unit; the fall to 80
		// does not celebrate it again.
		assertTrue(paint(speed.setStat(90)).strings.containsKey("100 mph"));
		assertNull(speed.setStat(80));
		// A pop-up rises into view and goes once it has fallen off the screen.
		int updates = 0;
		// Steps the first pop-up until update returns false; the cap of 1000 keeps a pop-up that
		// never ends from looping forever.
		while (av.update() && updates < 1000)
			updates++;
		assertTrue(updates > 200 && updates < 400);
	}

	@Test
	public void textFilesReadLinesAndTitledObjects() {
		TextFile file = new TextFile(Arrays.asList("first", "[Alpha]", "KEY, 1, 2", "", "OTHER,x", " [Beta] ", "KEY, 3"));
		assertEquals("first", file.readLine());
		assertEquals("[Alpha]", file.readLine());
		assertEquals(Arrays.asList("Alpha", "Beta"), file.getTitles());
		List<String[]> alpha = file.readObject("Alpha");
		assertEquals(2, alpha.size());
		assertArrayEquals(new String[] { "KEY", " 1", " 2" }, alpha.get(0));
		assertArrayEquals(new String[] { "OTHER", "x" }, alpha.get(1));
		assertArrayEquals(new String[] { "KEY", " 3" }, file.readObject("Beta").get(0));
		assertTrue(file.readObject("Gamma").isEmpty());
		// The cursor stood at 2 of 7 lines, untouched by the object reads, so exactly five lines
		// remain.
		for (int i = 0; i < 5; i++)
			assertTrue(file.readLine() != null);
		assertNull(file.readLine());
	}

	@Test
	public void coloursAndTheViewMapping() {
		Color c = new Color(100, 200, 100, 50);
		assertEquals(100, c.a);
		assertEquals(200, c.r);
		assertEquals(255, new Color(1, 2, 3).a);
		// Scaling multiplies the colour channels but not alpha and stops at 255, as 200*2 shows.
		assertEquals(new Color(100, 100, 50, 25), c.getScaled(0.5));
		assertEquals(new Color(100, 255, 200, 100), c.getScaled(2));
		// Distance over the colour channels from black: sqrt(3*3 + 4*4) = 5.
		assertEquals(5, new Color(0, 0, 3, 4).getDistanceTo(Color.BLACK), 1e-9);
		View view = View.getInstance();
		view.setDimension(800, 480);
		Point scrolling = view.scrolling;
		double zoom = view.zoom;
		try {
			view.scrolling = new Point(100, 200);
			view.zoom = 2;
			Point screen = view.pts(new Point(110, 210));
			assertEquals(420, screen.x, 1e-9);
			assertEquals(220, screen.y, 1e-9); // game y up, screen y down
			// Screen (10,470) on 800x480: x = 100 + (10 - 400)/2 = -95, y = 200 - (470 - 240)/2 =
			// 85.
			Point game = view.stp(new Point(10, 470));
			assertEquals(-95, game.x, 1e-9);
			assertEquals(85, game.y, 1e-9);
		} finally {
			view.scrolling = scrolling;
			view.zoom = zoom;
		}
	}

	@Test
	public void menusChooseOnTapsAndScrollOnDrags() {
		View.getInstance().setDimension(800, 480);
		List<String> chosen = new ArrayList<String>();
		StandardMenu menu = new StandardMenu((m, option, message) -> chosen.add(option + " " + message));
		for (int i = 0; i < 10; i++)
			menu.addNormalizedButton("b" + i); // 60 high, 10 apart, from y 20
		menu.setScrollingBottomOverride(430);
		menu.pressEvent(100, 50);
		menu.releaseEvent(100, 50);
		menu.pressEvent(100, 85); // between buttons
		menu.releaseEvent(100, 85);
		// b1 spans 90 to 150 and the release at 190 is on b2, so nothing is chosen.
		menu.pressEvent(100, 110); // pressed on one, released on another
		menu.releaseEvent(100, 190);
		assertEquals(Arrays.asList("0 b0"), chosen);
		menu.pressEvent(100, 400);
		menu.moveEvent(100, 300);
		menu.moveEvent(100, 200);
		menu.releaseEvent(100, 200);
		assertEquals(1, chosen.size());
		assertEquals(200, menu.getScrolling(), 1e-9);
		// Scrolled by 200, the tap at 50 meets list y 250, inside b3 at 230 to 290.
		menu.pressEvent(100, 50);
		menu.releaseEvent(100, 50);
		assertEquals("3 b3", chosen.get(1));
		menu.pressEvent(100, 400); // no further than the last button, a border above the bottom
		// The 400-pixel drag hits the limit: b9 ends at 20 + 9*70 + 60 = 710, and 710 + 20 - 430 =
		// 300, the full progress of 1.
		menu.moveEvent(100, 0);
		menu.releaseEvent(100, 0);
		assertEquals(1, menu.getScrollingProgress(), 1e-9);
		assertEquals(300, menu.getScrolling(), 1e-9);
	}
}
