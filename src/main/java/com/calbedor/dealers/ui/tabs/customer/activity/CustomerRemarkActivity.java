/*
 * Edits the free-text remark of one customer, capped at 100 characters, and saves it to the
 * server. fillStaticUI seeds the field with the trimmed CustomerRemark extra and titles the screen
 * as add or modify depending on whether the field is empty. It also keeps a live count/limit label
 * up to date. The save button posts the text for CustomerID and disables itself until a callback
 * answers. On a zero return code the text is cached in DetailCacheDB and the activity finishes
 * with RESULT_OK.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.db.DetailCacheDB;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.framework.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomerRemarkActivity extends BaseActivity {

	private static final int Modify=0;
	private static final int maxLength = 100;

	/**
	 * Stays 0 when no CustomerID extra arrives, which onClick treats as an invalid customer.
	 */
	private int cid = 0;
	private EditText etcontent;
	private TextView btnadd, tvheader,tv_remark_number;
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent.hasExtra("CustomerID")) {
			cid = intent.getIntExtra("CustomerID", 0);
		}
		if (intent.hasExtra("CustomerRemark")) {
			Logger.i(getClass(), intent.getStringExtra("CustomerRemark"));
			content = intent.getStringExtra("CustomerRemark");
		}
		setContentView(R.layout.customer_remark_activity);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();

		tvheader = (TextView) findViewById(R.id.tvheader);
		btnadd = (TextView) findViewById(R.id.btnadd);
		etcontent = (EditText) findViewById(R.id.etcontent);
		etcontent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		// The field and counter use the trimmed text; for example, a remark of "  abc " shows as
		// abc and 3/100.
		etcontent.setText(content.trim());
		
		tv_remark_number = (TextView) findViewById(R.id.tv_remark_number);
		tv_remark_number.setText(content.trim().length()+"/"+maxLength);
		if(content.trim().length() >= maxLength){
			tv_remark_number.setTextColor(getResources().getColor(R.color.red_txt));
		}

		// 添加备注
		if (etcontent.getText().length() == 0) {
			tvheader.setText("添加备注");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) CustomerRemarkActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				}

			}, 100);
		} else {
			tvheader.setText("修改备注");
			//光标移动到内容末尾
			etcontent.setSelection(etcontent.getText().length());
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) CustomerRemarkActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(etcontent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}, 0);
		}
		
		//字数限制输入
		etcontent.addTextChangedListener(new TextChangedListener(){

			@Override
			public void afterTextChanged(Editable editable) {
				// LengthFilter stops input at maxLength, so the red branch is reached only at
				// exactly 100 characters.
				int content_size = etcontent.length();
				tv_remark_number.setText(content_size+"/"+maxLength);
				if(content_size >= maxLength){
					tv_remark_number.setTextColor(Color.RED);
				}else{
					tv_remark_number.setTextColor(getResources().getColor(R.color.baseblue));
				}
				
			}
			
		});

		findViewById(R.id.btnback).setOnClickListener(this);
		btnadd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnadd:
			if (cid == 0) {
				toast("操作失败");
			} else {
				//防止快速连击导致添加重复备注
				btnadd.setClickable(false);
				String remark = etcontent.getText().toString();
				doPostRequest(Modify,
						UrlHelper.makeCustomerRemarkUrl(),
						PostParamsHelper.makeCustomerRemarkParam(cid, remark),
						NoResultParser.class);
			}
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		switch (requestCode) {
		case Modify:
			// A non-zero return code toasts the server message and finishes without setting a
			// result, leaving the button disabled.
			if (response.getReturnCode() != 0) {
				toast(response.getMessage());
				finish();
				break;
			} else {
				//保存到缓存
				DetailCacheDB.getInstance().add(cid, etcontent.getText().toString());
			}
		// After caching, the zero-code path of Modify continues into this branch. It re-enables
		// the button, shows the server message, sets RESULT_OK and finishes.
		default:
			btnadd.setClickable(true);
			toast(response.getMessage());
			setResult(RESULT_OK, null);
			finish();
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		switch (requestCode) {
		case Modify:
			toast(message);
			break;
		default:
			break;
		}
		// Any error re-enables the button and closes the screen; only Modify errors show the
		// message.
		btnadd.setClickable(true);
		finish();
	}
}
