/*
 * First registration step: the user searches for a dealer by name and picks one from a live result
 * list. Each user edit clears the results, disables Next, and sends a Search4S request with the
 * current text; a successful response replaces the list that SearchAdapter shows. Tapping a result
 * puts its name in the field, records its id, enables Next and clears the list. The doSelected
 * flag makes the text listener skip searching during that programmatic setText. Next starts
 * RegisterInfoActivity with the chosen id as "DealerID".
 */
package com.calbedor.dealers.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Dealer;
import com.calbedor.dealers.ui.login.entity.DealersParser;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.framework.R;

import java.util.ArrayList;

public class Register4SActivity extends BaseActivity {

	private EditText et4s = null;

	/**
	 * Id of the chosen dealer; it stays 0 until an item is tapped and is not reset by later edits.
	 */
	private int mDeaderID = 0;
	private ListView mSearchListView = null;
	private SearchAdapter mAdapter = null;
	/**
	 * Backing list read by SearchAdapter on every call; a successful search replaces it with a new
	 * list.
	 */
	private ArrayList<Dealer> mSearchReslut = new ArrayList<Dealer>();
	private static final int Search4S = 0xFF;
	private ProgressBar loading = null;

	/**
	 * True only while onItemClick sets the field text, so the listener can tell a selection from
	 * typing.
	 */
	private boolean doSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_4s_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		UMHelper.onEvent(this, UMHelper.View_RegPage_Step1);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();

		et4s = (EditText) findViewById(R.id.et4s);
		mSearchListView = (ListView) findViewById(R.id.listsearch);
		loading = (ProgressBar) findViewById(R.id.loading);
		findViewById(R.id.et4s).setOnClickListener(this);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btnnext).setOnClickListener(this);
		findViewById(R.id.btnnext).setEnabled(false);
		((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.grey_txt));

		mAdapter = new SearchAdapter();
		mSearchListView.setAdapter(mAdapter);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is set around setText because that call fires afterTextChanged
				// synchronously.
				doSelected = true;
				et4s.setText(mSearchReslut.get(position).getName());
				doSelected = false;
				// getItemId returns Dealer.getId, which is narrowed here to int.
				mDeaderID = (int) mAdapter.getItemId(position);
				findViewById(R.id.btnnext).setEnabled(true);
				((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.blue_txt));
				// 清除搜索结果
				mSearchReslut.clear();
				// Clearing the list hides the results once a choice is made.
				mAdapter.notifyDataSetChanged();
			}
		});

		et4s.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// Typing invalidates any earlier choice by disabling Next before a new search.
				if (!doSelected) {
					findViewById(R.id.btnnext).setEnabled(false);
					((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.grey_txt));
					mSearchReslut.clear();
					mAdapter.notifyDataSetChanged();
					// Clearing the field empties the list without sending a request.
					if (s.length() >= 1) {
						loading.setVisibility(View.VISIBLE);
						doGetRequest(Search4S, UrlHelper.makeSearch4SUrl(et4s.getEditableText().toString()), DealersParser.class);
					}
					doSelected = false;
				} else {
					// For a selection, the cursor is moved to the end of the inserted name.
					et4s.setSelection(s.length());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			this.finish();
			break;
		case R.id.btnnext:
			Intent intent = new Intent();
			intent.setClass(Register4SActivity.this, RegisterInfoActivity.class);
			// RegisterInfoActivity receives the chosen dealer id under this key.
			intent.putExtra("DealerID", mDeaderID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		// Any request error hides the spinner and empties the list, whatever the request code.
		toastNoneNetwork();
		loading.setVisibility(View.GONE);
		mSearchReslut.clear();
		mAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case Search4S:
			loading.setVisibility(View.GONE);
			if (response.getReturnCode() == 0) {
				// The adapter reads this field on every call, so assigning a new list and
				// notifying is enough to show it.
				mSearchReslut = (ArrayList<Dealer>) response.getResult();
				// An empty result shows a toast and leaves the list empty.
				if (mSearchReslut.size() == 0) {
					toast("没有查到！");
				}
				mAdapter.notifyDataSetChanged();
			} else {
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds no data of its own; every method reads mSearchReslut, so each change to that field
	 * must be followed by notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSearchReslut.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchReslut.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mSearchReslut.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt = null;
			// New rows are plain TextViews that store themselves as their tag, so recycled rows
			// are reused without another lookup.
			if (convertView == null) {
				convertView = new TextView(getBaseContext());
				txt = (TextView) convertView;
				txt.setBackgroundColor(Color.WHITE);
				txt.setTextSize(18);
				int padding = getResources().getDimensionPixelSize(R.dimen.padding);
				txt.setPadding(padding, padding, padding, padding);
				txt.setGravity(Gravity.LEFT);
				txt.setTextColor(getResources().getColor(R.color.textcolor));
				convertView.setTag(txt);
			} else {
				txt = (TextView) convertView.getTag();
			}
			txt.setText(mSearchReslut.get(position).getName());
			return convertView;
		}
	}

}
