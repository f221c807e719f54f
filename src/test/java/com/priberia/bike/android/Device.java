/*
 * Drives the whole app under Robolectric as a device would. The constructor clears queued
 * achievement pop-ups, can add sensors, launches BikeActivity and shows an 800x480 surface long
 * enough for the view's own loop to draw, then hides it so that loop stops and tests step frames
 * themselves. Touches become MotionEvents listing every pointer held down, keys go through the
 * activity or its window, and tilt sends accelerometer and compass events through the sensor
 * manager's shadow.
 */
package com.priberia.bike.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.priberia.bike.Achievements;
import com.priberia.bike.BSuperManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device for the tests: BikeActivity launched from the manifest, its BikeView given an 800x480
 * surface, touches, keys and sensor events sent as a device sends them. After the view's own loop
 * has drawn its first frames, frames() steps the game as that loop does, at test speed.
 */
public class Device {
	public static final int WIDTH = 800, HEIGHT = 480;

	public final ActivityController<BikeActivity> controller;
	public final BikeActivity activity;
	public final BikeView view;
	public final Bitmap screen;
	/**
	 * Pointers held down, by id, in the order pressed; every event lists them all, and this order
	 * gives the pointer indices.
	 */
	private final Map<Integer, float[]> pointers = new LinkedHashMap<Integer, float[]>();
	private Sensor accelerometer, magneticField;

	/** Starts the app; with sensors, the device has an accelerometer and a compass. */
	public static Device start(boolean sensors) {
		// The host's knowledge of the game's sound files: each plays for half a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		return new Device(sensors);
	}

	private Device(boolean sensors) {
		// Runs before the activity is built, so the new app starts with no pop-ups.
		forgetPopUps();
		if (sensors) {
			accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			magneticField = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
			// Added before launch so the sensors exist when the activity asks for them.
			shadowOf(sensorManager()).addSensor(accelerometer);
			shadowOf(sensorManager()).addSensor(magneticField);
		}
		controller = Robolectric.buildActivity(BikeActivity.class).setup();
		activity = controller.get();
		view = (BikeView) activity.findViewById(R.id.bike);
		screen = ScreenSurface.show(view, WIDTH, HEIGHT);
		// 200 ms lets the view's loop draw its first frames into the screen bitmap.
		sleep(200);
		// The view's loop ends as when the surface goes away; frames() goes on from here.
		ScreenSurface.hide(view);
		// Runs work posted to the main thread during launch.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Achievements is a singleton that outlives an app in this JVM: a new app shows no pop-ups
	 * queued by an earlier test's app.
	 */
	private static void forgetPopUps() {
		try {
			for (String name : new String[] { "avs", "avsDelayQueue" }) {
				java.lang.reflect.Field field = Achievements.class.getDeclaredField(name);
				field.setAccessible(true);
				((java.util.Collection<?>) field.get(Achievements.getInstance())).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public BSuperManager manager() {
		return activity.getManager();
	}

	public BikeApplication app() {
		return (BikeApplication) activity.getApplication();
	}

	/** Runs n frames as BikeView's loop does: two updates and one render each. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			manager().gameUpdate();
			manager().gameUpdate();
			manager().render(app().getPainter());
		}
		// Runs what the frames posted to the main thread before the test looks.
		ShadowLooper.idleMainLooper();
	}

	/** The colour on the screen at x, y, as 0xAARRGGBB. */
	public int pixel(int x, int y) {
		return screen.getPixel(x, y);
	}

	public void down(int id, int x, int y) {
		pointers.put(id, new float[] { x, y });
		// The new pointer is already in the map, so a size of 1 means it is the only one down.
		send(pointers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, id);
	}

	public void move(int id, int x, int y) {
		pointers.put(id, new float[] { x, y });
		send(MotionEvent.ACTION_MOVE, id);
	}

	public void up(int id) {
		// Sent before removal so the event still lists the lifted pointer; only the last pointer
		// up is ACTION_UP.
		send(pointers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, id);
		pointers.remove(id);
	}

	/** A tap with one finger, then a frame. */
	public void tap(int x, int y) {
		down(0, x, y);
		up(0);
		frames(1);
	}

	private void send(int action, int id) {
		// The n pointers become n properties and coords in map order, and index records where the
		// acting pointer lands.
		int n = pointers.size(), index = 0, i = 0;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (Map.Entry<Integer, float[]> pointer : pointers.entrySet()) {
			if (pointer.getKey() == id)
				index = i;
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointer.getKey();
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointer.getValue()[0];
			coords[i].y = pointer.getValue()[1];
			i++;
		}
		if (action != MotionEvent.ACTION_MOVE)
			action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		long now = SystemClock.uptimeMillis();
		// After the coords come meta state 0, button state 0, x and y precision 1, device id 0,
		// edge flags 0, source 0 and flags 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// Recycled once dispatched, handing it back to MotionEvent's pool.
		event.recycle();
	}

	/** The back key, as the activity gets it. */
	public void back() {
		activity.onBackPressed();
		frames(1);
	}

	/**
	 * The menu key, as a device delivers it: through the window, whose options panel asks the
	 * activity's onCreateOptionsMenu (the activity's own dispatchKeyEvent skips the panel).
	 */
	public void menu() {
		android.view.View window = activity.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		frames(1);
	}

	/** The device held at this pitch, in degrees; needs start(true). */
	public void tilt(double pitch) {
		// Pitch turns gravity between the y and z axes: pitch 0 gives y 0 and z 9.81, and pitch 30
		// gives y -4.905 and z about 8.50.
		double g = 9.81, rad = Math.toRadians(pitch);
		sensorEvent(accelerometer, 0, (float) (-g * Math.sin(rad)), (float) (g * Math.cos(rad)));
		// A fixed magnetic reading, so only the accelerometer changes the computed orientation.
		sensorEvent(magneticField, 0, 30, -30);
	}

	private void sensorEvent(Sensor sensor, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	private SensorManager sensorManager() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static void sleep(long ms) {
		try {
			// An interruption just ends the wait early.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
