/*
 * Shows the login screen and keeps the login button enabled only while the phone number passes
 * NumberCheckUtils and the password has at least six characters. Pressing login tears down
 * MyDadabase, shows a waiting dialog and sends a GET request carrying the phone and a double MD5
 * hash of the password. A success with return code 0 stores the Account with that hash and the
 * login time, adds message templates, starts contact sync, opens MainActivity and finishes this
 * screen. The register and forgot-password buttons open their own screens, and onNewIntent refills
 * the phone from a "DealerPhone" extra.
 */
package com.calbedor.dealers.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.handler.ContactSyncLoadHandler;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.login.entity.AccountJsonParser;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.framework.R;

public class LoginActivity extends BaseActivity {

	private EditText etPhone = null;
	private EditText etPwd = null;
	/**
	 * Request code passed to doGetRequest and matched in onRequestSucceed and onRequestError so
	 * that only the login response is handled there.
	 */
	private final static int Login = 0xEEFF;
	private WaitingDialog mLoadingDialog;
	private Button btnlogin;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		UMHelper.onEvent(this, UMHelper.View_LoginPage);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();

		etPhone = (EditText) findViewById(R.id.etphone);
		etPwd = (EditText) findViewById(R.id.etpwd);
		findViewById(R.id.cbautologin).setOnClickListener(this);
		findViewById(R.id.cbrememberpwd).setOnClickListener(this);
		findViewById(R.id.btnlogin).setOnClickListener(this);
		findViewById(R.id.btnregister).setOnClickListener(this);
		findViewById(R.id.btnforgetpwd).setOnClickListener(this);
		// Starts disabled; setLoginEnable is the only place that turns it back on.
		findViewById(R.id.btnlogin).setEnabled(false);
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		btnlogin = (Button)findViewById(R.id.btnlogin);

		// The null check makes sure the dialog is created only once, even if fillStaticUI runs
		// again.
		if (mLoadingDialog == null) {
			mLoadingDialog = new WaitingDialog(this);
			mLoadingDialog.setMessage("登录中");
		}

