// Plain stand-in for the AdMob SDK, which isn't available here: it shows and fetches no ad.
package com.google.ads;

/**
 * A banner's size; the game sets the banner's size itself.
 */
public class AdSize {
	/**
	 * This BANNER has no dimensions, unlike AdMob's, which is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}
