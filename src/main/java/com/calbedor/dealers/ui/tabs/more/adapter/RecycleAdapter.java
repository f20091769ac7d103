/*
 * Renders customer entries as rows with a remote avatar, display name, intention, spec and a
 * partly masked phone number. Rows are recycled through a tag-held view holder, and the data list
 * and activity come from ArrayListAdapter.
 */
package com.calbedor.dealers.ui.tabs.more.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.base.ArrayListAdapter;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.framework.R;

public class RecycleAdapter extends ArrayListAdapter<Customer>{

	public RecycleAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Customer item = mList.get(position);
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.more_recycle_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivhead=(RemoteImageView) convertView.findViewById(R.id.ivhead);
			viewHolder.tvtitle=(TextView) convertView.findViewById(R.id.tvtitle);
			viewHolder.tvintention=(TextView) convertView.findViewById(R.id.tvintention);
			viewHolder.tvspecname=(TextView) convertView.findViewById(R.id.tvspecname);
			viewHolder.tvphone=(TextView) convertView.findViewById(R.id.tvphone);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The default background is set on every bind, not only at inflation, so each recycled row
		// starts from the same default.
		viewHolder.ivhead.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.people));
		viewHolder.ivhead.setTag(item.getCustomerPhoto());
		viewHolder.ivhead.setImageUrl(item.getCustomerPhoto());
		// The note name is shown unless it equals the empty string, in which case the real name is
		// shown. The note name must be non-null, since equals is called on it.
		viewHolder.tvtitle.setText(item.getCustomerNoteName().equals("")?item.getCustomerName():item.getCustomerNoteName());
		viewHolder.tvintention.setText(item.getIntention());
		viewHolder.tvspecname.setText(item.getSpec());
		String phone = item.getCustomerPhone();
		// Mask the middle digits of the phone number
		if(StringUtils.isValid(phone)&&phone.length()>8){
			// Keeps the first three and last four characters, so 13812345678 becomes 138****5678.
			// Invalid numbers, or ones of eight characters or fewer, are shown as they are.
			String start = phone.substring(0,3);
			// Because the number must be at least nine characters long, the kept parts never
			// overlap. A nine-character number such as 123456789 hides only two middle characters
			// yet still shows 123****6789, so the four stars do not match the hidden count.
			String end = phone.substring(phone.length()-4);
		  phone = start+"****"+end;
		}
		viewHolder.tvphone.setText(phone);
		
		return convertView;
	}

	static class ViewHolder {
		RemoteImageView ivhead;
		TextView tvtitle;
		TextView tvintention;
		TextView tvspecname;
		TextView tvphone;
	}
}
