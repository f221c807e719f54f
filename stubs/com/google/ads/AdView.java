// Plain stand-in for the AdMob SDK, which isn't available here: it shows and fetches no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * A grey strip where the banner sits; loadAd and destroy do nothing.
 */
public class AdView extends View {
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		setBackgroundColor(Color.GRAY);
	}

	/**
	 * This body is empty, so no ad is requested, shown or reported; AdMob's loadAd fetches a
	 * banner over the network.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
