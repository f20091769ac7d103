/*
 * Shows the customers marked important as lettered sections in a pinned-header list, with a letter
 * strip that jumps to a section, a tap that opens customer detail and a long press that unmarks
 * the customer. The list comes from ContactDb and is reloaded on each contacts-refresh broadcast,
 * which the fragment registers for in onCreate and unregisters in onDestroy. Unmarking changes the
 * local database and the list at once, and only then posts to the server. If the server answers
 * with a non-zero code or the request fails, the customer id is stored in ImportantBackDb, and
 * TimerHandler is started if the network is up.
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
import com.calbedor.dealers.db.ImportantBackDb;
import com.calbedor.dealers.handler.GroupsHandler;
import com.calbedor.dealers.handler.TimerHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.ContactsRefreshReceiver;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.ui.base.BaseFragment;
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
import com.calbedor.dealers.widget.MyLetterListView;
import com.calbedor.dealers.widget.OneBtnDialog;
import com.calbedor.framework.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：重要客户
 */
public class SubImportantFragment extends BaseFragment {
    /// <summary>
    /// 将客户从重要客户标记中删除
    /// </summary>
    private static final int REMOVE_FROM_IMPORTANT = 0;

    private ContactLastOrImportantAdapter contactsAdapter;
    private View nodata;
    /**
     * Set by the refresh receiver only when the adapter is null; onCreateView then reloads the
     * list and clears the flag.
     */
    private boolean reLoadData = false;
    private ContactsRefreshReceiver mRefreshReceiver = null;

    public void onCreate(Bundle savedInstanceState) {
        // The adapter is built before initAdapterData and before super.onCreate, so the list is
        // filled from the database before any view exists; checkData does nothing while nodata is
        // still null.
        contactsAdapter = new ContactLastOrImportantAdapter(getActivity(), ContactLastOrImportantAdapter.Type.importantContact, this);
        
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
        // The receiver is registered on the hosting activity, so it must be unregistered on that
        // same activity, which onDestroy does.
        getActivity().registerReceiver(mRefreshReceiver, filter);
    }

