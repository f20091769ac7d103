/*
 * Lets the user pick an SMS template, or a blank message, for the number in the "CustomerPhone"
 * extra, then hands it to the system's messaging app. Templates of type 2 come from
 * MsgAndMemoCache; when there are none, a default introduction is built from the account and
 * stored. Choosing any entry goes through sendSMS, which opens the SENDTO intent, reports the
 * number to the statically registered callback and closes this screen.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.more.adapter.MsgMemoAdapter;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.framework.R;

import java.util.ArrayList;

public class SMSSendActivity extends Activity implements View.OnClickListener
{
	/** 短信发送回调接口 */
	public interface SmsSendedCallback
	{
		/** 选择短信后返回 */
		void smsSended(String phone);
	}

	/**
	 * Static, so one callback is shared across instances; onDestroy clears it, so it must be
	 * registered again before each launch.
	 */
	private static SmsSendedCallback sCallback = null;

	public static void registerSmsSendedCallback(SmsSendedCallback callback)
	{
		sCallback = callback;
	}

	private ListView listTemp = null;
	private MsgMemoAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_sendmsg_activity);
		listTemp = (ListView) findViewById(R.id.lst_msg);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btn_sendempty).setOnClickListener(this);

		mAdapter = new MsgMemoAdapter(this);
		listTemp.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				MsgMemoEntity temp = (MsgMemoEntity) mAdapter.getItem(position);
				sendSMS(temp.getContent());
				UMHelper.onEvent(SMSSendActivity.this, UMHelper.Click_SMSTemplPage_Templ);
			}
		});
		listTemp.setAdapter(mAdapter);

		loadTemp();
	}

	private void loadTemp()
	{
		// A null result leaves the list empty; only an empty, non-null list gets the default
		// template.
		ArrayList<MsgMemoEntity> datas = MsgAndMemoCache.getInstance(this).getTemplate(2);
		if (datas != null)
		{
			if (datas.size() == 0)
			{
				Account account = AccountDB.getInstance().getAccount();
				// Built from the account's getDshortname, getSname, getSphone and getAddress
				// values. It is saved to the cache as type 2, so later visits find it there, and
				// also added to this list.
				String sms = "您好，我是" + account.getDshortname() + account.getSname() + "，感谢您的关注，欢迎来店看车试驾，我将竭诚为您服务。电话："
						+ account.getSphone() + "，地址：" + account.getAddress();
				MsgMemoEntity entity = new MsgMemoEntity();
				entity.setType(2);
				entity.setContent(sms);
				MsgAndMemoCache.getInstance(this).add(entity, 2);

				datas.add(entity);
			}
			mAdapter.setList(datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnback:
			finish();
			break;
		case R.id.btn_sendempty:
			// A single space is sent as the body when the user wants to write the message from
			// scratch.
			sendSMS(" ");
			UMHelper.onEvent(SMSSendActivity.this, UMHelper.Click_SMSTemplPage_Udefine);
			break;
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param msg
	 *            短信内容
	 */
	private void sendSMS(String msg)
	{
		String sendto = getIntent().getStringExtra("CustomerPhone");
		// The smsto: URI with ACTION_SENDTO asks for a messaging app addressed to this number, and
		// sms_body pre-fills the text.
		Uri uri = Uri.parse("smsto:" + sendto);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

		intent.putExtra("sms_body", msg);
		startActivity(intent);

		// The callback gets the number as soon as the messaging screen is opened; whether the user
		// actually sends is not known here.
		if (sCallback != null)
			sCallback.smsSended(sendto);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dropping the static callback here keeps it from outliving this screen.
		sCallback = null;
	}

}
