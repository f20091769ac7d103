/*
 * Lists specs by name and shows a check mark on the row whose id equals the stored selection id;
 * every other row's mark is INVISIBLE, so it keeps its space. setData and setCurrentSpec only
 * store values, and nothing in this class calls notifyDataSetChanged. getView inflates a fresh row
 * on every call and never uses convertView.
 */
package com.calbedor.dealers.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.dealers.im.model.Spec;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

public class SpecAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Spec> data = new ArrayList<Spec>();
	private String currentSelectSpecId;
	
	public SpecAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the given list itself, so later changes to that list show up in this adapter.
	 */
	public void setData(List<Spec> datas) {
		this.data = datas;
	}
	
	public List<Spec> getData() {
		return data;
	}

	/**
	 * A null id marks no row.
	 */
	public void setCurrentSpec(String specId) {
		currentSelectSpecId = specId;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.im_spec_item, null);
		TextView labTv = (TextView) view.findViewById(R.id.spec_item_lab_tv);
		TextView checkTv = (TextView) view.findViewById(R.id.spec_item_check_tv);
		
		Spec spec = data.get(position);
		labTv.setText(spec.getSpecname());
		if (currentSelectSpecId != null && currentSelectSpecId.equals(spec.getSpecId())) {
			checkTv.setVisibility(View.VISIBLE);
		} else {
			checkTv.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

}
