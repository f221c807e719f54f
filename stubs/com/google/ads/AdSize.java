// Plain stand-in for the AdMob SDK, which isn't available here: it shows and fetches no ad.
package com.google.ads;

/**
 * A banner's size in dp.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
