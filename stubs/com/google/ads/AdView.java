// Plain stand-in for the AdMob SDK, which isn't available here: it shows and fetches no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * A grey strip where the banner sits; loadAd and destroy do nothing.
 */
public class AdView extends View {
	private AdSize size;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the banner's size in dp, unless the layout fixes it
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density + 0.5), widthMeasureSpec),
				resolveSize((int) (size.height * density + 0.5), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
