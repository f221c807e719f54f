/*
 * Keeps the single shared camera and screen facts: scroll point, zoom, screen size, density,
 * category and memory class. pts and stp map points between game and screen coordinates and undo
 * each other for the same scrolling, zoom and dimension.
 */
package com.priberia.graphics;

import com.priberia.Dimension;
import com.priberia.Point;

/**
 * The camera. scrolling is the game point shown at the centre of the screen and zoom is screen
 * pixels per game unit. Game y grows upward, screen y downward.
 */
public class View {
	private static View instance = new View();

	public Point scrolling = new Point();
	public double zoom = 1;

	private Dimension dimension = new Dimension();
	private float screenDensity = 1;
	private int screenCategory;
	private int memoryClass;

	public static View getInstance() {
		return instance;
	}

	/**
	 * Screen size in pixels, 0 until the surface is sized.
	 */
	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(double width, double height) {
		dimension = new Dimension(width, height);
	}

	public double getZoom() {
		return zoom;
	}

	/**
	 * Game to screen.
	 */
	public Point pts(Point p) {
		// Example: on 800x480 with scrolling (100,200) and zoom 2, game (110,210) gives x 400 +
		// 10*2 = 420 and y 240 - 10*2 = 220.
		return new Point(dimension.width / 2 + (p.x - scrolling.x) * zoom,
				dimension.height / 2 - (p.y - scrolling.y) * zoom);
	}

	/**
	 * Screen to game.
	 */
	public Point stp(Point p) {
		// zoom must be nonzero for this division.
		return new Point(scrolling.x + (p.x - dimension.width / 2) / zoom,
				scrolling.y - (p.y - dimension.height / 2) / zoom);
	}

	public void setScreenDensity(float density) {
		screenDensity = density;
	}

	public float getScreenDensity() {
		return screenDensity;
	}

	public void setScreenCategory(int category) {
		screenCategory = category;
	}

	public void setMemoryClass(int memoryClass) {
		this.memoryClass = memoryClass;
	}
}
