/*
 * Shows pending customers grouped by day in a pinned-header sectioned list, with one header per
 * PendingGroup and one row per Customer. Each row offers contact by IM, SMS or phone. Every bind
 * first runs resetItem and then fills the row from the customer, its unread count in
 * ConversationDB and whether it has IM. ContactHandler callbacks finish each contact: a successful
 * SMS or call stores a ContactCustomer and refreshes the customer tabs, and all three then remove
 * the customer by id. Each removal lowers the cached itemCount and deletes the customer from
 * PendingCacheDB. It then calls the fragment's refreshCache, this adapter's notifyDataSetChanged
 * and the fragment's refreshUI, in that order.
 */
package com.calbedor.dealers.ui.tabs.pending.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.handler.ContactHandler;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.SectionedBaseAdapter;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.pending.SubPendingFragment;
import com.calbedor.dealers.ui.tabs.pending.entity.PendingGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.framework.R;

import java.util.List;
import java.util.Vector;

public class PendingAdapter extends SectionedBaseAdapter {

	private SubPendingFragment mFrgt = null;
	private LayoutInflater mInflater = null;
	private List<PendingGroup> mPendingGrounps = null;
	/**
	 * Cached row total across all groups; zero or less means stale, and getItemCount rebuilds it.
	 */
	private int itemCount = 0;

	public PendingAdapter(SubPendingFragment frgt) {
		mFrgt = frgt;
		mPendingGrounps = new Vector<PendingGroup>();
		mInflater = LayoutInflater.from(mFrgt.getActivity());
	}

	/**
	 * 设置数据
	 * 
	 * @param datas
	 */
	public void setData(List<PendingGroup> datas) {
		// The list is kept as given, and getDatas returns this same reference, so changes made
		// through either are shared.
		mPendingGrounps = datas;
		itemCount = 0;
		mFrgt.synTabTitle();
		notifyDataSetChanged();
	}

	/**
	 * 获得数据
	 * 
	 * @return 分组后的数据
	 */
	public List<PendingGroup> getDatas() {
		return mPendingGrounps;
	}

	public int getItemCount() {
		// Rebuilt only while the cache is zero or less. For example, groups of 4 and 1 give 5,
		// then each remove lowers it to 4, 3 and so on without rescanning.
		if (itemCount <= 0) {
			itemCount = 0;
			for (PendingGroup pg : mPendingGrounps) {
				itemCount += pg.getCount();
			}
			return itemCount;
		}
		return itemCount;
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		// Only empties the groups and zeroes the cache; neither the fragment nor the list is told
		// here.
		mPendingGrounps.clear();
		itemCount = 0;
	}

	@Override
	public int getSectionCount() {
		return mPendingGrounps.size();
	}

