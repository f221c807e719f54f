/*
 * Holds a picture as a flat ARGB int array with its width and height; a null array marks it as
 * recycled.
 */
package com.priberia.graphics;

/**
 * A picture held as ARGB pixels, row by row.
 */
public class Image {
	public int width, height;
	public int[] pixels;

	public Image(int[] argbPixels, int width, int height) {
		this.pixels = argbPixels;
		this.width = width;
		this.height = height;
	}

	/**
	 * True once the pixels are gone.
	 */
	public boolean isRecycled() {
		return pixels == null;
	}
}
