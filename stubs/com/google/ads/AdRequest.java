// Plain stand-in for the AdMob SDK, which isn't available here: it shows and fetches no ad.
package com.google.ads;

/**
 * What an ad would be asked with; nothing reads it.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum Gender {
		MALE, FEMALE
	}

	/**
	 * Ignores the device id and returns this, whereas AdMob's method records it as a test device.
	 */
	public AdRequest addTestDevice(String device) {
		return this;
	}

	public AdRequest setGender(Gender gender) {
		return this;
	}
}
