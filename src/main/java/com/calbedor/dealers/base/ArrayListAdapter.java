package com.calbedor.dealers.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a list the caller owns: setList keeps the reference, so the caller changes the list
 * and then calls notifyDataSetChanged. Subclasses write getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mActivity;
	protected ArrayList<T> mList;

	public ArrayListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
