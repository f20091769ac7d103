/*
 * Shows the saved list of customer desires with a check mark on the current one, and lets the user
 * pick, add or delete entries. Entries live in DesireSharedPrefrence, and the adapter keeps an
 * in-memory copy that it refills from there on every notifyDataSetChanged. Tapping an entry or
 * confirming a new one in the footer goes through selectDesire. selectDesire posts the change for
 * CustomerID, returns the choice under "CustomerDesire" with RESULT_OK and finishes. When the
 * server answers with a non-zero code, the change is queued in IntentionBackDb and TimerHandler is
 * started if the network is up.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.db.IntentionBackDb;
import com.calbedor.dealers.handler.TimerHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.DesireSharedPrefrence;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerDesireActivity extends BaseActivity {

	/**
	 * Request code that routes the change-intention response to the two callbacks below.
	 */
	private static final int ChangeIntention = 0xaabb;

	private ListView listdesire;
	private DesireAdapter mAdapter;
	private RelativeLayout rladdnew;
	/**
	 * The currently chosen desire; getView marks the row whose text equals it, and selectDesire
	 * overwrites it.
	 */
	private String oldDesire;
	/**
	 * -1 when the caller passed no CustomerID.
	 */
	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_desire_activity);

		oldDesire = getIntent().getStringExtra("CustomerDesire");
		cid = getIntent().getIntExtra("CustomerID", -1);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();

		listdesire = (ListView) findViewById(R.id.listdesire);
		mAdapter = new DesireAdapter();

		listdesire
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The chosen text is read from the row's view rather than from the
						// adapter, whose getItem always returns null.
						TextView tvitem = (TextView) view
								.findViewById(R.id.tvdesireitem);
						String newDesire = tvitem.getText().toString();
						selectDesire(newDesire);
					}
				});

		listdesire.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				ConfirmDialog dialog = new ConfirmDialog(
						CustomerDesireActivity.this);
				dialog.setInfo("温馨提示", "删除该条意愿？");
				dialog.setBtnName("确定", "取消");
				dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

					@Override
					public void onOkClick() {
						// Deletes by the same index in preferences and in the local copy so the
						// two lists stay aligned; notifyDataSetChanged then reloads from
						// preferences.
						DesireSharedPrefrence.getInstance().delete(position);
						mAdapter.datas.remove(position);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onCancelClick() {
					}
				});
				dialog.show();
				return true;
			}
		});

		// 返回
		findViewById(R.id.btnback).setOnClickListener(this);

		// 添加新的意愿
		View footer = LayoutInflater.from(this).inflate(
				R.layout.customer_desire_footer, null);

		footer.findViewById(R.id.btnok).setOnClickListener(this);
		footer.findViewById(R.id.rladddesire).setOnClickListener(this);

		// The footer holds the hidden add row (rladdnew) and its two buttons, which route to
		// onClick; it is added before setAdapter.
		listdesire.addFooterView(footer);
		listdesire.setAdapter(mAdapter);

		rladdnew = (RelativeLayout) footer.findViewById(R.id.rladdnew);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnok:
			EditText etaddnew = (EditText) rladdnew
					.findViewById(R.id.etaddnew);
			// Empty input is neither stored nor selected.
			if (etaddnew.length() > 0) {
				DesireSharedPrefrence.getInstance().add(
						etaddnew.getEditableText().toString());
			}
			// The add row is hidden whether or not anything was entered, and the notify reloads
			// the adapter so a newly stored entry appears.
			rladdnew.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etaddnew.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// The text is read before the field is cleared; nothing typed selects nothing.
			if (etaddnew.length() > 0) {
				selectDesire(etaddnew.getText().toString());
			}
			etaddnew.setText("");
			break;
		case R.id.rladddesire:
			rladdnew.setVisibility(View.VISIBLE);
			EditText et_add_new = (EditText) rladdnew
					.findViewById(R.id.etaddnew);
			et_add_new.requestFocus();
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.showSoftInput(et_add_new, InputMethodManager.SHOW_IMPLICIT);
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		switch (requestCode) {
		case ChangeIntention:
			if (response.getReturnCode() != 0) {
				toast(response.getMessage());
				// objs[0] is read as the desire string; selectDesire passes newDesire as the extra
				// argument to doPostRequest.
				String newDesire = (String) objs[0];
				// A non-zero return code counts as failure: the pair (cid, desire) is queued for a
				// later retry, and the timer is started only when the network is available.
				IntentionBackDb.getInstance().addIntention(cid, newDesire);
				if (NetworkStateWatcher.isNetworkEnable()) {
					TimerHandler.getInstance().start();
				}
			}
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		switch (requestCode) {
		case ChangeIntention:
			// Same queuing as in onRequestSucceed, but without a toast and only when returnCode is
			// non-zero.
			if (returnCode != 0) {
				String newDesire = (String) objs[0];
				IntentionBackDb.getInstance().addIntention(cid, newDesire);
				if (NetworkStateWatcher.isNetworkEnable()) {
					TimerHandler.getInstance().start();
				}
			}
			break;
		}
	}

	private void selectDesire(String newDesire) {
		// The check mark and the caller's result are set right away, without waiting for the
		// request's callbacks.
		oldDesire = newDesire;
		mAdapter.notifyDataSetChanged();
		HashMap<Integer, String> datas = new HashMap<Integer, String>();
		datas.put(cid, newDesire);
		doPostRequest(
				ChangeIntention,
				UrlHelper.makeChangeIntentionUrl(),
				PostParamsHelper.makeCustomerDesireParam(datas),
				NoResultParser.class, newDesire);
		Intent intent = new Intent();
		intent.putExtra("CustomerDesire", newDesire);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class DesireAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView tvitem;
			ImageView ivcheck;
		}

		private ArrayList<String> datas = null;

		public DesireAdapter() {
			datas = new ArrayList<String>();
			DesireSharedPrefrence.getInstance().getAll(datas);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			DesireSharedPrefrence.getInstance().getAll(datas);
		}

		@Override
		public int getCount() {
			// The row count comes from preferences, not from datas.size(), so getView relies on
			// datas holding at least that many entries.
			return DesireSharedPrefrence.getInstance().getCount();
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
			if (null == convertView) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.customer_desire_item, null);
				holder = new ViewHolder();
				holder.tvitem = (TextView) convertView
						.findViewById(R.id.tvdesireitem);
				holder.ivcheck = (ImageView) convertView
						.findViewById(R.id.ivcheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String item = datas.get(position);

			holder.tvitem.setText(item);
			// Only the row equal to oldDesire shows the check; INVISIBLE keeps the icon's space so
			// the text stays aligned across rows.
			if (!oldDesire.equals(item)) {
				holder.ivcheck.setVisibility(View.INVISIBLE);
			} else {
				holder.ivcheck.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
