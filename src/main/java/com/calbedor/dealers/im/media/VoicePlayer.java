/*
 * Plays a voice clip from a URI with one reusable MediaPlayer and mirrors playback on an optional
 * view's frame animation. play prepares asynchronously, and the prepared callback sets isPlaying,
 * starts the animation and starts playback; completion, errors and stop clear the flag and stop
 * the animation. The Listener is told through the completion callback, and release must come last.
 */
package com.calbedor.dealers.im.media;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

public class VoicePlayer {

	private static final String TAG = "VoicePlayer";

	private MediaPlayer mediaPlayer;

	private boolean isPlaying;

	private View view;

	public VoicePlayer(final Listener listener) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				isPlaying = true;
				startAnima();
				mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				log("onCompletion");
				isPlaying = false;
				stopAnima();
				listener.onComplet();

			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				log("onError");
				isPlaying = false;
				stopAnima();
				// Returning false makes MediaPlayer call the completion listener too, so
				// Listener.onComplet also runs after an error.
				return false;
			}
		});

	}

	public void play(String uri) {
		try {
			log("play:" + uri);
			// Reset returns the player to its idle state so a new source can be set even while a
			// clip is playing.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(uri);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAnimaView(View view) {
		this.view = view;
		// Brings a newly attached view's animation in line with the current playback state.
		if (isPlaying) {
			startAnima();
		} else {
			stopAnima();
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void stop() {
		isPlaying = false;
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopAnima();
	}

	public void start() {
		try {
			// In a state where MediaPlayer refuses start, the exception skips the next two lines,
			// so isPlaying keeps its old value.
			mediaPlayer.start();
			isPlaying = true;
			startAnima();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		mediaPlayer.release();
	}

	private void startAnima() {
		if(view != null){
			// The view's background must be an AnimationDrawable or null, or this cast throws.
			AnimationDrawable anim = (AnimationDrawable) view.getBackground();
			if (anim != null && !anim.isRunning()) {
				anim.start();
			}
		}
	}

	private void stopAnima() {
		log("stopAnima");
		if(view != null){
			AnimationDrawable ania = (AnimationDrawable) view.getBackground();
			if (ania != null && ania.isRunning()) {
				ania.stop();
				// Frame 0 is shown again so a stopped animation looks like its idle state.
				ania.selectDrawable(0);
			}
		}
	}

	public interface Listener {
		public void onComplet();
	}

	private void log(String text) {
		Log.i(TAG, text);
	}
}
