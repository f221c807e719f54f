/*
 * Works with vectors whose rotate and scale return new vectors and leave this one unchanged.
 */
package com.priberia;

/**
 * Angles are measured from the +y axis towards +x (like a compass heading when y points up), so
 * new Vector2D(0, 1).rotateVector(a).getAngle() is a.
 */
public class Vector2D {
	public double x, y;

	public Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * A copy turned by angle (radians) from +y towards +x.
	 */
	public Vector2D rotateVector(double angle) {
		double cos = Math.cos(angle), sin = Math.sin(angle);
		// Turning (0,1) by π/2 gives (1,0), and getAngle of (1,0) is atan2(1,0) = π/2.
		return new Vector2D(x * cos + y * sin, -x * sin + y * cos);
	}

	public Vector2D scaleBy(double f) {
		return new Vector2D(x * f, y * f);
	}

	/**
	 * The angle from +y towards +x, in -π..π.
	 */
	public double getAngle() {
		return Math.atan2(x, y);
	}

	public Point asPoint() {
		return new Point(x, y);
	}
}
