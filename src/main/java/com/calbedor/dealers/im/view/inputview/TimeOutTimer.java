/*
 * Counts down to a timeout. reset arms a delayed OUT message plus a java.util.Timer that, from ten
 * seconds before the deadline, posts NOTICE once a second. The constructor's Handler receives both
 * messages, so callbacks run on the creating thread, which needs a Looper. noticeTimes is the
 * countdown shared between reset and NOTICE handling.
 */
package com.calbedor.dealers.im.view.inputview;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 一个简单的倒计时器，可通知剩余时间，以及进行超时回调。
 * 
 */
public class TimeOutTimer {

	private static final int OUT = 0;

	private static final int NOTICE = 1;

	private int noticeTimes = 10;
	private Handler handler;
	private Timer noticeTimer;

	public TimeOutTimer(final Callback callback) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case OUT:
					cancleNoticeTimer();
					callback.onTimeOut();
					break;
				case NOTICE:
					callback.notice(noticeTimes);
					noticeTimes--;
					if (noticeTimes < 0) {
						cancleNoticeTimer();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 重设超时时间
	 * 
	 * @param time
	 */
	public synchronized void reset(int time) {
		noticeTimes = 10;
		stop();

		handler.sendEmptyMessageDelayed(OUT, time);
		// Example: reset(30000) sends notices 10 down to 0, one per second from 20 s, with OUT due
		// at 30 s. A time below 10000 gives a negative delay, which Timer.schedule rejects.
		createNoticeTimer(time - noticeTimes * 1000);
	}

	private void createNoticeTimer(int time) {
		cancleNoticeTimer();
		noticeTimer = new Timer();
		noticeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(NOTICE);
			}
		}, time, 1000);
	}

	private void cancleNoticeTimer() {
		if (noticeTimer != null) {
			noticeTimer.cancel();
			noticeTimer.purge();
			noticeTimer = null;
		}
	}

	/**
	 * 停止计时
	 */
	public void stop() {
		cancleNoticeTimer();
		handler.removeMessages(OUT);
		handler.removeMessages(NOTICE);
	}

	public static interface Callback {
		/**
		 * 超时回调
		 */
		public void onTimeOut();

		/**
		 * 剩余时间通知 单位:S 秒
		 * 
		 * @param time
		 */
		public void notice(int time);
	}

}
