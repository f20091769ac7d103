/*
 * Shows recently contacted customers from ContactDb in a pinned-header list, reloaded whenever the
 * contacts-refresh broadcast arrives, with the receiver registered in onCreate and unregistered in
 * onDestroy. Tapping an entry opens customer detail. Deleting takes two steps, the long-press
 * dialog and then a confirm dialog, and only after both does it post a delete request. Unlike
 * unmarking in SubImportantFragment, local data is removed only after the server returns code 0.
 * That removal also clears the customer's alarm schedules and detail cache, and broadcasts a
 * pending-handle event when the customer is in the pending queue.
 */
package com.calbedor.dealers.ui.tabs.customer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.DetailCacheDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.ContactsRefreshReceiver;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.adapter.ContactLastOrImportantAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.DeleteConfirmDialog;
import com.calbedor.dealers.widget.OneBtnDialog;
import com.calbedor.framework.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：最近联系客户
 *
 */
public class SubLastContactFragment extends BaseFragment {
	
    /**
     * Request id for the delete call; onRequestSucceed switches on it.
     */
    private final static int DELETE_CUSTOMER = 0;

    private PinnedHeaderListView listview;
    /**
     * Public, unlike the same flag in SubImportantFragment; the receiver sets it when the adapter
     * is null, and onCreateView clears it after reloading.
     */
    public boolean reLoadData = false;
    private ContactLastOrImportantAdapter contactsAdapter;
    private View nodata;
    private ContactsRefreshReceiver mRefreshReceiver = null;
    
    public void onCreate(Bundle savedInstanceState) {
        // Built first so that initAdapterData can fill it before super.onCreate; with nodata still
        // null, checkData does nothing yet.
        contactsAdapter = new ContactLastOrImportantAdapter(getActivity(), ContactLastOrImportantAdapter.Type.lastContact, this);
        
        initAdapterData();
        
        super.onCreate(savedInstanceState);
        
        mRefreshReceiver = new ContactsRefreshReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (contactsAdapter == null) {
                    reLoadData = true;
                } else {
                	initAdapterData();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.calbedor.dealer.ContactsRefresh");
        // The receiver is tied to the activity that registered it; onDestroy unregisters it only
        // if getActivity() still returns an activity.
        getActivity().registerReceiver(mRefreshReceiver, filter);
    }

    public void onDestroy() {
    	super.onDestroy();

    	Context context = getActivity();
        if (context != null) {
            context.unregisterReceiver(mRefreshReceiver);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sub_contacts_frag, container, false);
        nodata = rootView.findViewById(R.id.nodata);
        
        listview = (PinnedHeaderListView) rootView.findViewById(R.id.lvcustomer);
        listview.setAdapter(contactsAdapter);
        // Makes the new list view draw the data loaded in onCreate or by refreshes that arrived
        // before this view existed.
        contactsAdapter.notifyDataSetChanged();
        listview.setOnItemClickListener(itemClick);
        listview.setOnItemLongClickListener(onItemLongClick);
        if (reLoadData) {
        	Logger.i(this, "refresh data!");
            initAdapterData();
            reLoadData = false;
        }
        
        checkData();
        
        Logger.i(this, "onCreateView");
        
        return rootView;
    }
    
    private void initAdapterData() {
        // Unlike the important list, these groups are shown in the order ContactDb returns them,
        // and the # group is not moved.
        List<CustomersGroup> customersGroup = ContactDb.getInstance().getLastContactCustomer();
        contactsAdapter.setList(customersGroup);
        contactsAdapter.notifyDataSetChanged();
        checkData();
    }
    
    private void checkData() {
    	if(nodata != null) {
    		// Empty means no groups at all: in that case nodata is shown, and otherwise it is
    		// hidden.
    		nodata.setVisibility(contactsAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
    	}
    }

    /**
     * 用户点击最近联系客户列表项
     */
    private PinnedHeaderListView.OnItemClickListener itemClick = new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int sectionIndex, int position, long id) {
            	// sectionIndex selects the group and position selects the customer within it; the
            	// entry goes to the detail screen under the "_Customer" extra.
            	ContactCustomer customer = (ContactCustomer) contactsAdapter.getList().get(sectionIndex).getCustomers().get(position);
	            Intent intent = new Intent();
	            intent.setClass(getActivity(), CustomerDetailActivtity.class);
	    		intent.putExtra("_Customer", customer);
	    		startActivity(intent);
        }
    };
    
