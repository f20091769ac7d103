/*
 * Feeds a pinned-header sectioned list with orders grouped into dated sections: each OrderGroup
 * gives one header and each of its Orders gives one row. The owning SubOrderFragment provides the
 * activity for the inflater and gets called back. synTabTitle runs after the data is replaced,
 * cleared or shrunk, grabOrder runs when a row's button is tapped, and refreshUI runs after a
 * removal. A cached total, count, backs getItemCount; setList and clear reset it to zero and
 * remove decrements it.
 */
package com.calbedor.dealers.ui.tabs.pending.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.thirdlib.pinnedheaderlistview.SectionedBaseAdapter;
import com.calbedor.dealers.ui.tabs.pending.SubOrderFragment;
import com.calbedor.dealers.ui.tabs.pending.entity.Order;
import com.calbedor.dealers.ui.tabs.pending.entity.OrderGroup;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.util.ZhixiashiCheckUtil;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends SectionedBaseAdapter{
	private SubOrderFragment mFrgt;
	private LayoutInflater mInflater;
	private List<OrderGroup> publicOrders;
	/**
	 * Cached total of orders across all groups; zero or less means "not computed", so getItemCount
	 * rebuilds it on its next call.
	 */
	private int count =0;
	public OrderAdapter(SubOrderFragment frg){
		mFrgt = frg;
		mInflater = LayoutInflater.from(mFrgt.getActivity());
		publicOrders = new ArrayList<OrderGroup>();
	}
	public void setList(List<OrderGroup> publicOrder) {
		publicOrders = publicOrder;
		// Resetting the cache makes the next getItemCount sum the new groups instead of returning
		// the old total.
		count =0;
		mFrgt.synTabTitle();
	}
	@Override
	public int getSectionCount() {		
		return publicOrders.size();
	}
	/**
	 * Sums OrderGroup.getCount over every group only while the cache is zero or less. For example,
	 * groups of 3 and 2 orders give 5, and a later remove lowers it to 4 without rescanning.
	 */
	public int getItemCount(){
		if(count<=0)
		{
			count = 0 ;
			for(OrderGroup og:publicOrders){
				count+=og.getCount();
			}
			return count;
		}else{
			return count;
		}
	}
	public void clear(){
		if(publicOrders!=null)
			publicOrders.clear();
		count = 0;
		mFrgt.synTabTitle();
	}

	@Override
	public int getCountForSection(int section) {
		// Row count comes from the size of the group's order list, while getItemCount sums
		// getCount.
		return publicOrders.get(section).getOrders().size();
	}

	@Override
	public View getItemView(final int section, final int position,View convertView,
			ViewGroup parent) {
		ItemHolder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.pending_order_item, parent, false);
			holder = new ItemHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvcustomername);
			holder.tvDatatime = (TextView) convertView.findViewById(R.id.tvdatetime);			
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvphone);
			holder.tvSpec = (TextView) convertView.findViewById(R.id.tvspec);
			holder.tvCustomerArea = (TextView) convertView.findViewById(R.id.tvcustomereare);
			holder.tvItentionArea = (TextView) convertView.findViewById(R.id.tvintentioneare);
			holder.btngrab = (TextView) convertView.findViewById(R.id.btngrab);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		Order order = publicOrders.get(section).getOrder(position);
		holder.tvCustomerArea.setText(ZhixiashiCheckUtil.checkZhixiashi(order.getPhoneAttribute()));
		holder.tvName.setText(order.getCname());
		holder.tvSpec.setText(order.getSpec());
		holder.tvDatatime.setText(TimeUtil.toFormatItemDateTime(order.getDateTime()));
		holder.tvPhone.setText(order.getPhone());
		String s = order.getIntentionarea();
		// A null or empty intention area shows a fixed placeholder text instead.
		holder.tvItentionArea.setText(s!=null&&s.length()>0?s:"未知");
		// The listener is attached again on every bind, so a recycled row grabs the order at its
		// current section and position rather than the one it first showed.
		holder.btngrab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFrgt.grabOrder(section,position);
			}
		});
		return convertView;
	}
	public void remove(int section,int possition){
		try{	
			OrderGroup og = publicOrders.get(section);
			og.remove(possition);
			// An emptied group is dropped, which shifts every later section index down by one.
			if(og.getCount()==0){
				publicOrders.remove(section);				
			}
			// The cached total is adjusted, not recomputed. A bad section or position throws
			// before this line, and the catch below prints it, so the count and refresh steps are
			// skipped.
			count--;
			mFrgt.synTabTitle();
			notifyDataSetChanged();
			mFrgt.refreshUI();
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	public Order getOrder(int section,int index){
		// Returns null for any out-of-range section or index instead of throwing.
		if(section<0||section>=publicOrders.size())
			return null;
		if(index<0) 
			return null;
		OrderGroup og = publicOrders.get(section);
		if(index>=og.getCount())
			return null;
		return og.getOrder(index);		
	}
	@Override
	public View getSectionHeaderView(int section, View convertView,ViewGroup parent) {
		HeaderHolder holder = null;		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pending_header, parent,false);
			holder = new HeaderHolder();
			holder.tvHeader = (TextView) convertView.findViewById(R.id.tvheader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// The header shows the group's date as formatted by TimeUtil.toFormatDate.
		holder.tvHeader.setText(TimeUtil.toFormatDate(publicOrders.get(section)
				.getDateTime()));
		return convertView;
	}
	private class HeaderHolder{
		TextView tvHeader;
	}
	private class ItemHolder{
		TextView tvName,tvDatatime,tvPhone,tvCustomerArea,tvItentionArea,
		tvSpec;
		TextView btngrab;
	}
	
}
