/*
 * Shows customers in titled sections for either the recent-contact or the important-contact list,
 * with call and IM/SMS buttons on each row. setList copies the groups, and the section callbacks
 * read counts and items from them. getItemView binds each ContactCustomer and hangs an OnClick and
 * a long-click handler on its buttons. Those handlers route through ContactHandler for calls, IM
 * or SMS. After a successful call or SMS the customer is recorded in ContactDb and
 * CustomerFragment.notifyAllSub is called. If the customer was pending at bind time, it is also
 * removed from PendingCacheDB and a PendingHandle broadcast with event 204 carries its id. The
 * Type decides which analytics events fire and whether contact time and the margin view show.
 */
package com.calbedor.dealers.ui.tabs.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.handler.ContactHandler;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.SectionedBaseAdapter;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

public class ContactLastOrImportantAdapter extends SectionedBaseAdapter {

    /**
     * Mode of the adapter: lastContact shows contact time and hides the margin view,
     * importantContact shows the margin and no time; both select different analytics event names.
     */
    public enum Type {lastContact, importantContact}

    /**
     * Owned by the adapter; setList replaces its contents and getList hands out this live list
     * itself.
     */
    private List<CustomersGroup> customersGroups;

    private LayoutInflater mInflater;

    private Context context;

    private Type type;
    
    /**
     * Passed through to every ContactHandler call as the host fragment.
     */
    private Fragment mFrgt;

