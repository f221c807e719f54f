/*
 * Builds an AdTestView on the Robolectric application, counts listener calls in a one-element
 * array the lambda can change, and expects exactly one call after loadAds.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AdTestView reports an ad received as soon as ads are loaded. */
@RunWith(RobolectricTestRunner.class)
public class AdTestViewTest {
	@Test
	public void loadAdsReportsAnAdReceived() {
		AdTestView view = new AdTestView(RuntimeEnvironment.getApplication());
		int[] received = { 0 };
		view.setListener(() -> received[0]++);
		view.loadAds();
		assertEquals(1, received[0]);
	}
}
