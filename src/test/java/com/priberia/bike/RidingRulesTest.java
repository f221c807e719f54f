/*
 * Rides the bike under Robolectric through a real BGameManager, reaching its private vehicle list
 * by reflection to place the bike and add cars by hand. Each scenario calls ride to build a fresh
 * game on an empty road of four lanes a side, sets the bike's position and motion, runs gameUpdate
 * and checks motion, height z, crash and fire, sounds and dollars. The params object is shared by
 * every ride in a test, so dollars add up across rides and changed classes stay.
 */
package com.priberia.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.priberia.Point;
import com.priberia.bike.android.AndroidResourceReader;
import com.priberia.bike.android.BikeApplication;
import com.priberia.bike.android.SoundTest;
import com.priberia.graphics.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The riding rules: lanes and walls, collisions, jumps and crashes, money. */
@RunWith(RobolectricTestRunner.class)
public class RidingRulesTest {
	private final AndroidResourceReader reader = ((BikeApplication) RuntimeEnvironment.getApplication()).getResourceReader();
	private final Parameters params = new Parameters();
	private BGameManager game;
	private List<Vehicle> vehicles;
	private Motorbike bike;
	private Roadway road;

	@Test
	public void lanesWallsAndTheCentreStrip() throws Exception {
		Roadway road = new Roadway();
		road.setNumLanes(3);
		for (int lane = 1; lane <= 3; lane++) {
			assertEquals(lane, road.getLane(road.getLanePos(lane)));
			assertEquals(-lane, road.getLane(road.getLanePos(-lane)));
		}
		// Positions 5 and -5, near the middle, count as lane 0.
		assertEquals(0, road.getLane(5));
		assertEquals(0, road.getLane(-5));
		assertEquals(4, road.getLane(road.getLanePos(3) + 72)); // off the road

		// Four lanes a side: the walls stand at x = +-298.
		ride(294, 0, 3, 10);
		game.gameUpdate();
		assertEquals(-2.85, bike.getMov().x, 0.01); // bounced off
		assertFalse(bike.isCrashed());
		ride(294, 0, 0.5, 10);
		game.gameUpdate();
		assertEquals(-1, bike.getMov().x, 0); // pushed away
		ride(294, 0, 0.05, 10);
		game.gameUpdate();
		assertTrue(bike.isCrashed()); // too slow to bounce
		ride(-8, 0, 2, 10);
		game.gameUpdate();
		assertTrue(bike.z > 0); // sideways over the centre strip: a hop
	}

	@Test
	public void collisionsCrashFollowOrJump() throws Exception {
		params.bikeParams.bikeStrengthClass = 5; // takes hits from behind closing at up to 55 mph
		ride(lane(-1), 0, 0, 20);
		car(-1, 60);
		game.gameUpdate();
		assertTrue(bike.isCrashed()); // closing at 89 mph

		// From 12 behind a car at y 60 the closing speed is low, so the bike slows to 9.5 and is
		// set 60 behind the car.
		ride(lane(-1), 0, 0, 12);
		Car car = car(-1, 60);
		game.gameUpdate();
		assertFalse(bike.isCrashed()); // closing at 18 mph: the bike tucks in behind
		assertEquals(9.5, bike.getMov().y, 1e-9);
		assertEquals(car.getPos().y - 60, bike.getPos().y, 1e-9);

		// Lane 1 runs the other way, so even at 3 the bike closes fast on the oncoming car.
		ride(lane(1), 0, 0, 3);
		car(1, 60);
		game.gameUpdate();
		assertTrue(bike.isCrashed()); // oncoming, closing at 54 mph

		ride(lane(-1), 0, 0, 20);
		car = car(-1, 60);
		// jumpable turns the same fast approach into a launch instead of a crash; 40 more updates
		// carry the bike past the car's y plus 60.
		car.jumpable = true;
		game.gameUpdate();
		assertTrue(bike.z > 0.5);
		for (int i = 0; i < 40; i++)
			game.gameUpdate();
		assertFalse(bike.isCrashed());
		assertTrue(bike.getPos().y > car.getPos().y + 60); // flown over it
	}

	@Test
	public void aCrashScreechesThenBurnsSetsCarsAlightAndATapRestarts() throws Exception {
		// Collects every AudioTrack that has audio written to it, so the engine's track can be
		// found and checked.
		List<AudioTrack> tracks = new ArrayList<AudioTrack>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
		ride(lane(-1), 0, 0, 10);
		// Ten updates before the crash let the engine track be written, for SoundTest.engine to
		// pick out.
		for (int i = 0; i < 10; i++)
			game.gameUpdate();
		AudioTrack engine = SoundTest.engine(tracks);
		bike.crash();
		game.gameUpdate();
		assertTrue(SoundTest.playing(reader, "screech.wav"));
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, engine.getPlayState());
		// The bike is not on fire after updates 1 to 79 from the crash, and is alight after the
		// 80th.
		for (int i = 1; i < 80; i++) {
			assertFalse(bike.isOnFire());
			game.gameUpdate();
		}
		assertTrue(bike.isOnFire() && SoundTest.playing(reader, "explosion.wav"));