	@Override
	public int getCountForSection(int section) {
		return mPendingGrounps.get(section).getCount();
	}

	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pending_pending_item,
					parent, false);
			holder = new ItemHolder();
			holder.imgPhoto = (RemoteImageView) convertView
					.findViewById(R.id.imgphoto);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tvcustomername);
			holder.tvContactInfo = (TextView) convertView
					.findViewById(R.id.tvcontactinfo);
			holder.tvordertype = (TextView) convertView
					.findViewById(R.id.tvordertype);
			holder.tvSpec = (TextView) convertView.findViewById(R.id.tvspec);
			holder.tvNewcount = (TextView) convertView
					.findViewById(R.id.tvnewcount);
			holder.imgimorsms = (ImageView) convertView
					.findViewById(R.id.imgimorsms);
			holder.imgnew = (ImageView) convertView
					.findViewById(R.id.newcustomer);
			holder.btnIM = (LinearLayout) convertView
					.findViewById(R.id.btnimorsms);
			holder.btnCall = (LinearLayout) convertView
					.findViewById(R.id.btncall);
			holder.contact = (LinearLayout) convertView
					.findViewById(R.id.llcontact);
			holder.tvphoneattribute = (TextView) convertView
					.findViewById(R.id.tvphoneattribute);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// A recycled row still holds the previous customer's colors, visibilities and texts, so
		// the defaults are restored before filling it.
		resetItem(holder);

		final Customer customer = getPendingObject(section, position);

		holder.tvphoneattribute.setText(customer.getPhoneAttribute());
		holder.tvSpec.setText(customer.getSpec());
		// The note name wins when it is non-empty; otherwise the customer name is shown.
		holder.tvName
				.setText(customer.getCustomerNoteName().length() > 0 ? customer
						.getCustomerNoteName() : customer.getCustomerName());

		holder.imgPhoto.setBackgroundDrawable(mFrgt.getResources().getDrawable(
				R.drawable.people));
		holder.imgPhoto.setTag(customer.getCustomerPhoto());
		holder.imgPhoto.setImageUrl(customer.getCustomerPhoto());

		// 设置未读聊天消息
		int count = ConversationDB.getInstance(mFrgt.getActivity()).getUnreadNum(customer.getCustomerPhone());

		// A nonzero unread count shows the badge; zero hides it with INVISIBLE, which keeps its
		// space in the layout.
		if (count != 0) {
			holder.tvNewcount.setText(String.valueOf(count));
			holder.tvNewcount.setVisibility(View.VISIBLE);
		} else {
			holder.tvNewcount.setVisibility(View.INVISIBLE);
		}

		TextView tvim = (TextView) holder.btnIM.findViewById(R.id.tvimorsms);

		// Re-enabled on every bind, because the SMS branch disables it when
		// StringHelper.getIsPhone rejects the phone, and the row may be reused.
		holder.btnIM.setEnabled(true);
		// A customer without IM gets an SMS button instead, and the unread badge is removed with
		// GONE, overriding the visibility set above.
		if (!customer.isHasIM()) {
			tvim.setText("短信联系");
			tvim.setTextColor(mFrgt.getResources().getColor(R.color.green_txt));
			holder.imgimorsms.setImageResource(R.drawable.sms_bg);
			holder.tvNewcount.setVisibility(View.GONE);
			if (!StringHelper.getIsPhone(customer.getCustomerPhone())) {
				tvim.setTextColor(mFrgt.getResources().getColor(
						R.color.grey_txt));
				holder.imgimorsms.setImageResource(R.drawable.sms_bg_unable);
				holder.btnIM.setEnabled(false);
			}
			// A recycled row may still hold the IM row's long press for another customer.
			holder.btnIM.setOnLongClickListener(null);
			holder.btnIM.setLongClickable(false);

			holder.btnIM.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UMHelper.onEvent(mFrgt.getActivity(),
							UMHelper.Click_PendingPage_PendingSubPage_SMS);
					sms(customer, section, position);
				}

			});
		} else {
			tvim.setText("在线联系");
			tvim.setTextColor(mFrgt.getResources().getColor(R.color.black_txt));
			holder.imgimorsms.setImageResource(R.drawable.im_bg);

			holder.btnIM.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UMHelper.onEvent(mFrgt.getActivity(),
							UMHelper.Click_PendingPage_PendingSubPage_IM);
					ContactHandler.getInstance().imHandleOrder(mFrgt.getActivity(),
							customer, mFrgt, new ContactHandler.ContactCallback() {

								@Override
								public void onCancel() {
								}

								@Override
								public void onSuccess() {
									// A handled IM contact only removes the customer; unlike SMS
									// and call, it stores no ContactCustomer.
									PendingAdapter.this.remove(customer.getCustomerId());
									Logger.i(PendingAdapter.class,
											"imHandleOrder handled");
								}
							});
				}

			});
			// For IM customers, a long press falls back to the SMS flow.
			holder.btnIM.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					UMHelper.onEvent(mFrgt.getActivity(),
							UMHelper.Click_PendingPage_PendingSubPage_IM_LP);
					sms(customer, section, position);
					return true;
				}

			});
		}

		holder.btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMHelper.onEvent(mFrgt.getActivity(),
						UMHelper.Click_PendingPage_PendingSubPage_TEL);
				UMHelper.onEvent(mFrgt.getActivity(),
						UMHelper.View_PendingPage_PendingSubPage_TELDialog);
				ContactHandler.getInstance().call(mFrgt.getActivity(), customer,
						true, mFrgt,new ContactHandler.ContactCallback() {

							@Override
							public void onCancel() {

							}

							@Override
							public void onSuccess() {
								UMHelper.onEvent(mFrgt.getActivity(),
										UMHelper.Event_PendingPage_PendingSubPage_TEL_T);
								// The customer is copied into the contact database, then the
								// customer tabs are refreshed, and only then is the customer
								// dropped from this list.
								final ContactCustomer cc = new ContactCustomer();
								cc.fromPendingCustomer(customer);
								ContactDb.getInstance().add(cc);

								refreshContacts();

								// By id: the list may have changed while the dialog was open.
								PendingAdapter.this.remove(customer.getCustomerId());
							}
						});

			}
		});
		holder.tvContactInfo.setText(TimeUtil.toFormatItemDateTime(customer
				.getContacttime()));

		// Customer types other than New and Pending leave the badge as resetItem set it, GONE.
		switch (customer.getCustomerType()) {
		case Constants.CustomerType.New:
			holder.imgnew.setVisibility(View.VISIBLE);
			break;
		case Constants.CustomerType.Pending:
			holder.imgnew.setVisibility(View.GONE);
			break;
		}
		// Order types not listed here keep the empty text that resetItem set.
		switch (customer.getOrderType()) {
		case Constants.OrderType.InquiryOrder:
		case Constants.OrderType.DriverOrder:
		case Constants.OrderType.IMOrder:
			holder.tvordertype.setText("订单");
			break;
		case Constants.OrderType.Phone400Order:
			holder.tvordertype.setText("400电话");
			break;
		}
		return convertView;
	}

	/**
	 * Opens the SMS dialog through ContactHandler; both the plain SMS button and the IM long press
	 * come here.
	 */
	private void sms(final Customer customer, final int section, final int postion) {
		UMHelper.onEvent(mFrgt.getActivity(),
				UMHelper.View_PendingPage_PendingSubPage_SMSDialog);
		ContactHandler.getInstance().sendSMS(mFrgt.getActivity(), customer, true,
				mFrgt, new ContactHandler.ContactCallback() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onSuccess() {
						UMHelper.onEvent(mFrgt.getActivity(),
								UMHelper.Event_PendingPage_PendingSubPage_SMS_T);
						// The contact time is stamped with the current time before the copy, so
						// the stored ContactCustomer carries it.
						customer.setContacttime(System.currentTimeMillis());

						final ContactCustomer cc = new ContactCustomer();
						cc.fromPendingCustomer(customer);
						ContactDb.getInstance().add(cc);

						refreshContacts();

						// By id: the list may have changed while the dialog was open.
						PendingAdapter.this.remove(customer.getCustomerId());
					}
				});
	}

	/**
	 * Restores every field getItemView may change: name and contact-info colors, the IM icon, the
	 * visibility of the contact area and of the IM and call buttons, the hidden new-customer
	 * badge, the call label and the empty order type.
	 */
	private void resetItem(ItemHolder holder) {
		holder.tvName.setTextColor(mFrgt.getResources().getColor(
				R.color.black_txt));

		holder.imgimorsms.setImageResource(R.drawable.im_bg);
		holder.tvContactInfo.setTextColor(mFrgt.getResources().getColor(
				R.color.grey_txt));
		holder.contact.setVisibility(View.VISIBLE);
		holder.btnIM.setVisibility(View.VISIBLE);

		holder.imgnew.setVisibility(View.GONE);
		holder.btnCall.setVisibility(View.VISIBLE);
		TextView t = (TextView) holder.btnCall.findViewById(R.id.tvcall);
		t.setText("拨打电话");
		holder.tvordertype.setText("");
	}

	/**
	 * 根据位置删除潜在客户
	 * 
	 * @param section
	 * @param position
	 */

	public void remove(int section, int position) {
		try {
			PendingGroup pg = mPendingGrounps.get(section);
			// PendingGroup.remove returns an int, used here as the id whose entry is deleted from
			// PendingCacheDB.
			int id = pg.remove(position);
			// An emptied group is dropped, so every later section index shifts down by one.
			if (pg.getCount() == 0) {
				mPendingGrounps.remove(section);
			}
			itemCount--;
			PendingCacheDB.getInstance().remove(id);
			mFrgt.refreshCache();
			notifyDataSetChanged();
			mFrgt.refreshUI();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the first customer whose id equals cid, scanning groups in order and each group from
	 * its last row back; returns false when none matches.
	 */
	public boolean remove(int cid) {
		for (PendingGroup pg : mPendingGrounps) {
			for (int i = pg.getCount() - 1; i >= 0; i--) {
				Customer customer = pg.getPendingObject(i);
				if (customer.getCustomerId() == cid) {
					pg.remove(i);
					// Returning right after mPendingGrounps may have changed keeps the outer
					// for-each from advancing its iterator over a modified Vector, which would
					// throw ConcurrentModificationException.
					if (pg.getCount() == 0)
						mPendingGrounps.remove(pg);
					itemCount--;
					PendingCacheDB.getInstance().remove(cid);
					mFrgt.refreshCache();
					notifyDataSetChanged();
					mFrgt.refreshUI();
					return true;
				}
			}
		}
		return false;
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
		PendingGroup group = getPendinGroup(section);
		// For an out-of-range section, getPendinGroup returns null and the header keeps whatever
		// text the recycled view had.
		if (group != null) {
			holder.tvHeader.setText(TimeUtil.toFormatDate(group.getGroupDay()));
		}
		return convertView;
	}

	public PendingGroup getPendinGroup(int group) {
		// Returns null instead of throwing for a section outside the current group list.
		if (group < 0 || group >= mPendingGrounps.size())
			return null;
		return mPendingGrounps.get(group);
	}

	public Customer getPendingObject(int group, int index) {
		if (group < 0 || group >= mPendingGrounps.size())
			return null;
		if (index < 0)
			return null;
		PendingGroup pg = mPendingGrounps.get(group);
		// An index past the group's last customer also yields null, so callers must handle a
		// missing customer.
		if (index >= pg.getCount())
			return null;
		return pg.getPendingObject(index);
	}

	private class HeaderHolder {
		TextView tvHeader = null;
	}

	private class ItemHolder {
		RemoteImageView imgPhoto = null;
		TextView tvName = null;
		TextView tvContactInfo = null;
		TextView tvintentionarea = null;
		TextView tvSpec = null;
		LinearLayout btnIM = null;
		LinearLayout contact = null;
		ImageView imgimorsms = null;
		TextView tvordertype = null;
		ImageView imgnew = null;
		LinearLayout btnCall = null;
		TextView tvNewcount = null;
		TextView tvphoneattribute = null;
	}

	private void refreshContacts() {
		// Delegates to the static CustomerFragment.notifyAllSub after a contact has been stored.
		CustomerFragment.notifyAllSub();
	}
}
