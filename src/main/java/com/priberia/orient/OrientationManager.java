/*
 * Registers itself for accelerometer and magnetic field events, keeps the latest reading of each,
 * and once both exist turns them into a rotation matrix and then into orientation angles converted
 * to degrees for the listener. startListening must come before events arrive, since
 * onSensorChanged calls the listener it stores; stopListening unregisters it from every sensor at
 * once.
 */
package com.priberia.orient;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer and the magnetic field sensor and reports azimuth, pitch and roll in
 * degrees (SensorManager.getOrientation). Pitch is the rotation about the device's x axis.
 */
public class OrientationManager implements SensorEventListener {
	private SensorManager sensorManager = null;
	private OrientationListener listener = null;
	private boolean listening = false;

	// latest readings; null until the sensor has reported once
	private float[] gravity = null;
	private float[] geomagnetic = null;
	/**
	 * Scratch buffers reused on every event: a 3x3 rotation matrix and the three orientation
	 * angles in radians.
	 */
	private float[] rotation = new float[9];
	private float[] orientation = new float[3];

	/**
	 * The device has both sensors the orientation is computed from.
	 */
	public boolean isSupported(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
				&& sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
	}

	public boolean isListening() {
		return listening;
	}

	public void startListening(Context context, OrientationListener listener) {
		this.listener = listener;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Clearing old readings makes a restart wait for fresh values from both sensors before
		// reporting.
		gravity = null;
		geomagnetic = null;
		boolean a = sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		boolean m = sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
		// true only if both registrations succeed; when one fails the other stays registered.
		listening = a && m;
	}

	public void stopListening() {
		// Before any start there is no manager to unregister from, so only the flag is cleared.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		listening = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_ACCELEROMETER) {
			// Cloned so the stored reading keeps its values if the event's array is reused.
			gravity = event.values.clone();
		} else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		// Reports once both sensors have been read and they give a rotation (not in free fall).
		if (gravity != null && geomagnetic != null
				&& SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			SensorManager.getOrientation(rotation, orientation);
			listener.onOrientationChanged((float) Math.toDegrees(orientation[0]),
					(float) Math.toDegrees(orientation[1]),
					(float) Math.toDegrees(orientation[2]));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