    public ContactLastOrImportantAdapter(Context context, Type type, Fragment frgt) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.customersGroups = new ArrayList<>();
        this.type = type;
        this.mFrgt = frgt;
    }

    /**
     * Clears and then copies the elements, so later changes to the caller's list do not reach the
     * adapter; a null argument makes addAll throw. This method does not notify observers.
     */
    public void setList(List<CustomersGroup> customers) {
        this.customersGroups.clear();
        this.customersGroups.addAll(customers);
    }

    public List<CustomersGroup> getList() {
        return this.customersGroups;
    }

    @Override
    public int getSectionCount() {
        return customersGroups.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Row count of a section is the size of that group's customer list; section indexes map
        // one-to-one onto customersGroups.
        return customersGroups.get(section).getCustomers().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        ItemHolder itemHolder = null;
        // View-holder pattern: views are looked up once on inflation and recovered from the tag
        // when a row is recycled, so every field below must be reset on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.customer_last_or_important_item, parent, false);
            itemHolder = new ItemHolder();
            itemHolder.imgPhoto = (RemoteImageView) convertView
                    .findViewById(R.id.imgphoto);
            itemHolder.tvcustomername = (TextView) convertView
                    .findViewById(R.id.tvcustomername);
            itemHolder.tvcontactinfo = (TextView) convertView
                    .findViewById(R.id.tvcontactinfo);
            itemHolder.tvSpec = (TextView) convertView
                    .findViewById(R.id.tvspec);
            itemHolder.tvimorsms = (TextView) convertView
                    .findViewById(R.id.tvimorsms);
            itemHolder.btnimorsms = convertView.findViewById(R.id.btnimorsms);
            itemHolder.btncall = convertView.findViewById(R.id.btncall);
            itemHolder.imgimorsms = (ImageView) convertView
                    .findViewById(R.id.imgimorsms);
            itemHolder.tvnewcount = (TextView) convertView
                    .findViewById(R.id.tvnewcount);
            itemHolder.ivimportant = (ImageView) convertView
                    .findViewById(R.id.ivimportant);
            itemHolder.viewmargin = convertView.findViewById(R.id.viewmargin);
            itemHolder.tvphoneattribute = (TextView) convertView
					.findViewById(R.id.tvphoneattribute);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // Every customer in the groups is assumed to be a ContactCustomer; any other Customer
        // subtype fails this cast.
        final ContactCustomer customer = (ContactCustomer) customersGroups.get(section)
                .getCustomers().get(position);
        // Read once per bind and captured by both click handlers, so they act on the pending state
        // as of the last bind.
        final boolean hasPendingData = PendingCacheDB.getInstance().isExit(customer.getCustomerId());
        //Customer Photo
        itemHolder.imgPhoto.setImageResource(R.drawable.people);
        itemHolder.imgPhoto.setTag(customer.getCustomerPhoto());
        itemHolder.imgPhoto.setImageUrl(customer.getCustomerPhoto());
        //Customer Name
        String customerName = customer.getCustomerNoteName();
        // The note name wins; the real name is used when StringUtils.isValid rejects the note
        // name.
        itemHolder.tvcustomername
                .setText(!StringUtils.isValid(customerName) ? customer.getCustomerName() : customerName);

        //Time
        String contacttime = "";
        
        // Only the recent-contact list fills the contact time; in important mode the text stays
        // empty.
        if (type == Type.lastContact) {
            contacttime = TimeUtil.toFormatItemDateTime(customer.getContacttime());
            itemHolder.viewmargin.setVisibility(View.GONE);
        } else if (type == Type.importantContact) {
            itemHolder.viewmargin.setVisibility(View.VISIBLE);
        }
        itemHolder.tvcontactinfo.setText(contacttime);
        
        //Spec
        itemHolder.tvSpec.setText(customer.getSpec());
        //手机号码归属地
        itemHolder.tvphoneattribute.setText(customer.getPhoneAttribute());
    
        // The unread badge is hidden on every bind and shown again only for IM customers with
        // unread messages, since a recycled row may still show an old count.
        itemHolder.tvnewcount.setVisibility(View.INVISIBLE);
        // Recycled rows may have been disabled for a customer without a valid phone
        itemHolder.btnimorsms.setEnabled(true);
        if (customer.isHasIM()) {
            itemHolder.tvimorsms.setText("在线联系");
            itemHolder.tvimorsms.setTextColor(context.getResources()
                    .getColor(R.color.black));
            itemHolder.imgimorsms.setImageResource(R.drawable.im_bg);
            // Unread messages are counted in ConversationDB by the customer's phone; for example 3
            // unread shows "3" in the badge, while 0 keeps it hidden.
            int newCount = ConversationDB.getInstance(context).getUnreadNum(customer.getCustomerPhone());
            if (newCount > 0) {
                itemHolder.tvnewcount.setText(newCount + "");
                itemHolder.tvnewcount.setVisibility(View.VISIBLE);
            }
        }else{
            itemHolder.tvimorsms.setText("发送短信");
            itemHolder.tvimorsms.setTextColor(context.getResources()
					.getColor(R.color.green_txt));
			itemHolder.imgimorsms.setImageResource(R.drawable.sms_bg);
	    	// For SMS customers whose phone fails StringHelper.getIsPhone, the button is greyed
	    	// and disabled; the enable call above undoes this on the next bind.
	    	if(!StringHelper.getIsPhone(customer.getCustomerPhone())){
	    		itemHolder.tvimorsms.setTextColor(context.getResources().getColor(R.color.grey_txt));
	    		itemHolder.imgimorsms.setImageResource(R.drawable.sms_bg_unable);
    			itemHolder.btnimorsms.setEnabled(false);
			}           
        }
        // A long press goes straight to sendSms even for IM customers and records no click
        // analytics event, unlike a plain click.
        itemHolder.btnimorsms.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sendSms(customer, type, hasPendingData);
                return true;
            }
        });
        // One listener serves both buttons and dispatches on the clicked view's id.
        OnClick onClick = new OnClick(customer, type, hasPendingData);
        itemHolder.btnimorsms
                .setOnClickListener(onClick);
        itemHolder.btncall.setOnClickListener(onClick);
        // The important marker shows only when isImporttant is true.
        itemHolder.ivimportant.setVisibility(customer.isImporttant() ? View.VISIBLE
                : View.GONE);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        HeaderHolder headerHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pending_header, parent,
                    false);
            headerHolder = new HeaderHolder();
            headerHolder.tvHeader = (TextView) convertView
                    .findViewById(R.id.tvheader);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        String headerName = customersGroups.get(section).getGroupName();
        if (headerName != null)
            headerHolder.tvHeader.setText(headerName);
        return convertView;
    }

    /**
     * Holds the row's customer, the adapter mode and the pending flag captured when the row was
     * bound.
     */
    private class OnClick implements View.OnClickListener {

        private ContactCustomer customer;

        private Type type;

        private boolean hasPendingData;

        public OnClick(ContactCustomer customer, Type type, boolean hasPendingData) {
            this.customer = customer;
            this.type = type;
            this.hasPendingData = hasPendingData;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Logs a click event for the mode, then hands the call to ContactHandler; the
                // bookkeeping below runs only in onSuccess.
                case R.id.btncall: {
                    if (type == Type.importantContact) {
                        UMHelper.onEvent(context, UMHelper.Click_MCTab_VIPCSubPage_TEL);
                    } else if (type == Type.lastContact) {
                        UMHelper.onEvent(context, UMHelper.Click_MCPage_RCSubPage_TEL);
                    }
                    ContactHandler.getInstance().call(context, this.customer, hasPendingData, mFrgt, new ContactHandler.ContactCallback() {
                        @Override
                        public void onSuccess() {
                            if (type == Type.importantContact) {
                                UMHelper.onEvent(context, UMHelper.Event_MCPage_VIPCSubPage_TEL_T);
                            } else if (type == Type.lastContact) {
                                UMHelper.onEvent(context, UMHelper.Event_MCPage_RCSubPage_TEL_T);
                            }
                            // The row's customer is already a ContactCustomer, so it is stored
                            // directly, whereas sendSms builds a new one.
                            ContactDb.getInstance().add(customer);
                            CustomerFragment.notifyAllSub();

                            // 如果是待处理数据，则给待处理数据打标签
                            if (hasPendingData) {
                                // Removal from the pending cache comes first, then the broadcast
                                // tells listeners which customer id was handled.
                                PendingCacheDB.getInstance().remove(customer.getCustomerId());
                                sendBroadcast(204, customer.getCustomerId());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                }
                case R.id.btnimorsms: {
                    // IM customers go to IM order handling, whose success only logs; no ContactDb
                    // record or pending cleanup happens on this path.
                    if (this.customer.isHasIM()) {
                        if (type == Type.importantContact) {
                            UMHelper.onEvent(context, UMHelper.Click_MCTab_VIPCSubPage_IM);
                        } else if (type == Type.lastContact) {
                            UMHelper.onEvent(context, UMHelper.Click_MCPage_RCSubPage_IM);
                        }
                        ContactHandler.getInstance().imHandleOrder(context, this.customer, mFrgt, new ContactHandler.ContactCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.i(ContactLastOrImportantAdapter.this, "handled!");
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        if (type == Type.importantContact) {
                            UMHelper.onEvent(context, UMHelper.Click_MCTab_VIPCSubPage_SMS);
                        } else if (type == Type.lastContact) {
                            UMHelper.onEvent(context, UMHelper.Click_MCPage_RCSubPage_SMS);
                        }
                        // Non-IM customers send an SMS after a mode-specific click event.
                        sendSms(customer, type, hasPendingData);
                    }
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private class HeaderHolder {
        TextView tvHeader;
    }

    @SuppressWarnings("unused")
    private class ItemHolder {
        RemoteImageView imgPhoto;
        TextView tvcustomername;
        TextView tvcontactinfo;
        TextView tvSpec;
        TextView tvimorsms;
        View btnimorsms;
        View btncall;
        ImageView imgimorsms;
        TextView tvintentionarea;
        TextView tvnewcount;
        ImageView ivimportant;
        View viewmargin;
		TextView tvphoneattribute;
    }


    /**
     * Takes a plain Customer, so before storing it converts it into a new ContactCustomer with
     * fromPendingCustomer. On success it records the customer the same way as a completed call.
     */
    private void sendSms(final Customer customer, final Type type, final boolean hasPendingData) {
        ContactHandler.getInstance().sendSMS(context, customer, hasPendingData, mFrgt, new ContactHandler.ContactCallback() {
            @Override
            public void onSuccess() {
                if (type == Type.lastContact) {
                    UMHelper.onEvent(context,
                            UMHelper.Event_MCPage_RCSubPage_SMS_T);
                } else if (type == Type.importantContact) {
                    UMHelper.onEvent(context,
                            UMHelper.Event_MCPage_VIPCSubPage_SMS_T);
                }
                ContactCustomer contactCustomer = new ContactCustomer();
                contactCustomer.fromPendingCustomer(customer);
                ContactDb.getInstance().add(contactCustomer);
                CustomerFragment.notifyAllSub();
                //如果是待处理数据，则给待处理数据打标签
                if (hasPendingData) {
                    PendingCacheDB.getInstance().remove(
                            customer.getCustomerId());
                    sendBroadcast(204, customer.getCustomerId());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Broadcasts the same PendingHandle action that ModifyCustomerActivity uses, but adds a Data
     * extra, which here is always a customer id.
     */
    private void sendBroadcast(int event, int data) {
        Intent intent = new Intent();
        intent.setAction("com.calbedor.dealer.PendingHandle");
        intent.putExtra("Event", event);
        intent.putExtra("Data", data);
        context.sendBroadcast(intent);
    }
}
