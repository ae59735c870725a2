/*
 * Stand-in for the AdMob ad library's AdManager (an ad service is not rebuilt here): it only keeps
 * the ids that the application hands it.
 */
package com.admob.android.ads;

public final class AdManager {
	private static String[] testDevices;
	private static String publisherId;
	private static String interstitialPublisherId;

	private AdManager() {
	}

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}

	public static void setPublisherId(String id) {
		publisherId = id;
	}

	public static void setInterstitialPublisherId(String id) {
		interstitialPublisherId = id;
	}
}
