/*
 * Lists the fixed reminder choices and returns the one tapped. The caller passes the current
 * choice's name under "Remind", and the adapter shows a check beside the row whose name matches
 * it. Tapping a row sends that Reminds entry back as a Serializable under the same key with
 * RESULT_OK.
 */
package com.calbedor.dealers.ui.tabs.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.framework.R;

import java.io.Serializable;

public class RemindActivity extends BaseActivity {
	/**
	 * A row's position in the list equals its index here. remindTime is milliseconds before the
	 * schedule, with 0 for on time and -1 for none. The largest, one week, is 604800000: it is
	 * computed as an int and is still under Integer.MAX_VALUE.
	 */
	public static final Remind[] Reminds = new Remind[]{
		new Remind(-1,"无"),
		new Remind(0,"正点提醒"),
		new Remind(15*60*1000,"提前15分钟"),
		new Remind(30*60*1000,"提前30分钟"),
		new Remind(60*60*1000,"提前1小时"),
		new Remind(2*60*60*1000,"提前2小时"),
		new Remind(24*60*60*1000,"提前1天"),
		new Remind(7*24*60*60*1000,"提前1周"),
	};
	private ListView listremind;
	private DesireAdapter mAdapter;
	private String oldremind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_remind_activity);
		oldremind = getIntent().getStringExtra("Remind");
		// A missing name falls back to 无, so the equals check in getView never meets null and the
		// first row gets the tick.
		oldremind = oldremind == null?"无":oldremind;
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		listremind = (ListView) findViewById(R.id.listremind);
		mAdapter = new DesireAdapter();
		listremind.setAdapter(mAdapter);
		listremind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes Reminds directly, because the adapter lists the entries in
				// order.
				data.putExtra("Remind", Reminds[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.btnback).setOnClickListener(this);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnback:
			finish();
			break;
		}
	}
	
	/**
	 * Shows one row per Reminds entry. The click handler reads Reminds itself rather than calling
	 * getItem or getItemId.
	 */
	private class DesireAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return Reminds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so the two views are looked up only
			// once per inflated row.
			if(convertView == null){
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.customer_desire_item, null);
				holder = new ViewHolder();
				holder.tvitem = (TextView) convertView.findViewById(R.id.tvdesireitem);
				holder.ivcheck = (ImageView) convertView.findViewById(R.id.ivcheck);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String item = Reminds[position].remindName;
			holder.tvitem.setText(item);
			// INVISIBLE rather than GONE keeps the check's space, so the rows don't shift.
			if(oldremind.equals(item)){
				holder.ivcheck.setVisibility(View.VISIBLE);
			}else{
				holder.ivcheck.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		private class ViewHolder{
			TextView tvitem;
			ImageView ivcheck;
		}
	}
	
	/**
	 * Serializable so that it can travel back to AddScheduleActivity as an Intent extra.
	 */
	public static class Remind implements Serializable{
		public Remind(long time,String name){
			remindName = name;
			remindTime = time;
		}
		public String remindName;
		public long remindTime;
	}
}
