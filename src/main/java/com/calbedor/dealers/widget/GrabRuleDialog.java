/*
 * Modal rules dialog whose OK button stays disabled during a countdown that starts on every
 * show(). A main-thread Handler reruns TimerTask once a second, updating the label until waittime
 * reaches zero, then stopTimer re-enables the button; the dialog is not cancelable, so that button
 * is the only way to close it.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbedor.framework.R;

public class GrabRuleDialog extends Dialog {

	/**
	 * Created on the constructing thread, so the countdown runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	private int waittime = 0;
	private TextView btnok;
	private Context mContext;

	public GrabRuleDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext = context;
		init();
	}

	public GrabRuleDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public GrabRuleDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		init();
	}

	// 每秒倒计时一次，结束前确认按钮不可点击
	private Runnable TimerTask = new Runnable() {

		// From waittime 10 the label shows 10 down to 1, one second apart; the run that finds 0
		// re-enables the button, so it stays locked for about ten seconds.
		public void run() {
			if (waittime > 0) {
				btnok.setEnabled(false);
				btnok.setText("请认真阅读(剩余  " + waittime + "s )");
				waittime--;
				mHandler.postDelayed(this, 1000);
			} else {
				waittime = 0;
				stopTimer();
			}
		}
	};

	private void startTimer() {
		waittime = 10;
		// Runs the first tick at once, so the button is disabled as soon as the dialog appears.
		mHandler.post(TimerTask);
	}

	private void stopTimer() {
		btnok.setTextColor(mContext.getResources().getColor(R.color.white_txt));
		btnok.setEnabled(true);
		btnok.setText("我知道了");
		// Drops any tick still queued so the countdown cannot start again.
		mHandler.removeCallbacks(TimerTask);
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_grabruletip_dialog, null);
		btnok = (TextView) view.findViewById(R.id.btnok);
		btnok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GrabRuleDialog.this.dismiss();
			}
		});
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Back and outside touches do not close the dialog; only btnok does.
		this.setCancelable(false);
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = this.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		// Sets the width to 80% of the display width; this is done after super.show() so it
		// applies to the window just shown.
		int width = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		lp.width = width;

		this.getWindow().setAttributes(lp);
		startTimer();
	}
}