		Car car = car(-1, bike.getPos().y - 40); // right behind the fireball
		game.gameUpdate();
		assertTrue(car.isCrashed());
		// params is new for each test, so these 10 dollars all come from setting the car alight.
		assertEquals(10, params.dollars);

		game.releaseEvent(400, 200); // a tap
		game.gameUpdate();
		// The restart puts the bike back in lane -1 near y 0 at riding speed.
		assertFalse(bike.isCrashed());
		assertEquals(lane(-1), bike.getPos().x, 0);
		assertTrue(bike.getPos().y < 20 && bike.getMov().y >= 10.4);
	}

	@Test
	public void dollarsForOvertakingDraftingAndMilesButNotInRaces() throws Exception {
		// The same ride runs outside a race and then in one, and in a race no dollars may come;
		// dollars is measured from the start of each pass.
		for (boolean race : new boolean[] { false, true }) {
			params.roadParams.race = race;
			params.roadParams.numMiles = 3;
			int dollars = params.dollars;
			ride(lane(-3), 0, 0, 20);
			car(-1, 5);
			car(-2, 5);
			car(1, 5); // oncoming: not overtaken
			game.gameUpdate();
			// The two cars ahead in the bike's direction are passed in one update for 5 + 2
			// dollars, and the oncoming car pays nothing.
			assertEquals(race ? 0 : 5 + 2, params.dollars - dollars);

			ride(lane(1), 0, 0, 10); // drafting in the oncoming lanes: a dollar per 40 updates here
			for (int i = 0; i < 40; i++)
				game.gameUpdate();
			// Drafting adds one dollar, for 8 in this pass.
			assertEquals(race ? 0 : 8, params.dollars - dollars);

			ride(lane(-1), Vehicle.MILE_LENGTH - 5, 0, 10);
			game.gameUpdate();
			assertTrue(bike.getPos().y < 20); // on the next mile
			// Crossing into the next mile adds 50, for 58.
			assertEquals(race ? 0 : 58, params.dollars - dollars);
		}
	}

	@Test
	public void withoutScreenControlsTheFirstRideStartsAndTiltSteers() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		View.getInstance().setDimension(800, 480);
		BSuperManager manager = new BSuperManager(reader, true, false);
		manager.startNormalGame(); // the first ride, with its tutorial
		// The running game is private, so reflection fetches it to find the bike.
		Field field = BSuperManager.class.getDeclaredField("game");
		field.setAccessible(true);
		game = (BGameManager) field.get(manager);
		bike = bike();
		double x = bike.getPos().x;
		manager.steerEvent(-0.5); // tilted to the right
		for (int i = 0; i < 10; i++)
			manager.gameUpdate();
		assertTrue(bike.getPos().x > x + 5);
	}

	/**
	 * A ride as BSuperManager starts one, on a road of four lanes a side without traffic, the bike
	 * put at x, y moving at movX, movY; cars are added by hand.
	 */
	private void ride(double x, double y, double movX, double movY) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		View.getInstance().setDimension(800, 480);
		// Traffic class 0 keeps the road empty, so only the cars added by car() are met.
		params.roadParams.trafficClass = 0;
		params.roadParams.numLanes = 4;
		// A listener that does nothing but report 50 as the least useful money.
		game = new BGameManager(reader, params, new BGameManagerListener() {
			public int getMinimumUsefulMoney() {
				return 50;
			}

			public void endRun(RunResult result) {
			}

			public void finishRace(RunResult result) {
			}

			public void goToGarage() {
			}
		}, new Player("rider", 0));
		bike = bike();
		road = bike.road;
		bike.setPos(x, y);
		bike.setMov(movX, movY);
	}

	/** The game's vehicles; the bike is the first. */
	@SuppressWarnings("unchecked")
	private Motorbike bike() throws Exception {
		// Keeps the live list so car() can add to it.
		Field field = BGameManager.class.getDeclaredField("vehicles");
		field.setAccessible(true);
		vehicles = (List<Vehicle>) field.get(game);
		return (Motorbike) vehicles.get(0);
	}

	private static double lane(int lane) {
		return new Roadway().getLanePos(lane);
	}

	private Car car(int lane, double y) {
		// The car shares the bike's road and vehicle list, so it takes part in the next
		// gameUpdate.
		Car car = new Car(reader, params, road, vehicles);
		car.setPos(new Point(road.getLanePos(lane), y));
		vehicles.add(car);
		return car;
	}
}
