// Plain stand-in for the TapForTap SDK, which isn't available here: it shows and fetches nothing.
package com.tapfortap;

/**
 * Only its listener is used (AdTestView).
 */
public class AdView {
	public interface AdViewListener {
		public void onReceiveAd();
	}
}
