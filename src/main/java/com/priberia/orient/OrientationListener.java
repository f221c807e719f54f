/*
 * Callback that receives azimuth, pitch and roll in degrees on each usable sensor update.
 */
package com.priberia.orient;

/**
 * Told the device's orientation, in degrees, each time a sensor reports.
 */
public interface OrientationListener {
	public void onOrientationChanged(float azimuth, float pitch, float roll);
}
