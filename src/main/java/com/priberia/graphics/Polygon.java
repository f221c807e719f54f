/*
 * Collects integer corners in parallel arrays that double from 4 when full; npoints counts the
 * corners in use, and clear only resets it.
 */
package com.priberia.graphics;

/**
 * A polygon in whole screen pixels.
 */
public class Polygon {
	public int[] xpoints = new int[4];
	public int[] ypoints = new int[4];
	public int npoints = 0;

	public void addPoint(int x, int y) {
		if (npoints == xpoints.length) {
			xpoints = java.util.Arrays.copyOf(xpoints, npoints * 2);
			ypoints = java.util.Arrays.copyOf(ypoints, npoints * 2);
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
	}

	public void clear() {
		npoints = 0;
	}
}
