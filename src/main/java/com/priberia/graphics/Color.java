/*
 * Holds a colour as public int channels, with shared constants, scaling and distance helpers, and
 * value equality over all four channels.
 */
package com.priberia.graphics;

/**
 * An ARGB colour, channels 0..255. The four-int constructor takes alpha first.
 */
public class Color {
	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color RED = new Color(255, 0, 0);
	public static final Color GREEN = new Color(0, 255, 0);
	public static final Color BLUE = new Color(0, 0, 255);
	public static final Color YELLOW = new Color(255, 255, 0);
	public static final Color ORANGE = new Color(255, 165, 0);
	public static final Color PINK = new Color(255, 175, 175);
	public static final Color LIGHT_GRAY = new Color(192, 192, 192);
	public static final Color DARK_GRAY = new Color(64, 64, 64);
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	public int r, g, b, a;

	/**
	 * Opaque.
	 */
	public Color(int r, int g, int b) {
		this(255, r, g, b);
	}

	/**
	 * Alpha first.
	 */
	public Color(int a, int r, int g, int b) {
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public Color(Color c) {
		this(c.a, c.r, c.g, c.b);
	}

	/**
	 * Each channel times f, kept in 0..255: below 1 darker, above 1 lighter. Alpha is kept.
	 */
	public Color getScaled(double f) {
		// Dark gray times 1.5 gives 96 per channel, and 200 times 1.5 is clamped to 255.
		return new Color(a, clamp(r * f), clamp(g * f), clamp(b * f));
	}

	private static int clamp(double v) {
		return (int) Math.max(0, Math.min(255, v));
	}

	/**
	 * Euclidean distance in RGB; alpha is ignored.
	 */
	public double getDistanceTo(Color c) {
		int dr = r - c.r, dg = g - c.g, db = b - c.b;
		// Black to white is √(3 × 255²) ≈ 441.7.
		return Math.sqrt(dr * dr + dg * dg + db * db);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Color))
			return false;
		Color c = (Color) o;
		return r == c.r && g == c.g && b == c.b && a == c.a;
	}

	@Override
	public int hashCode() {
		// Packs the channels like an ARGB int, so colours that are equal by equals always hash the
		// same.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
