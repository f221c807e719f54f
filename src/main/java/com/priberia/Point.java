/*
 * Holds a changeable position; addVector moves it in place, while getVectorTo builds a new
 * Vector2D.
 */
package com.priberia;

/**
 * A point in game or screen units.
 */
public class Point {
	public double x, y;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	/**
	 * Moves this point by v and returns it.
	 */
	public Point addVector(Vector2D v) {
		// Changes this point, not a copy; use the copy constructor first to keep the original.
		x += v.x;
		y += v.y;
		return this;
	}

	/**
	 * The vector from this point to p.
	 */
	public Vector2D getVectorTo(Point p) {
		return new Vector2D(p.x - x, p.y - y);
	}
}
