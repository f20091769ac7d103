/*
 * Backs a list with pinned section headers, where each CustomersGroup is one section and each of
 * its ContactCustomer entries is one row. setList copies the groups into a list the adapter owns,
 * and getSectionCount and getCountForSection read their sizes from that list. The two view methods
 * inflate a layout only when no recycled view is passed in. They keep the looked-up child views in
 * a holder stored as the view's tag, so a reused view skips findViewById and only has its data
 * rebound.
 */
package com.calbedor.dealers.ui.tabs.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.SectionedBaseAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends SectionedBaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Created once in the constructor and never replaced, so the list that getList returns stays
	 * live: changes made through it change what the adapter reports.
	 */
	private List<CustomersGroup> customersGroups;

	public ContactsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		customersGroups = new ArrayList<CustomersGroup>();
	}

	/**
	 * Copies the elements instead of keeping the caller's list, so later adds or removes on the
	 * caller's list do not reach the adapter. A null argument throws from addAll.
	 */
	public void setList(List<CustomersGroup> customers) {
		customersGroups.clear();
		customersGroups.addAll(customers);
	}
	
	public List<CustomersGroup> getList(){
		return customersGroups;
	}

	@Override
	public int getSectionCount() {
		return customersGroups.size();
	}

	/**
	 * Lookup that checks its bounds and returns null for a negative or too-large index; for
	 * example, section 3 with three groups gives null. It casts each entry to ContactCustomer, so
	 * a group holding another Customer type throws ClassCastException.
	 */
	public ContactCustomer getCustomer(int section, int position) {
		if (section < 0 || section >= customersGroups.size())
			return null;
		if (position < 0)
			return null;
		CustomersGroup group = customersGroups.get(section);
		if (position < group.getCustomers().size()) {
			return (ContactCustomer) group.getCustomers().get(position);
		}
		return null;
	}

	@Override
	public int getCountForSection(int section) {
		// Indexes directly without a range check, so a section outside 0..getSectionCount()-1
		// throws IndexOutOfBoundsException.
		return customersGroups.get(section).getCustomers().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ItemHolder holder = null;
		// A recycled view already carries its ItemHolder as its tag, so the layout is only
		// inflated and searched when no view is passed in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.customer_contact_item,
					parent, false);
			holder = new ItemHolder();
			holder.imgPhoto = (RemoteImageView) convertView
					.findViewById(R.id.imgphoto);
			holder.tvcustomername = (TextView) convertView
					.findViewById(R.id.tvcustomername);
			holder.tvcustomerstate = (TextView) convertView
					.findViewById(R.id.tvcustomerstate);
			holder.tvSpec = (TextView) convertView.findViewById(R.id.tvspec);
			holder.ivImportant = (ImageView) convertView
					.findViewById(R.id.ivimportant);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Indexes directly, so section and position must be in range and the entry must be a
		// ContactCustomer.
		ContactCustomer customer = (ContactCustomer) customersGroups.get(section).getCustomers()
				.get(position);
		// Resets to the placeholder before setting the new URL so that a recycled row does not
		// keep the previous customer's photo.
		holder.imgPhoto.setImageResource(R.drawable.people);
		holder.imgPhoto.setTag(customer.getCustomerPhoto());
		holder.imgPhoto.setImageUrl(customer.getCustomerPhoto());
		String noteName = customer.getCustomerNoteName();
		// Prefers the note name when StringUtils.isValid accepts it and falls back to the customer
		// name. That getter returns "" rather than null.
		holder.tvcustomername.setText(StringUtils.isValid(noteName)?noteName:customer.getCustomerName());
		holder.tvcustomerstate.setText(customer.getIntention());
		holder.tvSpec.setText(customer.getSpec());
		// GONE rather than INVISIBLE, so the marker takes no space in the row when the customer is
		// not important.
		holder.ivImportant.setVisibility(customer.isImporttant()
				? View.VISIBLE
				: View.GONE);

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pending_header, parent,
					false);

			holder = new HeaderHolder();
			holder.tvHeader = (TextView) convertView
					.findViewById(R.id.tvheader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		String groupName = customersGroups.get(section).getGroupName();
		// A null group name leaves the header's current text as it is, which on a recycled view is
		// the previous section's name.
		if (groupName != null)
			holder.tvHeader.setText(groupName);

		return convertView;
	}

	/**
	 * Caches the row's child views so each bind needs no view lookups.
	 */
	private class ItemHolder {
		RemoteImageView imgPhoto;
		TextView tvcustomername;
		TextView tvcustomerstate;
		TextView tvSpec;
		ImageView ivImportant;
	}
	
	/**
	 * Caches the header TextView in the same way for section headers.
	 */
	private class HeaderHolder {
		TextView tvHeader;
	}
}
