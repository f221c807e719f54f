/*
 * Holds edges as ints, with right and bottom as coordinates rather than a width and height.
 */
package com.priberia;

/**
 * A rectangle in whole screen pixels.
 */
public class Rect {
	public int left, top, right, bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
