package com.calbedor.dealers.ui.tabs.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The choices of one calculator input, picked from a list dialog. The tables come from
 * data.Constants: {"result":{"list":[{"name":..,"value":..}]}}.
 */
class CalculatorOptions {

	interface OnOptionListener {
		void onOption(int index, int value);
	}

	final String[] names;
	final int[] values;

	CalculatorOptions(String[] names, int[] values) {
		this.names = names;
		this.values = values;
	}

	CalculatorOptions(String table) {
		try {
			JSONArray list = new JSONObject(table).getJSONObject("result").getJSONArray("list");
			String[] n = new String[list.length()];
			int[] v = new int[list.length()];
			for (int i = 0; i < n.length; i++) {
				n[i] = list.getJSONObject(i).getString("name");
				v[i] = Integer.parseInt(list.getJSONObject(i).getString("value"));
			}
			names = n;
			values = v;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A tab has no window of its own to show a dialog in, so the dialog goes to the host.
	 */
	void show(Activity tab, final OnOptionListener listener) {
		new AlertDialog.Builder(tab.getParent()).setItems(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOption(which, values[which]);
			}
		}).show();
	}
}
