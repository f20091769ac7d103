/*
 * Shows a list of phrases and hands the tapped one back to the caller through setResult. The array
 * in the "data" extra, or the fast_reply resource array when it is missing or empty, feeds both
 * the list adapter and the click handler, so a row position indexes straight into it.
 */
package com.calbedor.dealers.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calbedor.framework.R;

/**
 * 常用语: lists the phrases passed in "data" (the built-in fast replies when none are passed) and
 * returns the one tapped as "text".
 */
public class FastReplayListActivity extends Activity implements AdapterView.OnItemClickListener {

	private String[] replies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_fast_replay_list);

		replies = getIntent().getStringArrayExtra("data");
		// An empty array falls back too, so the list never starts blank.
		if (replies == null || replies.length == 0) {
			replies = getResources().getStringArray(R.array.fast_reply);
		}
		ListView listView = (ListView) findViewById(R.id.fast_replay_lv);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.im_fast_replay_item, R.id.tv, replies));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// position matches the index in replies, since the adapter was built on that same array.
		data.putExtra("text", replies[position]);
		setResult(RESULT_OK, data);
		finish();
	}

}
