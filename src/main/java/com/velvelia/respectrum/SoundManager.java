/*
 * Wraps a SoundPool of up to eight streams on the music audio stream behind a single on/off flag,
 * and keeps the ids of looped streams so that pauseAll, resumeAll and release can act on them
 * together. setEnabled only stores the flag, so callers must pause or resume running loops
 * themselves.
 */
package com.velvelia.respectrum;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

public final class SoundManager {

	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_NORMAL = 1;
	public static final int PRIORITY_HIGH = 2;
	public static final int PRIORITY_MUSIC = 3;

	private static final int MAX_STREAMS = 8;

	/**
	 * Only looped streams are tracked; one-shot streams from play are not.
	 */
	private final ArrayList<Integer> loopedStreams = new ArrayList<Integer>(10);

	/**
	 * False until setEnabled is called, so nothing is audible before then.
	 */
	private boolean isEnabled;

	private final Context context;
	private final SoundPool soundPool;

	public SoundManager(Context context) {
		this.context = context;
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0); // srcQuality deprecated and ignored
	}

	public int load(int resId) {
		return soundPool.load(context, resId, 1);
	}

	public int play(int soundId, float volume, int priority) {
		// When disabled this returns 0, the same value SoundPool gives when it cannot play.
		return (isEnabled ? soundPool.play(soundId, volume, volume, priority, 0, 1) : 0);
	}

	public int playLooped(int soundId, float volume, int priority) {
		// A loop count of -1 repeats until stopped. The stream starts even when sound is disabled
		// and is paused at once, so resumeAll can bring it back after sound is enabled.
		int streamId = soundPool.play(soundId, volume, volume, priority, -1, 1);
		loopedStreams.add(streamId);
		if (!isEnabled) {
			pause(streamId);
		}
		return streamId;
	}

	public void pause(int streamId) {
		soundPool.pause(streamId);
	}

	public void resume(int streamId) {
		if (isEnabled) {
			soundPool.resume(streamId);
		}
	}

	public void stop(int streamId) {
		// The cast makes remove match by value rather than by index.
		loopedStreams.remove((Integer) streamId);
		soundPool.stop(streamId);
	}

	public void setVolume(int streamId, float volume) {
		soundPool.setVolume(streamId, volume, volume);
	}

	public void pauseAll() {
		for (int streamId : loopedStreams) {
			pause(streamId);
		}
	}

	public void resumeAll() {
		for (int streamId : loopedStreams) {
			resume(streamId);
		}
	}

	public void release() {
		for (int streamId : loopedStreams) {
			soundPool.stop(streamId);
		}
		loopedStreams.clear();
		soundPool.release();
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}


}
