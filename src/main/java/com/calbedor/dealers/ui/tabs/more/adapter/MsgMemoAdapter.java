/*
 * Feeds a list of memo entities to a ListView, showing each row as a numbered label above the
 * entity's content. The caller supplies data through setList and can choose a row style with
 * setType before rows are built. getView reuses recycled rows through a view holder kept in the
 * row's tag.
 */
package com.calbedor.dealers.ui.tabs.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

public class MsgMemoAdapter extends BaseAdapter {

	/**
	 * Row style selector. Only the value 2 changes anything: it gives newly inflated rows a
	 * different background.
	 */
	private int type = 1;
	public List<MsgMemoEntity> mList=new ArrayList<MsgMemoEntity>(); 
	private LayoutInflater inflater;

	public Context context;

	public MsgMemoAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list reference is stored as given, not copied, and no change notification is sent here.
	 */
	public void setList(List<MsgMemoEntity> list) {
		mList = list;
	}
	
	public int getCount() {

		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}
	
	public void setType(int type){
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		 MsgMemoEntity item = mList.get(position);
		
		 if(convertView==null){
			 convertView = inflater.inflate(
					 R.layout.msgtemplate_list_item, null);
			 
			 // The background is applied only when a row is inflated. A setType call made after
			 // rows exist affects only rows inflated later, and recycled views keep their earlier
			 // background.
			 if(type == 2)	
				 convertView.setBackgroundResource(R.drawable.dialog_down_bg);
			 
			 vh = new ViewHolder();
			 
			 vh.tv_position = (TextView)convertView.findViewById(R.id.template_position);
			 vh.tv_content = (TextView)convertView.findViewById(R.id.template_content);
			 
			 convertView.setTag(vh);
		 }else{
			 vh = (ViewHolder) convertView.getTag();
		 }
		 
		 // The label is one-based, so position 0 shows "模板1".
		 vh.tv_position.setText("模板"+(position+1));
		
		 vh.tv_content.setText(item.getContent());
		 
		return convertView;
	}

	static class ViewHolder {
		TextView tv_position;
		TextView tv_content;
	}
}
