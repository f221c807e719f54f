/*
 * Holds a width and a height; Button and Menu change the fields in place.
 */
package com.priberia;

public class Dimension {
	public double width, height;

	public Dimension() {
	}

	public Dimension(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
