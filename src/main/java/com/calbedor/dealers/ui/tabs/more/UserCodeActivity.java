/*
 * Lets the user send a customer code to the server, either typed into an input dialog or read by
 * ScannerActivity, and look a code up by phone number, both through GET requests. fillStaticUI
 * builds both dialogs with checks that set an error while the user types, plus a final check on
 * confirm. A confirmed dialog request shows the loading view, and both request callbacks hide it
 * and toast the message.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.InputDialog;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.framework.R;
import com.scan.activity.ScannerActivity;

/******************************************************************************
 * 客户二维码管理主页
 *
 ******************************************************************************/
public class UserCodeActivity extends BaseActivity {
	/**
	 * ScanQR identifies the scanner result in onActivityResult, while Upload and Query are the
	 * codes given to doGetRequest.
	 */
	private static final int ScanQR = 0xABCD;
	private static final int Upload = 0xCDEF;
	private static final int Query = 0xADEF;
	/**
	 * Both dialogs are created in fillStaticUI, so onClick depends on that having run first.
	 */
	private InputDialog uploadDialog = null, queryDialog = null;
	private View loading ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_usercode_activity);
	}
	
	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		uploadDialog = new InputDialog(this);
		queryDialog = new InputDialog(this);
		
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.inputlayout).setOnClickListener(this);
		findViewById(R.id.scanlayout).setOnClickListener(this);
		findViewById(R.id.querylayout).setOnClickListener(this);
		
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		
		uploadDialog.setTitle("客户购车码");
		uploadDialog.setInputHint("输入客户购车码");
		uploadDialog.setInputMaxLength(10);
		uploadDialog.setTextChangeListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// The error is cleared first so that a corrected input drops the old message, and
				// the loop stops at the first character that is not an ASCII letter or digit:
				// "ab-1" fails at '-'.
				uploadDialog.setError("");
				for (int i = 0; i < s.length(); i++) {
					char ch = s.charAt(i);
					boolean valid = (ch <= '9' && ch >= '0' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z') ;
					if (!valid) {
						uploadDialog.setError("请输入数字或字母");
						break;
					}
				}
			}
		});
		
		queryDialog.setTitle("查询客户购车码");
		queryDialog.setInputHint("输入客户手机号");
		queryDialog.setInputMaxLength(11);
		queryDialog.setTextChangeListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every character must be a digit and the first must be '1': "2" fails at once and
				// "13a" fails at 'a', while an empty input sets no error because the loop does not
				// run.
				queryDialog.setError("");
				String prefix = "1";
				for(int i=0;i<s.length();i++){
					char ch = s.charAt(i) ;
					boolean valid = (ch <= '9' && ch >= '0') ;
					if(!valid||s.charAt(0) != prefix.charAt(0)){
						queryDialog.setError("请输入正确手机号");
						break;
					}
				}
			}
		});
		
		uploadDialog.setonConfirmClickListener(new InputDialog.ConfirmClickListener() {
			@Override
			public void onOkClick(String ecode) {
				// The length must be exactly 10, the input's maximum, so a 9-character code keeps
				// the dialog open with an error.
				if (ecode.length() != 10) {
					uploadDialog.setError("请输入10位客户识别码");
				} else {
					// The dialog closes and loading shows only once a valid code has been sent.
					doGetRequest(Upload, UrlHelper.makeQRuploadUrl(ecode), NoResultParser.class);
					uploadDialog.dismiss();
					loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCancelClick() {
			}
		}) ;
		
		queryDialog.setonConfirmClickListener(new InputDialog.ConfirmClickListener() {
			@Override
			public void onOkClick(String ecode) {
				// The number must be exactly 11 digits starting with 1, the same as the input's max
				// length.
				if (!StringHelper.getIsPhone(ecode)) {
					queryDialog.setError("请输入11位正确的手机号");
				} else {
					doGetRequest(Query, UrlHelper.makeQueryQRUrl(ecode), NoResultParser.class);
					queryDialog.dismiss();
					loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCancelClick() {
			}
		}) ;
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.btnback:
	        finish();
	        break ;
	        
	    case R.id.scanlayout: {
	    	Intent intent = new Intent();
			intent.setClass(this, ScannerActivity.class);
			startActivityForResult(intent, ScanQR);
	    } break ;
	    
	    case R.id.inputlayout: uploadDialog.show(); break ;
	    
	    case R.id.querylayout:
	        queryDialog.show(); break ;
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // A cancelled or failed scan returns early, so data is only read after RESULT_OK.
	    if(resultCode != RESULT_OK) {
	        return;
	    }
	    
	    switch (requestCode) {
	    case ScanQR: {
	    	Bundle extras = data.getExtras();
    		if (null != extras) {
    			String mKanJia = extras.getString("result");
    			// Only results with this prefix are sent, and the prefix is cut off first:
    			// "ATHMDEALER_ABC123" uploads "ABC123". Anything else toasts an invalid-code
    			// message.
    			if(mKanJia.startsWith("ATHMDEALER_")){
    				doGetRequest(Upload, UrlHelper.makeQRuploadUrl(
    						mKanJia.substring("ATHMDEALER_".length())), NoResultParser.class);
    			}else
    				toast("购车码无效");
    		}
	    } break ;
	    }
	}
	
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		// Loading is hidden for every request, and the server message is toasted whether the
		// return code is zero or not.
		loading.setVisibility(View.GONE);
		if (response.getReturnCode() != 0) {
			toast(response.getMessage());
		} else {
			toast(response.getMessage());
			switch(requestCode){
			}
		}
	}
	
	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		// Network or parse failures also hide loading and toast the message given by the request
		// layer.
		loading.setVisibility(View.GONE);
		toast(message);
	}
}
