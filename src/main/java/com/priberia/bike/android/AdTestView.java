/*
 * A View that answers the ad listener calls itself: loadAds reports a received ad at once,
 * stopLoadingAds does nothing, and every touch is consumed, with presses only printed.
 */
package com.priberia.bike.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tapfortap.AdView;

public class AdTestView extends View {

	private AdView.AdViewListener listener;

	public AdTestView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public AdTestView(Context context) {
		super(context);
		setBackgroundColor(Color.GREEN);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			System.out.println("Ad pressed!");
		}
		return true;
	}

	public void setListener(AdView.AdViewListener listener) {
		this.listener = listener;
	}

	/**
	 * setListener must be called first, as the listener is used here without a null check.
	 */
	public void loadAds() {
		listener.onReceiveAd();
	}

	public void stopLoadingAds() {
	}
}
