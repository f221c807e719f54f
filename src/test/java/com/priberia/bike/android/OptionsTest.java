/*
 * Walks the options & info screen with taps and checks what each choice does. Music players are
 * collected through Robolectric's ShadowMediaPlayer create listener. The steering overlay's fill
 * call is looked up in a recorded frame. Generic data is read before and after clearing progress,
 * texts are read on the information pages, and the intent that more games starts is inspected.
 * Each test starts its own Device, and scrollDown drags the options list so its lower entries come
 * within tap range.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Options & info, and more games. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class OptionsTest {
	/**
	 * The steering area's fill as Drawn records it, with four int arguments and a colour in hex;
	 * it is compared exactly, so a change to the area's rectangle or colour must be mirrored here.
	 */
	private static final String STEERING_AREA = "fillRect[0, 360, 151, 120] 64ffffff";

	/**
	 * Drags pointer 0 upward from y 400 to 250 and then to 100, and lifts it.
	 */
	private static void scrollDown(Device device) {
		device.down(0, 300, 400);
		device.move(0, 300, 250);
		device.move(0, 300, 100);
		device.up(0);
	}

	@Test
	public void soundOffStopsTheMusicAndStartsNoSound() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener is set before Device.start, so every player the game creates, the music's
		// included, ends up in the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Device device = Device.start(false);
		device.tap(400, 304); // options & info
		device.tap(300, 126); // sound on: the music plays
		assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
		device.tap(300, 197); // sound off
		// Lets tasks queued on the main looper within the next second run before the classic
		// steering tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		device.tap(300, 339); // classic steering, silently
		// Tapping classic steering while sound is off must leave every player stopped.
		assertFalse(players.stream().anyMatch(MediaPlayer::isPlaying));
		device.tap(300, 126);
		assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
	}

	@Test
	public void tiltSteeringHidesTheSteeringAreasAndClassicBringsThemBack() {
		Device device = Device.start(false);
		device.tap(400, 304);
		device.tap(300, 410); // tilt steering
		device.back();
		device.tap(160, 160); // a ride
		assertFalse(Drawn.frame(device).calls.contains(STEERING_AREA));
		device.back(); // pause
		device.tap(300, 197); // options
		device.tap(300, 339); // classic steering
		device.back();
		device.tap(300, 55); // return to game
		assertTrue(Drawn.frame(device).calls.contains(STEERING_AREA));
	}

	@Test
	public void clearProgressDeletesOnlyWhenConfirmed() {
		AndroidResourceReader reader = ((BikeApplication) RuntimeEnvironment.getApplication()).getResourceReader();
		// The progress file is written before start so the game loads it; the other three are
		// written after start through the same reader.
		reader.writeGenericData("BikeProgressData", "Dollars", "100"); // a saved game
		Device device = Device.start(false);
		reader.writeGenericData("BikePlayerData", "Name", "Ann");
		reader.writeGenericData("TournamentResults", "Town SprintBestResult", "1");
		reader.writeGenericData("DrivingStats", "BikeClass", "2");
		// File and key pairs, one for each stored file: all must survive backing out of the
		// confirmation, and all must be gone after delete.
		String[][] stored = { { "BikeProgressData", "Dollars" }, { "BikePlayerData", "Name" },
				{ "TournamentResults", "Town SprintBestResult" }, { "DrivingStats", "BikeClass" } };
		device.tap(400, 304);
		scrollDown(device);
		device.tap(300, 304); // clear progress
		device.tap(100, 197); // back
		for (String[] s : stored)
			assertTrue(reader.readGenericData(s[0], s[1]) != null);
		device.tap(300, 304);
		device.tap(100, 126); // delete
		for (String[] s : stored)
			assertNull(reader.readGenericData(s[0], s[1]));
		device.tap(400, 160); // the garage shows the starting dollars
		assertTrue(Drawn.frame(device).strings.containsKey("$50"));
	}

	@Test
	public void informationShowsTheWarrantyAndSoundCredits() {
		Device device = Device.start(false);
		device.tap(400, 304);
		scrollDown(device);
		device.tap(300, 375); // information
		device.tap(100, 410); // warranty information
		// Joining with spaces lets the phrase match even if it is drawn as several strings, as
		// long as each break falls at a space.
		assertTrue(String.join(" ", Drawn.frame(device).strings.keySet()).contains("provided to users on an \"as is\" basis"));
		device.back();
		scrollDown(device);
		device.tap(100, 380); // sound credits
		assertTrue(Drawn.frame(device).strings.keySet().containsAll(Arrays.asList("Sounds from freesound.org", "cheer", "crowdrecorder")));
	}

	@Test
	public void moreGamesOpensTheStoreLink() {
		Device device = Device.start(false);
		device.tap(640, 304);
		// The shadow gives back the intent the game's activity started; its action and data string
		// are checked.
		Intent intent = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Arcade+Studio", intent.getDataString());
	}
}