    public void onDestroy() {
        super.onDestroy();

        Context context = getActivity();
        // getActivity() returns null once the fragment is detached, and in that case
        // unregisterReceiver is not called.
        if (context != null) {
            context.unregisterReceiver(mRefreshReceiver);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sub_contacts_frag, container, false);
        // Kept in a field so that initAdapterData and checkData can toggle the empty-state view
        // after later reloads.
        nodata = rootView.findViewById(R.id.nodata);

        final PinnedHeaderListView listview = (PinnedHeaderListView) rootView.findViewById(R.id.lvcustomer);
        listview.setAdapter(contactsAdapter);
        listview.setOnItemClickListener(itemClick);
        listview.setOnItemLongClickListener(itemLongClick);
        final MyLetterListView letterListView = (MyLetterListView) rootView.findViewById(R.id.letter_listview);
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String key) {
                List<CustomersGroup> groups = contactsAdapter.getList();

                // The index is looked up in the adapter's current group list on every touch, so
                // the jump always follows the groups as they are now, including after a refresh.
                int position = GroupsHandler.searchIndexByGroupName(key, groups);
                listview.setSelection(position);

                Logger.i(SubImportantFragment.this, "LetterChanged:" + key + " position:" + position);
            }
        });
        letterListView.setVisibility(View.VISIBLE);

        // Applies a refresh that arrived while the adapter was not yet available.
        if (reLoadData) {
            Logger.i(this, "refresh data!");

            initAdapterData();

            reLoadData = false;
        }

        // Runs after nodata has been found, because the initAdapterData call in onCreate ran
        // before the view existed and could not show or hide it.
        checkData();

        Logger.i(this, "onCreateView");

        return rootView;
    }

    private void initAdapterData() {
        // Replaces the adapter's whole list on each call instead of merging, so the database state
        // wins over any change made only in the list.
        List<CustomersGroup> customersGroup = ContactDb.getInstance().getImporttantCustomer();
        GroupsHandler.reversePound(customersGroup);// 将 # 放到集合的最后
        contactsAdapter.setList(customersGroup);
        contactsAdapter.notifyDataSetChanged();
        checkData();
    }
    
    private void checkData() {
    	if(nodata != null) {
    		// The check counts groups, not customers: an empty group list shows nodata, and
    		// anything else hides it.
    		nodata.setVisibility(contactsAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
    	}
    }

    /**
     * 用户点击客户条目 进入客户详情页
     */
    private PinnedHeaderListView.OnItemClickListener itemClick = new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int sectionIndex, int position, long id) {
            // sectionIndex picks the group and position picks the customer inside it; the cast
            // expects every entry in this list to be a ContactCustomer.
            ContactCustomer customer = (ContactCustomer) contactsAdapter.getList().get(sectionIndex).getCustomers().get(position);

            Intent intent = new Intent();
            intent.setClass(getActivity(), CustomerDetailActivtity.class);
            intent.putExtra("_Customer", customer);
            startActivity(intent);
        }
    };

    /**
     *用户长点击客户条目 弹出提示是否从重要标记中删除
     */
    public PinnedHeaderListView.OnItemLongClickListener itemLongClick = new PinnedHeaderListView.OnItemLongClickListener() {

        @Override
        public void onItemLongClick(AdapterView<?> parent, View view, int sectionIndex, int position, long id) {
            // Resolved at long-press time, so the dialog keeps acting on this customer object even
            // if the list is reloaded while it is open.
            final Customer customer = contactsAdapter.getList().get(sectionIndex).getCustomers().get(position);
            // The section index is captured at long-press time and handed to removeFromImportant
            // when the dialog button is pressed; that looks the group up again.
            final int section = sectionIndex;

            OneBtnDialog dialog = new OneBtnDialog(getActivity());
            // The title shows the note name when StringHelper.isValid accepts it and the
            // customer's name otherwise, followed by the remove-from-important prompt.
            dialog.setTitle(
                    StringHelper.isValid(customer.getCustomerNoteName()) ? customer.getCustomerNoteName() : customer.getCustomerName(),
                    getResources().getString(R.string.customer_remove_from_important));

            final OneBtnDialog.OnClickListener clickListener = new OneBtnDialog.OnClickListener() {
                @Override
                public void onClick() {
                    // The click is logged to analytics, and then the removal runs at once with no
                    // second confirmation.
                    UMHelper.onEvent(getActivity(), UMHelper.Click_CustomerDetailPage_RemoveMark,
                            UMHelper.VipPage);
                    removeFromImportant(customer, section);
                }
            };
            dialog.setOnClickListener(clickListener);
            dialog.show();
        }
    };

    /**
     * 请求成功
     * @param id
     * @param response
     */
    protected void onRequestSucceed(int id, Response response, Object[] objs) {
        switch (id) {
        case REMOVE_FROM_IMPORTANT:
            Logger.i(this, "remove_from_important!");
            
            // objs holds the extra arguments that removeFromImportant passed to doPostRequest,
            // with the customer first and the section index second.
            Customer customer = (Customer)objs[0];
            int section = (Integer)objs[1];
            
            // A return code of 0 needs nothing more, because the local database and the list were
            // already changed; any other code takes the same path as a failed request in
            // onRequestError.
            if (response.getReturnCode() != 0) {
            	ImportantBackDb.getInstance().addImportant(customer.getCustomerId(), 0);
            	
            	if(NetworkStateWatcher.isNetworkEnable()) {
                    TimerHandler.getInstance().start();
            	}
            }
            break;
        default:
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
        switch (id) {
	        case REMOVE_FROM_IMPORTANT:
	        	Customer customer = (Customer)objs[0];
	        	// The local unmark stays in place. The customer id is recorded in ImportantBackDb
	        	// with 0, and TimerHandler is started only while NetworkStateWatcher reports a
	        	// usable network.
	        	ImportantBackDb.getInstance().addImportant(customer.getCustomerId(), 0);
	        	
	        	if(NetworkStateWatcher.isNetworkEnable()) {
                    TimerHandler.getInstance().start();
            	}
	    		break;
        }
    }

    /**
     * 初始化时，请求网络　子Frament不需要请求网络
     */
    @Override
    public void doNetworkInitRequest() {

    }

    /**
     * 用户长按客户条目 选取确定后删除
     * @param customer
     * @param sectionIndex
     */
    private void removeFromImportant(Customer customer, int sectionIndex){
        // 本地DB修改
        ContactDb.getInstance().updateCustomerImportantState(customer.getCustomerId(), false);
        // Adapter修改，客户列表修改
        // The entry is removed by object from the group that holds it now, since a refresh may
        // have reloaded the list while the dialog was open. A group left with no customers is
        // dropped so no empty section header remains.
        CustomersGroup.removeCustomer(contactsAdapter.getList(), customer);
        
        contactsAdapter.notifyDataSetChanged();
        // Refreshes the other customer tabs after the local change and before the server has
        // answered.
        CustomerFragment.notifyAllSub();
        
        // 服务端请求
        AccountDB accDB = AccountDB.getInstance();
        int sid = accDB.getUserID();
        int did = accDB.getDealerID();
        
        // The server call uses the mark-as-important endpoint: ismain "0" turns the mark off, and
        // datas carries the single customer id as a string.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sid", String.valueOf(sid));
        params.put("did", String.valueOf(did));
        params.put("datas", String.valueOf(customer.getCustomerId()));
        params.put("ismain", "0");
        
        // customer and sectionIndex are passed through so that the callbacks can read them back as
        // objs[0] and objs[1].
        doPostRequest(REMOVE_FROM_IMPORTANT, UrlHelper.makeMarkCustomerToImportantUrl(),
                params, NoResultParser.class, customer, sectionIndex);
    }
}
