/*
 * Taps stage races with no stored rider name and catches the intent the game starts for a result.
 * The test builds that BikeNameActivity with Robolectric, acts on it, and hands its result back
 * through giveBack. In the first round the player leaves without a name, and the game falls back
 * to the main menu. In the second round a name is typed, female is picked and Enter submits, so
 * the name and gender end up in the player data file. Pixel colours at fixed points tell which
 * screen is showing.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.priberia.bike.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Entering the races without a rider name asks for one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class RiderNameTest {
	@Test
	public void aNameAndGenderAreAskedForAndStored() {
		Device device = Device.start(false);
		device.tap(640, 160); // stage races
		// The intent started for a result is the game's request for the name screen.
		Intent asked = shadowOf(device.activity).getNextStartedActivityForResult().intent;
		assertEquals(BikeNameActivity.class.getName(), asked.getComponent().getClassName());
		BikeNameActivity names = Robolectric.buildActivity(BikeNameActivity.class, asked).setup().get();
		names.onBackPressed(); // left without a name
		giveBack(device, asked, names);
		assertEquals(0xFF0A0A0A, device.pixel(20, 300)); // back at the main menu

		device.tap(640, 160);
		asked = shadowOf(device.activity).getNextStartedActivityForResult().intent;
		names = Robolectric.buildActivity(BikeNameActivity.class, asked).setup().get();
		names.findViewById(R.id.submitButton).performClick(); // no name typed
		// Submitting with the name left empty must keep the screen open.
		assertFalse(names.isFinishing());
		EditText name = (EditText) names.findViewById(R.id.name);
		name.setText("Ada");
		names.findViewById(R.id.radio_female).performClick();
		// Enter on the name field submits the same way the button does.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(names.isFinishing());
		giveBack(device, asked, names);
		assertEquals(0xFF000032, device.pixel(700, 440)); // still at the races
		assertEquals("Ada", device.app().getResourceReader().readGenericData(Player.PLAYER_DATA_FILENAME, "Name"));
		// Choosing female stores "false" under Gender.
		assertEquals("false", device.app().getResourceReader().readGenericData(Player.PLAYER_DATA_FILENAME, "Gender"));
	}

	/** Hands the name screen's result back to the game, as Android does when it closes. */
	private static void giveBack(Device device, Intent asked, Activity names) {
		ShadowActivity shadow = shadowOf(names);
		// The result code and intent come from the name screen's shadow and are delivered with the
		// original request, as Android pairs them.
		shadowOf(device.activity).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
		// One frame is drawn so the pixels show the screen the game picked after the result.
		device.frames(1);
	}
}
