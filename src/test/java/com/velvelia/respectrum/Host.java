package com.velvelia.respectrum;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that Robolectric leaves to a test: media info for the app's raw sounds, which a
 * device reads from the files themselves.
 */
final class Host {
	private Host() {
	}

	static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}
}
