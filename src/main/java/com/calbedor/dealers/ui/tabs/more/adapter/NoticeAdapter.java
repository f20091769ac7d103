/*
 * Renders notice entities as rows showing the title and a formatted day. Titles of notices that
 * are read or more than five days old are greyed out. Rows are recycled through a tag-held view
 * holder, and the list and activity come from ArrayListAdapter.
 */
package com.calbedor.dealers.ui.tabs.more.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.base.ArrayListAdapter;
import com.calbedor.dealers.ui.tabs.more.entity.NoticeEntity;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.framework.R;

public class NoticeAdapter extends ArrayListAdapter<NoticeEntity>{

	public NoticeAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		NoticeEntity item = mList.get(position);
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.more_notice_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvtitle=(TextView) convertView.findViewById(R.id.tvtitle);
			viewHolder.tvtime=(TextView) convertView.findViewById(R.id.tvtime);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.tvtitle.setText(item.getNoticeTitle());
		viewHolder.tvtime.setText(TimeUtil.toFormatDay(item.getNoticeTime()));
		
		long days=TimeUtil.getTimeSpan(item.getNoticeTime());
		// A color is set on both branches because a recycled row would otherwise keep the previous
		// notice's color. For example, a notice five days old that is unread stays black, while
		// one six days old turns grey.
		if(days>5||item.isRead())
			viewHolder.tvtitle.setTextColor(mActivity.getResources().getColor(R.color.grey_txt));
		else
			viewHolder.tvtitle.setTextColor(mActivity.getResources().getColor(R.color.black_txt));
		return convertView;
	}

	static class ViewHolder {
		TextView tvtitle;
		TextView tvtime;
		
	}
}
