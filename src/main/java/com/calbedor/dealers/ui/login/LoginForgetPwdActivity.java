/*
 * Lets a user ask for a verification code for a phone number and submit it to reset the password.
 * Entering a valid number of 11 or more characters, or pressing the resend button, sends a
 * CheckMobile request and starts a 60-second countdown on that button, driven by a Handler
 * reposting TimerTask once a second. Submit is enabled only while the phone is valid and the code
 * has at least four characters, and it sends a GetPwd request. A successful GetPwd opens
 * LoginActivity with the phone in a "DealerPhone" extra. The countdown is stopped on CheckMobile
 * failure, on a network error for that request, and in onDestroy.
 */
package com.calbedor.dealers.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.framework.R;

public class LoginForgetPwdActivity extends BaseActivity {

	private EditText etPhone = null;
	private EditText etIdcode = null;
	private TextView btnRegetCode = null;

	/**
	 * Request codes that route the two kinds of responses in the callbacks below.
	 */
	private static final int CheckMobile = 0xEEEE;
	private static final int GetPwd = 0xFEEE;
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the resend countdown; TimerTask decrements it.
	 */
	private int waittime = 0;

	private void startTimer() {
		waittime = 60;
		// Pending runs are removed first, so a second start does not leave two chains ticking at
		// double speed.
		mHandler.removeCallbacks(TimerTask);
		mHandler.post(TimerTask);
	}

	private void stopTimer() {
		btnRegetCode.setTextColor(getResources().getColor(R.color.blue_txt));
		btnRegetCode.setEnabled(true);
		btnRegetCode.setText("获取验证码");
		mHandler.removeCallbacks(TimerTask);
	}

	private Runnable TimerTask = new Runnable() {
		@Override
		public void run() {
			// Each run decrements and reposts after 1000 ms. Starting at 60, the button shows 59
			// at once and 0 after about 59 seconds, and the next run restores it.
			if (waittime > 0) {
				waittime--;
				btnRegetCode.setTextColor(getResources().getColor(R.color.grey_txt));
				btnRegetCode.setEnabled(false);
				btnRegetCode.setText("重新获取(" + waittime + ")");
				mHandler.postDelayed(this, 1000);
			} else {
				waittime = 0;
				stopTimer();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forgetpwd_activity);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();

		etPhone = (EditText) findViewById(R.id.etphone);
		etIdcode = (EditText) findViewById(R.id.etidcode);
		btnRegetCode = (TextView) findViewById(R.id.btnregetcode);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btnregetcode).setOnClickListener(this);
		findViewById(R.id.btnsubmit).setOnClickListener(this);
		// Submit starts disabled; enableSubmit is the only place that turns it back on.
		findViewById(R.id.btnsubmit).setEnabled(false);

		etPhone.setText(AccountDB.getInstance().getPhone());
		// Puts the cursor after the prefilled number.
		etPhone.setSelection(etPhone.getEditableText().length());
		// If the prefilled number is valid, stopTimer puts the resend button in its active state.
		// The listener is attached afterwards, so no code request is sent for the prefill.
		if (NumberCheckUtils.isCellphoneNoCorrect(etPhone.getEditableText().toString()) && TextUtils.isDigitsOnly(etPhone.getEditableText().toString())) {
			stopTimer();
		}
		etPhone.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 1 && !TextUtils.isDigitsOnly(s.toString())) {
					etPhone.setTextColor(Color.RED);
					etPhone.requestFocus();
					toast("请输入正确的手机号");
					enableSubmit();
				} else {
					// From 11 characters on, a valid number immediately requests a code and starts
					// the countdown without a button press.
					if (s.length() > 10) {
						if (NumberCheckUtils.isCellphoneNoCorrect(s.toString()) && TextUtils.isDigitsOnly(s.toString())) {
							etPhone.setTextColor(getResources().getColor(R.color.textcolor));
							doGetRequest(CheckMobile, UrlHelper.makeCheckMobileUrl(s.toString()), NoResultParser.class);
							startTimer();
						} else {
							etPhone.setTextColor(Color.RED);
							etPhone.requestFocus();
							toast("请输入正确的手机号");
						}
					} else {
						etPhone.setTextColor(getResources().getColor(R.color.textcolor));
					}
					enableSubmit();
				}
			}
		});
		etIdcode.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				enableSubmit();
			}
		});
	}

	private void enableSubmit() {
		// Both conditions are required; for example, a valid phone with a three-character code
		// keeps Submit disabled.
		if (NumberCheckUtils.isCellphoneNoCorrect(etPhone.getText().toString()) && etIdcode.length() >= 4) {
			findViewById(R.id.btnsubmit).setEnabled(true);
		} else {
			findViewById(R.id.btnsubmit).setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			this.finish();
			break;
		case R.id.btnregetcode:
			doGetRequest(CheckMobile, UrlHelper.makeCheckMobileUrl(etPhone.getText().toString()), NoResultParser.class);
			startTimer();
			break;
		case R.id.btnsubmit:
			doGetRequest(GetPwd, UrlHelper.makeGetPwdUrl(etPhone.getText().toString(), etIdcode.getText().toString()), NoResultParser.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case CheckMobile:
			// If the server rejects the number, the countdown is cancelled so the user can try
			// again at once.
			if (response.getReturnCode() != 0) {
				toast(response.getMessage());
				stopTimer();
			} else {
				// Any "+86" is removed from the shown number, and the resend button is kept
				// disabled while the countdown runs.
				toast("验证码已经发送给（+86）" + etPhone.getEditableText().toString().replace("+86", "") + "，请注意查收！");
				findViewById(R.id.btnregetcode).setEnabled(false);
			}
			break;
		case GetPwd:
			if (response.getReturnCode() != 0) {
				toast(response.getMessage());
			} else {
				Intent intent = new Intent();
				intent.setClass(LoginForgetPwdActivity.this, LoginActivity.class);
				// LoginActivity reads this extra in onNewIntent to refill its phone field.
				intent.putExtra("DealerPhone", etPhone.getText().toString());
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending TimerTask posts so none run after the activity is destroyed.
		stopTimer();
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		switch (requestCode) {
		case CheckMobile:
			// A failed code request ends the countdown so the user can resend.
			stopTimer();
			toastNoneNetwork();
			break;
		case GetPwd:
			toastNoneNetwork();
			break;
		default:
			break;
		}
	}

}
