/*
 * Lets the user turn two push reminders on or off, and saves each choice both locally and on the
 * server. initPushSet sets both switches from the stored Account, so it relies on fillStaticUI
 * having already assigned them. Each toggle goes through onChange, which edits one flag in the
 * comma-separated settings string, writes it to AccountDB and then sends it through modify; the
 * server reply is only logged.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.os.Bundle;
import android.view.View;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.SwitchButton;
import com.calbedor.framework.R;

public class NotifySettingActivity extends BaseActivity implements SwitchButton.OnChangeListener
{
	private View btback;
	private SwitchButton swPending;//待办提醒
	private SwitchButton swCalendar;//到店提醒
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_notifysetting);
		initPushSet();
	}
	
	public void initPushSet()
	{
		Account acc = AccountDB.getInstance().getAccount();
		
		swPending.switchTo(acc.isPendingNotify());
		swCalendar.switchTo(acc.isCalendarNotify());
	}
	
	@Override
	protected void fillStaticUI()
	{
		btback = findViewById(R.id.btnback);
		btback.setOnClickListener(this);
		
		swPending = (SwitchButton) findViewById(R.id.swPending);
		swCalendar = (SwitchButton) findViewById(R.id.swCalendar);
		swPending.setOnChangeListener(this);
		swCalendar.setOnChangeListener(this);
	}
	
	@Override
	public void onRequestSucceed(int requestCode, Response response, Object[] objs)
	{
		Logger.i(this, "onRequestSucceed code:" + requestCode);
	}
	
	@Override
	public void onRequestError(int requestCode, int returnCode, String message, Object[] objs)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnback:
			finish();
			break;
		}
	}
	
	@Override
	public void onChange(View view, boolean isOn)
	{
		// With no stored string, a default of seven '1' flags is used, so the first toggle also
		// saves every other flag as on.
		String _pushsetting = AccountDB.getInstance().getAccount().getAppSettings();
		if(_pushsetting == null)
			_pushsetting = "1,1,1,1,1,1,1";
		
		// 逗号分隔的开关位，按字符下标修改
		char[] flags = _pushsetting.toCharArray();
		// Flags sit at even indexes, so index 8 is the fifth flag and 12 the seventh: from
		// "1,1,1,1,1,1,1", turning swPending off gives "1,1,1,1,0,1,1".
		switch (view.getId())
		{
		case R.id.swPending:
			flags[8] = isOn ? '1' : '0';
			break;
		case R.id.swCalendar:
			flags[12] = isOn ? '1' : '0';
			break;
		default:
			// A view other than the two switches returns before anything is saved or sent.
			return ;
		}
		
		String set = new String(flags);
		AccountDB.getInstance().updatePushsetting(set);
		
		modify(set);
	}
	
	private void modify(String pushSetting)
	{
		int sid = AccountDB.getInstance().getUserID();
		String url = UrlHelper.makeModifyAppSettingUrl(sid, pushSetting);
		// Request code 0 is not checked in onRequestSucceed; the setting string rides along as the
		// extra object.
		this.doGetRequest(0, url, NoResultParser.class, pushSetting);
	}
}
