/*
 * Records microphone audio into timestamp-named .amr files in the voice send directory, reusing a
 * single MediaRecorder. start configures and starts it; stop(isSend) stops and resets it and hands
 * the file, its length in seconds and the send flag to the listener; release frees the recorder
 * for good. The isRecording flag keeps repeated start or stop calls from touching the recorder
 * twice.
 */
package com.calbedor.dealers.im.media;

import android.media.MediaRecorder;
import android.util.Log;

import com.calbedor.dealers.im.Config;

import java.io.File;

public class AudioRecorder {

	private static final String TAG = "AudioRecorder";
	private File audioFile;
	private boolean isSend;
	private File dir;
	private long startTime;
	private long endTime;
	private MediaRecorder recorder;
	private boolean isRecording;
	private OnRecorderListener listener;

	public AudioRecorder(OnRecorderListener listener) {
		this.listener = listener;
		this.dir = Config.getDir(Config.Dir.imVoiceSendDir);
		this.recorder = new MediaRecorder();
	}

	public void start() {
		if (!isRecording) {
			startRecord();
			startTime = System.currentTimeMillis();
			Log.i(TAG, "start");
		}
	}

	public void stop(boolean isSend) {
		this.isSend = isSend;
		if (isRecording) {
			Log.i(TAG, "stop");
			stopRecord();
			isRecording = false;
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void release() {
		recorder.release();
	}

	private void startRecord() {
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			checkDir();
			audioFile = new File(dir, (System.currentTimeMillis()) + ".amr");
			// 设置文件名称
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			isRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
			// back to the initial state, so that the next start can configure it again
			recorder.reset();
		}

	}

	private void checkDir() {
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	private void stopRecord() {
		try {
			recorder.stop();
			endTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			// no valid recording was written (e.g. stopped too soon): the listener drops the file
			isSend = false;
		}

		recorder.reset();
		// The long difference is cast to int before dividing, so 2500 ms gives 2 seconds and
		// anything under 1000 ms gives 0, which the next line raises to 1.
		int len = (int) (endTime - startTime) / 1000;
		if(len == 0){len = 1;}
		// The second argument carries this length in seconds, not a file size.
		listener.onCompled(audioFile, len, isSend);
	}

	public interface OnRecorderListener {
		 void onCompled(File file, long fileSize, boolean isSend);
	}
}