    /**
     * 用户长点击客户 弹出删除对话框
     */
    private PinnedHeaderListView.OnItemLongClickListener onItemLongClick = new PinnedHeaderListView.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(AdapterView<?> parent, View view, int sectionIndex, int position, long id) {
        	// Captured as final so that both nested dialog listeners act on this customer even if
        	// the list reloads in between.
        	final ContactCustomer contactCustomer = (ContactCustomer) contactsAdapter.getList().get(sectionIndex).getCustomers().get(position);
        	final int section = sectionIndex;
        	
        	OneBtnDialog oneBtnDialog = new OneBtnDialog(getActivity());
        	
        	oneBtnDialog.setTitle(StringHelper.isValid(contactCustomer.getCustomerNoteName()) ?
        			contactCustomer.getCustomerNoteName() : contactCustomer.getCustomerName(), getResources().getString(R.string.delete));
        	
        	OneBtnDialog.OnClickListener onClickListener = new OneBtnDialog.OnClickListener() {
				@Override
				public void onClick() {
					// The first dialog only logs the delete click and opens a confirmation;
					// nothing is deleted until onOkClick.
					UMHelper.onEvent(getActivity(), UMHelper.Click_DEL, UMHelper.RecentPage);
					
					DeleteConfirmDialog dialog = new DeleteConfirmDialog(getActivity());
					dialog.setInfo("温馨提示", "确定要删除" + (StringHelper.isValid(contactCustomer.getCustomerNoteName()) ?
		        			contactCustomer.getCustomerNoteName() : contactCustomer.getCustomerName()) + "?");
					dialog.setonConfirmClickListener(new DeleteConfirmDialog.ConfirmClickListener() {
						@Override
						public void onOkClick() {
							UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_T, UMHelper.RecentPage);
							
		    	    		// The user and dealer ids are read when the user confirms, not when
		    	    		// the long press happens.
		    	    		AccountDB accDb = AccountDB.getInstance();
		    	    		int sid = accDb.getUserID();
		    	    		int did = accDb.getDealerID();
		    	    		requestDelete(sid, did, contactCustomer, section);
						}
						
						// Cancelling closes the confirmation without sending a request or changing
						// anything locally.
						@Override
						public void onCancelClick() {
							
						}
					});
					dialog.show();
				}
        	};
		    
        	oneBtnDialog.setOnClickListener(onClickListener);
	        oneBtnDialog.show();
        }
    };
    
    /**
     * 根据点击的列表项
     * @param sid    用户ID
     * @param did    经销商ID
     * @param customer 客户
     * @param section
     */
    private void requestDelete(int sid, int did, Customer customer, int section) {
    	
    	String url = UrlHelper.makeDeleteCustomerUrl();
    	
    	 // Only ids are sent, each as a string, and the customer is identified by "cid".
    	 Map<String, Object> params = new HashMap<String, Object>();
         params.put("sid", String.valueOf(sid));
         params.put("did", String.valueOf(did));
         params.put("cid", String.valueOf(customer.getCustomerId()));
    	
		// customer and section come back as objs[0] and objs[1] in onRequestSucceed, which
		// uses only the customer.
		doPostRequest(DELETE_CUSTOMER, url, params, NoResultParser.class, customer, section);
	}

    /**
     * 请求成功
     * @param id 请求id
     * @param response 返回体
     */
    @Override
    protected void onRequestSucceed(int id, Response response, Object[] objs) {
        switch (id) {
        case DELETE_CUSTOMER:
        	
        	// Only code 0 removes anything locally; on any other code the list and the database
        	// stay as they are, and a failure toast is shown.
        	if(response.getReturnCode() == 0) {
        		Customer customer = (Customer)objs[0];
        	
	        	ContactDb.getInstance().delete(customer.getCustomerId());
	    		
	    		// The group is looked up now, since the list may have changed since the long
	    		// press. A group emptied by this removal is dropped.
	    		CustomersGroup.removeCustomer(contactsAdapter.getList(), customer);
	            
	            // The alarm schedules and cached detail keyed by this customer id are removed
	            // along with the contact row.
	            AlarmManager.getInstance().deleteSchedules(customer.getCustomerId());
	            
	            DetailCacheDB.getInstance().deleteDetailCache(customer.getCustomerId());
	            
	    		contactsAdapter.notifyDataSetChanged();
	    		// Refreshes the other customer tabs once this list has been updated.
	    		CustomerFragment.notifyAllSub();
	    		
	            // 检测是否在发送队列中
	    		if(PendingCacheDB.getInstance().isExit(customer.getCustomerId())) {
	            	Intent intent = new Intent();
	            	intent.setAction("com.calbedor.dealer.PendingHandle");
	    		    intent.putExtra("Event", 204);
	    		    intent.putExtra("Data", customer.getCustomerId());
	            	
	    		    // The response can arrive after the fragment has detached, and in that case
	    		    // the broadcast is skipped.
	    		    if(getActivity() != null)
	    		    	getActivity().sendBroadcast(intent);
	            }
        	} else {
		    	toast("删除失败!");
		    }
        	
	        break;
        }
    }

    /**
     * 请求失败
     * @param id  请求id
     * @param returnCode  返回码
     * @param responseStr 返回的字符串
     * @param objs 返回的其他信息
     */
    @Override
    protected void onRequestError(int id, int returnCode, String responseStr, Object[] objs) {
    	// Shows the raw response text for any failed request, whatever its id; no local data has
    	// changed at this point, so nothing has to be restored.
    	toast(responseStr);
    }
    
    /**
     * 初始化时，请求网络
     */
    @Override
    public void doNetworkInitRequest() {
        
    }
}
