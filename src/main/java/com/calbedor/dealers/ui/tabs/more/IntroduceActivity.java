/*
 * Lists help topics as tappable rows, and each row opens IntroduceDetailActivity with a fixed
 * "title" extra naming its topic. The back button closes the screen. Views are looked up and wired
 * in fillStaticUI, and one onClick dispatches every tap by view id.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.framework.R;

public class IntroduceActivity extends BaseActivity {
	private View btback;
	/**
	 * Rows are grouped by id prefix; each field is kept only to register this activity as its
	 * click listener.
	 */
	private RelativeLayout login0, login1;
	private RelativeLayout wait0;
	private RelativeLayout custom0, custom1, custom2, custom3, custom4;
	private RelativeLayout calendar0;
	private RelativeLayout more0, more1, more2, more3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_activity);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		// Every id looked up here must exist in introduce_activity, or setOnClickListener fails on
		// a null view.
		btback = findViewById(R.id.btnback);
		btback.setOnClickListener(this);
		login0 = (RelativeLayout) findViewById(R.id.login0);
		login0.setOnClickListener(this);
		login1 = (RelativeLayout) findViewById(R.id.login1);
		login1.setOnClickListener(this);
		wait0 = (RelativeLayout) findViewById(R.id.wait0);
		wait0.setOnClickListener(this);

		custom0 = (RelativeLayout) findViewById(R.id.custom0);
		custom0.setOnClickListener(this);
		custom1 = (RelativeLayout) findViewById(R.id.custom1);
		custom1.setOnClickListener(this);
		custom2 = (RelativeLayout) findViewById(R.id.custom2);
		custom2.setOnClickListener(this);
		custom3 = (RelativeLayout) findViewById(R.id.custom3);
		custom3.setOnClickListener(this);
		custom4 = (RelativeLayout) findViewById(R.id.custom4);
		custom4.setOnClickListener(this);

		calendar0 = (RelativeLayout) findViewById(R.id.calendar0);
		calendar0.setOnClickListener(this);

		more0 = (RelativeLayout) findViewById(R.id.more0);
		more0.setOnClickListener(this);
		more1 = (RelativeLayout) findViewById(R.id.more1);
		more1.setOnClickListener(this);
		more2 = (RelativeLayout) findViewById(R.id.more2);
		more2.setOnClickListener(this);
		more3 = (RelativeLayout) findViewById(R.id.more3);
		more3.setOnClickListener(this);

	}

	/**
	 * Nothing is requested from the network here, so both request callbacks stay empty.
	 */
	@Override
	protected void onRequestSucceed(int iActivityTag, Response response, Object... obj) {

	}

	@Override
	protected void onRequestError(int iActivityTag, int errorCode, String errorMsg, Object... obj) {

	}

	@Override
	public void onClick(View v) {
		// Every row branch follows one pattern: a new explicit Intent carrying only the "title"
		// extra, then startActivity. The detail screen gets no other data from here.
		switch (v.getId()) {
		// Back only finishes; no result is set for the caller.
		case R.id.btnback:
			finish();
			break;
		case R.id.login0:
			// Local Intents reuse the row field names, which shadows those fields inside each
			// branch.
			Intent login0 = new Intent();
			login0.putExtra("title", "注册");
			login0.setClass(this, IntroduceDetailActivity.class);
			startActivity(login0);
			break;
		case R.id.login1:
			Intent login1 = new Intent();
			login1.putExtra("title", "注册账号激活");
			login1.setClass(this, IntroduceDetailActivity.class);
			startActivity(login1);
			break;
		case R.id.wait0:
			Intent wait0 = new Intent();
			wait0.putExtra("title", "待处理客户");
			wait0.setClass(this, IntroduceDetailActivity.class);
			startActivity(wait0);
			break;
		// The five customer rows differ only in the title they send.
		case R.id.custom0:
			Intent custom0 = new Intent();
			custom0.putExtra("title", "最近联系");
			custom0.setClass(this, IntroduceDetailActivity.class);
			startActivity(custom0);
			break;
		case R.id.custom1:
			Intent custom1 = new Intent();
			custom1.putExtra("title", "重点客户");
			custom1.setClass(this, IntroduceDetailActivity.class);
			startActivity(custom1);
			break;
		case R.id.custom2:
			Intent custom2 = new Intent();
			custom2.putExtra("title", "通讯录");
			custom2.setClass(this, IntroduceDetailActivity.class);
			startActivity(custom2);
			break;
		case R.id.custom3:
			Intent custom3 = new Intent();
			custom3.putExtra("title", "客户详情");
			custom3.setClass(this, IntroduceDetailActivity.class);
			startActivity(custom3);
			break;
		case R.id.custom4:
			Intent custom4 = new Intent();
			custom4.putExtra("title", "搜索");
			custom4.setClass(this, IntroduceDetailActivity.class);
			startActivity(custom4);
			break;
		// The calendar group has a single row.
		case R.id.calendar0:
			Intent calendar0 = new Intent();
			calendar0.putExtra("title", "日程管理");
			calendar0.setClass(this, IntroduceDetailActivity.class);
			startActivity(calendar0);
			break;
		case R.id.more0:
			Intent more0 = new Intent();
			more0.putExtra("title", "个人资料管理");
			more0.setClass(this, IntroduceDetailActivity.class);
			startActivity(more0);
			break;
		case R.id.more1:
			Intent more1 = new Intent();
			more1.putExtra("title", "系统设置");
			more1.setClass(this, IntroduceDetailActivity.class);
			startActivity(more1);
			break;
		case R.id.more2:
			Intent more2 = new Intent();
			more2.putExtra("title", "辅助功能");
			more2.setClass(this, IntroduceDetailActivity.class);
			startActivity(more2);
			break;
		// This row only opens its detail page like the others; nothing here signs the user out.
		case R.id.more3:
			Intent more3 = new Intent();
			more3.putExtra("title", "退出登录");
			more3.setClass(this, IntroduceDetailActivity.class);
			startActivity(more3);
			break;
		}
	}

}
