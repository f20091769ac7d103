/*
 * Password change screen: OK is enabled only when both passwords have at least six characters and
 * the confirmation has the new password's length. A click checks for empty fields and a mismatch,
 * hides the keyboard, shows a waiting dialog, and sends a GET with the user ID and double-MD5
 * hashes of the old and new passwords. Return code 0 broadcasts a logout and closes the screen;
 * any request error shows the no-network toast. While typing, isViewCovered decides whether the
 * scroll view must move to keep OK in sight.
 */
package com.calbedor.dealers.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.framework.R;

public class ChangePwdActivity extends BaseActivity {
	
	private final static int CHANGE_PWD = 1000;
	
	private View btback;
	private EditText etoldpwd;
	private EditText etnewpwd;
	private EditText etnewpwdagain;
	private TextView tvok;
	private ScrollView scrollview;
	
	private WaitingDialog loadingDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_changepwd_activity);
	}
	
	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		btback = findViewById(R.id.btnback);
		btback.setOnClickListener(this);
		etoldpwd = (EditText) findViewById(R.id.etoldpwd);
		etnewpwd = (EditText) findViewById(R.id.etnewpwd);
		etnewpwdagain = (EditText) findViewById(R.id.etnewpwdagain);
		tvok = (TextView) findViewById(R.id.tvok);
		tvok.setOnClickListener(this);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		
		loadingDialog = new WaitingDialog(this);
		// Starts disabled until a text watcher finds the fields long enough.
		tvok.setEnabled(false);
		etoldpwd.addTextChangedListener(new TextChangedListener() {
			
			@Override
			public void afterTextChanged(Editable s) {
				setOKenable();
			}
		});
		etnewpwd.addTextChangedListener(new TextChangedListener() {
			
			@Override
			public void afterTextChanged(Editable s) {
				setOKenable();
			}
		});
		etnewpwdagain.addTextChangedListener(new TextChangedListener() {
			
			@Override
			public void afterTextChanged(Editable s) {
				setOKenable();
			}
		});
	}
	
	private void setOKenable(){
		// Only the confirmation's length is compared here, so old "abcdef", new "123456", confirm
		// "654321" enables OK; the content is compared on click.
		if(etoldpwd.length() >= 6 && etnewpwd.length() >= 6 && etnewpwdagain.length() == etnewpwd.length()){
			tvok.setEnabled(true);
		}else{
			tvok.setEnabled(false);
		}
		if (isViewCovered(tvok)) {
			// ScrollView clamps scrollTo to its content, so passing its own height scrolls as far
			// down as possible.
			scrollview.scrollTo(0, scrollview.getHeight());
		}
	}
	
	@Override
	public void onClick(View v) {
		 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch(v.getId()){
		case R.id.btnback:
			imm.hideSoftInputFromWindow(etoldpwd.getWindowToken(), 0);
			finish();
			break;
		case R.id.tvok:
			// Checks run in order and stop at the first failure, so only one toast is shown.
			if(etoldpwd.getText().toString().equals("")){
				toast("请输入原始密码");
				return;
			}
			if(etnewpwd.getText().toString().equals("")){
				toast("请输入新密码");
				return;
			}
			if(!etnewpwd.getText().toString().equals(etnewpwdagain.getText().toString())){
				toast("两次新密码输入不一致，请重试.");
				return;
			}
			imm.hideSoftInputFromWindow(etoldpwd.getWindowToken(), 0);
			loadingDialog.show();
			// Each password is hashed twice with MD5 before it goes into the URL; the
			// NoResultParser reply carries only a code and a message.
			doGetRequest(CHANGE_PWD, UrlHelper.makeChangePwdUrl(AccountDB.getInstance().getUserID(), MD5.md5(MD5.md5(etoldpwd.getText().toString())), MD5.md5(MD5.md5(etnewpwd.getText().toString()))), NoResultParser.class);
			break;
		}
	}
	
	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		loadingDialog.dismiss();
		switch(requestCode){
		case CHANGE_PWD:
			// A reply with a non-zero code shows the server's message and leaves the screen open
			// for another try.
			if(response.getReturnCode() != 0){
				toast(response.getMessage());
				return;
			}
			toast("密码修改成功，请用新密码登录！");
			Intent intent = new Intent();
	        // Receivers of this action handle the logout that the success message tells the user
	        // to expect.
	        intent.setAction("com.calbedor.dealer.Logout");
	        sendBroadcast(intent);
			finish();
			break;
		}
	}
	
	@Override
	protected void onRequestError(int requestCode, int errorCode,
			String errorMsg, Object[] objs) {
		loadingDialog.dismiss();
		// The same no-network toast is shown whatever errorCode and errorMsg hold.
		toastNoneNetwork();
	}
	
	/**
	 * 判断view是否有被盖住
	 * @return true：view被盖住 false：view没有被盖住
	 */
	public boolean isViewCovered(View view) {
		View currentView = view;

		Rect currentViewRect = new Rect();
		// If the view's on-screen rectangle is smaller than its measured size in either direction,
		// part of it is clipped, and it counts as covered.
		boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);
		boolean totalHeightVisible = (currentViewRect.bottom - currentViewRect.top) >= view
				.getMeasuredHeight();
		boolean totalWidthVisible = (currentViewRect.right - currentViewRect.left) >= view
				.getMeasuredWidth();
		boolean totalViewVisible = partVisible && totalHeightVisible
				&& totalWidthVisible;

		if (!totalViewVisible)
			return true;

		// Walks up the parents until one is not a ViewGroup, checking each level for a hidden
		// parent or an overlapping sibling.
		while (true) {
			if (currentView.getParent() instanceof ViewGroup) {
				ViewGroup currentParent = (ViewGroup) currentView.getParent();
				if (currentParent.getVisibility() != View.VISIBLE) {
					return true;
				}

				// Only siblings after this one are checked, since in the default drawing order
				// they are drawn on top of it.
				int start = indexOfViewInParent(currentView, currentParent);
				for (int i = start + 1; i < currentParent.getChildCount(); i++) {
					Rect viewRect = new Rect();
					view.getGlobalVisibleRect(viewRect);
					View otherView = currentParent.getChildAt(i);
					Rect otherViewRect = new Rect();
					otherView.getGlobalVisibleRect(otherViewRect);
					// Any overlap with such a sibling's visible rectangle, even one pixel, counts
					// as covered.
					if (Rect.intersects(viewRect, otherViewRect)) {
						return true;
					}
				}
				currentView = currentParent;
			} else {
				break;
			}
		}
		return false;
	}

	private int indexOfViewInParent(View view, ViewGroup parent) {
		int index = 0;
		for (index = 0; index < parent.getChildCount(); index++) {
			if (parent.getChildAt(index) == view)
				break;
		}
		// If the view is not found, the child count is returned, so the caller's sibling loop
		// checks nothing.
		return index;
	}
}
