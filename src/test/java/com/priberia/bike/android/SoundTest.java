/*
 * Checks sounds through two shadows. Effects are MediaPlayers read by reflection from the reader's
 * private soundCache map. The engine loop is an AudioTrack caught by Robolectric's audio data
 * listener, and the Track shadow keeps its playback rate so the rate can be read back. The test
 * rides using RideTest's helpers, with brake and throttle on pointer 1, and compares rates. It
 * then pauses, checks that the loop stopped, and checks that a new loop starts on return.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Effects through MediaPlayer, the engine loop through AudioTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ScreenSurface.class, SoundTest.Track.class })
public class SoundTest {
	/** The device's audio track, which keeps the playback rate it is set to. */
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		/**
		 * The rate last set, and 0 until a set happens.
		 */
		private int rate;

		@Implementation
		protected int native_set_playback_rate(int rate) {
			this.rate = rate;
			return 0;
		}

		@Implementation
		protected int native_get_playback_rate() {
			return rate;
		}
	}

	@Test
	public void effectsPlayAndTheEngineLoopFollowsTheSpeedUntilPaused() throws Exception {
		List<AudioTrack> tracks = new ArrayList<AudioTrack>();
		// A track is added each time it writes data, so one track can appear many times; the last
		// entry is the one that wrote most recently.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
		Device d = Device.start(false);
		RideTest.tap(d, RideTest.START);
		assertTrue(playing(d, "select.wav"));
		d.frames(40);
		assertTrue(playing(d, "boing.wav")); // the tutorial's message
		AudioTrack engine = engine(tracks);
		int rate = engine.getPlaybackRate();
		RideTest.down(d, RideTest.BRAKE);
		d.frames(20);
		// Twenty frames of braking must lower the rate by more than 2000.
		assertTrue(engine.getPlaybackRate() < rate - 2000);
		rate = engine.getPlaybackRate();
		RideTest.move(d, RideTest.THROTTLE);
		d.frames(30);
		assertTrue(engine.getPlaybackRate() > rate);
		d.up(1);

		d.back();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, engine.getPlayState());
		RideTest.tap(d, RideTest.RETURN_TO_GAME);
		d.frames(10);
		// The loop running after the return is a different AudioTrack from the stopped one.
		assertTrue(engine(tracks) != engine); // a new loop
	}

	/** The latest engine loop, once its thread has started it. */
	public static AudioTrack engine(List<AudioTrack> tracks) {
		// The 100 ms wait gives the loop's thread time to write; with no track yet, get(−1)
		// throws.
		Device.sleep(100);
		AudioTrack engine = tracks.get(tracks.size() - 1);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, engine.getPlayState());
		return engine;
	}

	private static boolean playing(Device d, String sound) throws Exception {
		return playing(d.app().getResourceReader(), sound);
	}

	/** Whether the reader's player of this sound is playing (the players are the reader's own). */
	@SuppressWarnings("unchecked")
	public static boolean playing(AndroidResourceReader reader, String sound) throws Exception {
		// soundCache is private, so setAccessible is needed to read it.
		Field players = AndroidResourceReader.class.getDeclaredField("soundCache");
		players.setAccessible(true);
		MediaPlayer player = ((Map<String, MediaPlayer>) players.get(reader)).get(sound);
		// false also when no player is cached for this sound yet.
		return player != null && player.isPlaying();
	}
}
