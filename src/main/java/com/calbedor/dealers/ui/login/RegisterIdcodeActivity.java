/*
 * Second registration step: it sends a verification code to the phone number passed from the
 * previous screen, runs a countdown on the resend button, and submits the registration once a
 * four-character code is typed. onCreate reads the name, phone, password digest and dealer ID from
 * the intent, requests the first code and starts the countdown. The resend button repeats both
 * steps. TimerTask and stopTimer share waittime and the resend label. Request callbacks are told
 * apart by the Register and GetIdcode codes: a failed code request ends the countdown early, and a
 * successful registration opens LoginActivity with the phone number.
 */
package com.calbedor.dealers.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.framework.R;

public class RegisterIdcodeActivity extends BaseActivity {

	private EditText etIdcode = null;
	private TextView etRegetIdcode = null;
	private TextView tvidcodephone = null;
	private String name = "";
	private String phone = "";
	/**
	 * Already a double MD5 digest from RegisterInfoActivity; it is sent unchanged in the register
	 * request.
	 */
	private String pwd = "";
	/**
	 * Forwarded unchanged into the register parameters; it is 0 when the extra is absent.
	 */
	private int dealerID = 0;

	@Override
	protected void onResume() {
		super.onResume();
		UMHelper.onEvent(this, UMHelper.View_RegPage_Step3);
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so posted
	 * TimerTask runs may update views directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds left before a resend is allowed; only TimerTask decrements it.
	 */
	private int waittime = 0;

	/**
	 * The first tick is posted with no delay, so the label shows 59 at once rather than 60.
	 */
	private void startTimer() {
		waittime = 60;
		mHandler.post(TimerTask);
	}

	/**
	 * Restores the resend button and cancels any pending tick. It runs when the count reaches
	 * zero, when a code request fails, and in onDestroy so that no tick touches views after the
	 * activity is gone.
	 */
	private void stopTimer() {
		etRegetIdcode.setTextColor(getResources().getColor(R.color.baseblue));
		etRegetIdcode.setEnabled(true);
		etRegetIdcode.setText("获取验证码");
		mHandler.removeCallbacks(TimerTask);
	}

	// Counts down once per second while the resend button is disabled
	private Runnable TimerTask = new Runnable() {
		// Trace from 60: each run decrements first and then shows the new value, so the label goes
		// from 59 down to 0. The run one second after 0 is shown calls stopTimer, which re-enables
		// the button about 60 seconds after startTimer.
		public void run() {
			if (waittime > 0) {
				waittime--;
				etRegetIdcode.setTextColor(getResources().getColor(R.color.hintcolor));
				etRegetIdcode.setEnabled(false);
				etRegetIdcode.setText("重新获取(" + waittime + ")");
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
		Intent data = getIntent();
		if (data != null) {
			name = data.getStringExtra("DealerName");
			phone = data.getStringExtra("DealerPhone");
			pwd = data.getStringExtra("DealerPwd");
			dealerID = data.getIntExtra("DealerID", 0);
		}
		setContentView(R.layout.register_idcode_activity);
		// The code is requested as soon as the screen opens, with no user action. phone must
		// already be read from the intent because the URL is built from it.
		doGetRequest(GetIdcode, UrlHelper.makeGetIdcodeUrl(phone), NoResultParser.class);
		startTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		etIdcode = (EditText) findViewById(R.id.etidcode);
		tvidcodephone = (TextView) findViewById(R.id.tvidcodephone);
		etRegetIdcode = (TextView) findViewById(R.id.btnregetcode);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btnregetcode).setOnClickListener(this);
		findViewById(R.id.btnregister).setOnClickListener(this);
		findViewById(R.id.btnregister).setEnabled(false);
		((TextView) findViewById(R.id.btnregister)).setTextColor(getResources().getColor(R.color.grey_txt));
		// Any +86 already in the stored number is stripped so the fixed (+86) prefix is not
		// printed twice.
		tvidcodephone.setText("验证码已经发送到:(+86)" + phone.replace("+86", ""));
		etIdcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only exactly four characters enable register; for example, 3 or 5 characters
				// leave it disabled and grey.
				if (s.length() == 4) {
					findViewById(R.id.btnregister).setEnabled(true);
					((TextView) findViewById(R.id.btnregister)).setTextColor(getResources()
							.getColor(R.color.blue_txt));
				} else {
					findViewById(R.id.btnregister).setEnabled(false);
					((TextView) findViewById(R.id.btnregister)).setTextColor(getResources().getColor(
							R.color.grey_txt));
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnback:
				finish();
				break;
			case R.id.btnregetcode:
				UMHelper.onEvent(this, UMHelper.Click_ResendAuthCode);
				doGetRequest(GetIdcode, UrlHelper.makeGetIdcodeUrl(phone), NoResultParser.class);
				startTimer();
				break;
			case R.id.btnregister:
				UMHelper.onEvent(this, UMHelper.Click_RegDone);
				// The typed code is read at click time and sent together with the registration
				// fields received in onCreate.
				doPostRequest(Register, UrlHelper.makeRegisterUrl(), PostParamsHelper.makeRegisterParam(phone,
						dealerID,
						name, pwd, etIdcode.getEditableText().toString()), NoResultParser.class);
				break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] attach) {
		switch (requestCode) {
			case Register:
				// Success needs both return code 0 and a server message that exactly equals the
				// fixed success text. Any other message is treated as a failure and shown as a
				// toast.
				if (response.getReturnCode() == 0) {
					if (response.getMessage().equals("注册成功")) {
						UMHelper.onEvent(this, UMHelper.Event_RegSucess);
						Intent itRegister = new Intent();
						itRegister.setClass(this, LoginActivity.class);
						itRegister.putExtra("DealerPhone", phone);
						// The phone number is passed on for the login screen. This activity is not
						// finished, so it stays on the back stack.
						startActivity(itRegister);
					} else {
						UMHelper.onEvent(this, UMHelper.Event_RegFail);
						toast(response.getMessage());
					}
				} else {
					UMHelper.onEvent(this, UMHelper.Event_RegFail);
					toast(response.getMessage());
				}
				break;
			case GetIdcode:
				if (response.getReturnCode() == 0) {
					// On success the countdown keeps running. Only a nonzero return code or a
					// request error ends it early, so the user can ask again.
					findViewById(R.id.btnregetcode).setEnabled(false);
					((TextView) findViewById(R.id.btnregetcode)).setTextColor(getResources().getColor(
							R.color.grey_txt));
				} else {
					toast(response.getMessage());
					stopTimer();
				}
				break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String errorInfo, Object[] attach) {
		switch (requestCode) {
			case Register:
				UMHelper.onEvent(this, UMHelper.Event_RegFail);
				toastNoneNetwork();
				break;
			case GetIdcode:
				stopTimer();
				toast("验证码获取错误，请重新获取");
				break;
		}
	}

	/**
	 * Request codes given to doGetRequest and doPostRequest and matched in both callbacks; the two
	 * values must stay distinct.
	 */
	private static final int Register = 65533;
	private static final int GetIdcode = 65534;
}
