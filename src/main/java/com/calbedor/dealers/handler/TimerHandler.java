/*
 * Keeps triggering the three background upload handlers while any of their queues holds rows,
 * waiting longer between runs. start runs them at once and arms a re-check after 60 seconds; each
 * re-check runs them again and doubles the delay (60 s, 120 s, 240 s), or calls stop once all
 * three queues are empty.
 */
package com.calbedor.dealers.handler;

import android.os.Handler;

import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.db.ImportantBackDb;
import com.calbedor.dealers.db.IntentionBackDb;

/**
 * 后台任务定时器
 *
 */
public class TimerHandler {
	private static TimerHandler sInstance;

	private long mDelay = 0;
	private Runnable mHandlerTask = new Runnable() {
		public void run() {
			if (ContactBackDb.getInstance().getCount() != 0
					|| ImportantBackDb.getInstance().getCount() != 0
					|| IntentionBackDb.getInstance().getCount() != 0) {
				doTask();
				mDelay *= 2;
				mHandler.postDelayed(mHandlerTask, mDelay);
			} else {
				stop();
			}
		}
	};

	private Handler mHandler = new Handler();

	private TimerHandler() {
	}

	public static TimerHandler getInstance() {
		if (sInstance == null) {
			sInstance = new TimerHandler();
		}
		return sInstance;
	}

	public void start() {
		if (ContactBackDb.getInstance().getCount() != 0
				|| ImportantBackDb.getInstance().getCount() != 0
				|| IntentionBackDb.getInstance().getCount() != 0) {
			doTask();

			// A non-zero mDelay means a re-check is already posted, so only the delay is reset to
			// 60 s; that check still fires at its old time and then waits 120 s.
			if (mDelay == 0) {
				mDelay = 1000 * 60;
				mHandler.postDelayed(mHandlerTask, mDelay);
			} else {
				mDelay = 1000 * 60;
			}
		}
	}

	public void stop() {
		mHandler.removeCallbacks(mHandlerTask);
		mDelay = 0;
	}

	private void doTask() {
		ContactBackHandler.getInstance().begin();
		IntentionBackHandler.getInstance().begin();
		ImportantBackHandler.getInstance().begin();
	}
}
