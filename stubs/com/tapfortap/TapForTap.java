// Plain stand-in for the TapForTap SDK, which isn't available here: it shows and fetches nothing.
package com.tapfortap;

import android.content.Context;

public class TapForTap {
	/**
	 * Ignores the context and key and does nothing, whereas TapForTap sets up its SDK with them.
	 */
	public static void initialize(Context context, String apiKey) {
	}
}