		// The stored phone is set before the listener is attached, so this prefill does not run
		// validation; the button stays disabled until a field is edited.
		etPhone.setText(AccountDB.getInstance().getPhone());
		etPhone.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// Once the text has two or more characters, any non-digit marks it red, so "1a"
				// fails here while a lone "a" does not.
				if (s.length() > 1 && !TextUtils.isDigitsOnly(s.toString())) {
					etPhone.setTextColor(Color.RED);
					etPhone.requestFocus();
					toast("请输入正确的手机号");
					setLoginEnable();
				} else {
					// The full number is checked only from 11 characters on; a valid number such
					// as an 11-digit cellphone moves focus to the password field.
					if (s.length() > 10) {
						if (NumberCheckUtils.isCellphoneNoCorrect(s.toString()) && TextUtils.isDigitsOnly(s.toString())) {
							etPhone.setTextColor(getResources().getColor(R.color.textcolor));
							etPwd.requestFocus();
						} else {
							etPhone.setTextColor(Color.RED);
							etPhone.requestFocus();
							toast("请输入正确的手机号");
						}
					} else {
						etPhone.setTextColor(getResources().getColor(R.color.textcolor));
					}
					setLoginEnable();
				}
			}
		});
		etPwd.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				setLoginEnable();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The confirmation dialog opens only for the first event of a press, so holding the key
		// does not stack dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			ConfirmDialog dialog = new ConfirmDialog(this, R.style.confirmDialogStyle);
			dialog.setInfo("温馨提示", "确定要退出吗?");
			dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
				@Override
				public void onOkClick() {
					LoginActivity.this.finish();
					// After the activity finishes, the whole process is ended.
					System.exit(0);
				}

				@Override
				public void onCancelClick() {
				}
			});
			dialog.show();
		}
		// True for every back event, including repeats, so the default back handling never
		// finishes the screen; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored so getIntent returns it; the setText below fires the phone
		// listener, which validates the refilled number.
		setIntent(intent);
		etPhone.setText(getIntent().getStringExtra("DealerPhone"));
		etPhone.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnlogin:
			UMHelper.onEvent(this, UMHelper.Click_LoginPage_Login);
			
			InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The database is destroyed before the request is sent, so this happens whether or not
			// the login later succeeds.
			MyDadabase.destroy();
			mLoadingDialog.show();
			doGetRequest(Login, UrlHelper.makeLoginUrl(etPhone.getText().toString(), MD5.md5(MD5.md5(etPwd.getText().toString()))),
					AccountJsonParser.class);
			break;
		case R.id.btnregister:
			UMHelper.onEvent(this, UMHelper.Click_LoginPage_Reg);
			
			Intent register = new Intent();
			register.setClass(LoginActivity.this, Register4SActivity.class);
			startActivity(register);
			break;
		case R.id.btnforgetpwd:
			UMHelper.onEvent(this, UMHelper.Click_LoginPage_LostPWD);
			
			Intent forget = new Intent();
			forget.setClass(LoginActivity.this, LoginForgetPwdActivity.class);
			startActivity(forget);
			break;
		default:
			break;
		}

	}

	private void startApp() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case Login:
			mLoadingDialog.dismiss();
			if (response.getReturnCode() == 0) {
				Account mAccount = (Account) response.getResult();
				// The hash is recomputed from the field, so only the hashed form is written to
				// AccountDB.
				mAccount.setSpwd(MD5.md5(MD5.md5(etPwd.getText().toString())));
				mAccount.setSloginDate(System.currentTimeMillis());
				AccountDB.getInstance().writeAccount(mAccount);
				MsgAndMemoCache.getInstance(getBaseContext()).addTemplates(mAccount.getMsgMemos());// 模板
				initContact();
				startApp();
				// Finishing removes the login screen, so going back from MainActivity does not
				// return here.
				finish();
			} else {
				// For a non-zero return code, the server's message is shown and the user stays on
				// this screen with the dialog already dismissed.
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
	}

	private void initContact() {
		ContactSyncLoadHandler.getInstance(this).startSync();
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		switch (requestCode) {
		case Login:
			mLoadingDialog.dismiss();
			// Every transport error on login gets the same no-network toast, whatever returnCode
			// holds.
			toastNoneNetwork();
			break;
		default:
			break;
		}
	}

	private void setLoginEnable() {
		// Both conditions are needed; for example, a valid number with "12345" stays disabled, and
		// "123456" enables the button.
		findViewById(R.id.btnlogin).setEnabled(NumberCheckUtils.isCellphoneNoCorrect(etPhone.getEditableText().toString()) && etPwd.length() >= 6);
		// After each edit, if the button is not fully on screen (for example, under the soft
		// keyboard), the scroll view is moved toward its bottom.
		if (isViewCovered(btnlogin)) {
			scrollview.scrollTo(0, scrollview.getHeight());
		}
	}
	
	/**
	 * 判断View是否被遮盖
	 */
	public boolean isViewCovered(View view) {
		// The first test passes only if the view's on-screen rectangle is as large as its measured
		// size; a view measured at 100px tall but showing only 60px counts as covered.
		View currentView = view;
		Rect currentViewRect = new Rect();
		boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);
		boolean totalHeightVisible = (currentViewRect.bottom - currentViewRect.top) >= view.getMeasuredHeight();
		boolean totalWidthVisible = (currentViewRect.right - currentViewRect.left) >= view.getMeasuredWidth();
		boolean totalViewVisible = partVisible && totalHeightVisible && totalWidthVisible;
		if (!totalViewVisible)
			return true;
		// Walks up through each ancestor until a parent is not a ViewGroup, failing on any
		// ancestor that is not VISIBLE.
		while (currentView.getParent() instanceof ViewGroup) {
			ViewGroup currentParent = (ViewGroup) currentView.getParent();
			if (currentParent.getVisibility() != View.VISIBLE)
				return true;
			int start = indexOfViewInParent(currentView, currentParent);
			// Only siblings after the current child are checked, since children with higher
			// indexes are drawn on top.
			for (int i = start + 1; i < currentParent.getChildCount(); i++) {
				Rect viewRect = new Rect();
				// The original view's rectangle is compared at every level, not the current
				// ancestor's.
				view.getGlobalVisibleRect(viewRect);
				View otherView = currentParent.getChildAt(i);
				Rect otherViewRect = new Rect();
				otherView.getGlobalVisibleRect(otherViewRect);
				if (Rect.intersects(viewRect, otherViewRect))
					return true;
			}
			currentView = currentParent;
		}
		return false;
	}

	private int indexOfViewInParent(View view, ViewGroup parent) {
		int index;
		// If the view is not found, the result equals the child count, so the sibling loop above
		// checks nothing.
		for (index = 0; index < parent.getChildCount(); index++) {
			if (parent.getChildAt(index) == view)
				break;
		}
		return index;
	}
}
