/*
 * Holds a growable list of vertices in parallel x and y arrays, where only the first npoints
 * entries count. addPoint doubles the arrays when they are full; the copy methods give independent
 * arrays, while translate changes this polygon in place.
 */
package com.priberia.graphics;

import java.util.Arrays;

import com.priberia.Point;

/**
 * A polygon in double units, game or screen.
 */
public class DPolygon {
	public double[] xpoints;
	public double[] ypoints;
	public int npoints;

	public DPolygon() {
		xpoints = new double[4];
		ypoints = new double[4];
	}

	public DPolygon(double[] xpoints, double[] ypoints, int npoints) {
		// The arrays are trimmed copies of the first npoints, so later changes to the source
		// arrays do not reach this polygon.
		this.xpoints = Arrays.copyOf(xpoints, npoints);
		this.ypoints = Arrays.copyOf(ypoints, npoints);
		this.npoints = npoints;
	}

	public DPolygon(DPolygon p) {
		this(p.xpoints, p.ypoints, p.npoints);
	}

	public void addPoint(double x, double y) {
		if (npoints == xpoints.length) {
			// A copy made with npoints 0 has arrays of length 0, and on its first point they grow
			// to 4.
			xpoints = Arrays.copyOf(xpoints, Math.max(4, npoints * 2));
			ypoints = Arrays.copyOf(ypoints, Math.max(4, npoints * 2));
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
	}

	public void addPoint(Point p) {
		addPoint(p.x, p.y);
	}

	/**
	 * Moves every point and returns this polygon.
	 */
	public DPolygon translate(double dx, double dy) {
		for (int i = 0; i < npoints; i++) {
			xpoints[i] += dx;
			ypoints[i] += dy;
		}
		return this;
	}

	/**
	 * A copy with every coordinate times f (about the origin; a negative f turns it round).
	 */
	public DPolygon getScaledCopy(double f) {
		// A factor of 2 turns (1,-3) into (2,-6); the source polygon is untouched.
		DPolygon p = new DPolygon(this);
		for (int i = 0; i < npoints; i++) {
			p.xpoints[i] *= f;
			p.ypoints[i] *= f;
		}
		return p;
	}

	/**
	 * A copy in screen units: this polygon's game points through View.pts.
	 */
	public DPolygon getProjectedPolygon() {
		View view = View.getInstance();
		DPolygon p = new DPolygon();
		for (int i = 0; i < npoints; i++) {
			// Each vertex goes through View.pts as a new Point, and the result grows from room for
			// 4 points as needed.
			p.addPoint(view.pts(new Point(xpoints[i], ypoints[i])));
		}
		return p;
	}
}
