/*
 * Loads one raw sound into a one-stream SoundPool when built, plays it on demand, and frees the
 * pool on release.
 */
package com.calbedor.dealers.im.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calbedor.framework.R;

/**
 * The short sound played when a message is sent.
 */
public class ImSoundPool {

	private SoundPool soundPool;
	private int soundId;

	@SuppressWarnings("deprecation")
	public ImSoundPool(Context context) {
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(context, R.raw.im_voice, 1);
	}

	public void play() {
		// Plays at full left and right volume, priority 0, no loop, normal rate; load is
		// asynchronous, so an immediate play may be silent.
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	public void release() {
		soundPool.release();
	}

}
