/*
 * Holds a box by its edges and tests points and other boxes against it.
 */
package com.priberia;

/**
 * An axis-aligned box in double units, from (minX, minY) to (maxX, maxY).
 */
public class DRect {
	public double minX, minY, maxX, maxY;

	public DRect(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	/**
	 * Edges count as inside.
	 */
	public boolean contains(Point p) {
		return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY;
	}

	/**
	 * True when the two boxes overlap; boxes that only touch do not.
	 */
	public boolean intersects(DRect r) {
		// Boxes (0,0,10,10) and (10,0,20,10) share an edge, so this gives false, yet the point
		// (10,5) is contained in both.
		return r.minX < maxX && r.maxX > minX && r.minY < maxY && r.maxY > minY;
	}
}
