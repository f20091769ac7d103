/*
 * Shows a help page for one feature. The "title" extra from the starting intent is shown in the
 * header and matched against a fixed list of titles to pick an HTML file bundled in the app
 * assets, which MyWebView then loads. onCreate stores the title and sets the layout, fillStaticUI
 * binds the views and loads the page, and the back button finishes the activity.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.MyWebView;
import com.calbedor.framework.R;

public class IntroduceDetailActivity extends BaseActivity
{
	/**
	 * Replaced in onCreate by the "title" extra; both the header text and the page choice come
	 * from it.
	 */
	private String mTitle="";
	
	private View btback;
	
	private TextView tvtitle;
	
	private MyWebView mywebview;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mTitle = getIntent().getStringExtra("title");
		setContentView(R.layout.more_introducedetail_activity);
	}
	
	protected void fillStaticUI()
	{
		super.fillStaticUI();
		btback = this.findViewById(R.id.btnback);
		btback.setOnClickListener(this);
		
		tvtitle = (TextView) this.findViewById(R.id.tvtitle);
		tvtitle.setText(mTitle);

		//android_asset
		mywebview = (MyWebView) this.findViewById(R.id.webview);
		
		// Each known title selects one asset file name by exact string match; when no title
		// matches, url stays empty and only the bare asset folder prefix is passed to loadUrl.
		String url = "";
		if(mTitle.equals("注册"))
		{
			url = "reg0.html";
		}
		else if(mTitle.equals("注册账号激活"))
		{
			url = "login1.html";
		}
		else if(mTitle.equals("待处理客户"))
		{
			url = "wait0.html";
		}
		else if(mTitle.equals("抢单"))
		{
			url = "wait1.html";
		}
		else if(mTitle.equals("最近联系"))
		{
			url = "custom0.html";
		}
		else if(mTitle.equals("重点客户"))
		{
			url = "custom1.html";
		}
		else if(mTitle.equals("通讯录"))
		{
			url = "custom2.html";
		}
		else if(mTitle.equals("客户详情"))
		{
			url = "custom3.html";
		}
		else if(mTitle.equals("搜索"))
		{
			url = "custom4.html";
		}
		else if(mTitle.equals("日程管理"))
		{
			url = "calendar.html";
		}
		else if(mTitle.equals("个人资料管理"))
		{
			url = "more0.html";
		}
		else if(mTitle.equals("系统设置"))
		{
			url = "more1.html";
		}
		else if(mTitle.equals("辅助功能"))
		{
			url = "more2.html";
		}
		else if(mTitle.equals("退出登录"))
		{
			url = "more3.html";
		}
		
		mywebview.loadUrl("file:///android_asset/" + url);
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// The back button is the only view given this listener here, so it is the only case.
		case R.id.btnback:
			finish();
			break;
		}
	}

	/**
	 * This screen sends no requests, so both network callbacks from BaseActivity are left empty.
	 */
	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs)
	{

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs)
	{

	}
}
