/*
 * Lists all contacts from ContactDb grouped into named sections, with a letter side bar to jump
 * between groups. Tapping a row opens CustomerDetailActivtity. A long press leads through two
 * dialogs to a server delete request, and only a successful response removes the customer locally,
 * together with its schedules, detail cache and pending entry. A ContactsRefresh receiver,
 * registered in onCreate and unregistered in onDestroy, reloads the list whenever
 * CustomerFragment.notifyAllSub fires, including the broadcast this fragment sends after a delete.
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
import com.calbedor.dealers.handler.GroupsHandler;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.ContactsRefreshReceiver;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.adapter.ContactsAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.DeleteConfirmDialog;
import com.calbedor.dealers.widget.MyLetterListView;
import com.calbedor.dealers.widget.OneBtnDialog;
import com.calbedor.framework.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubContactsFragment extends BaseFragment {
    /**
     * Created in onCreate before any view exists, so loadContacts and the receiver can fill it
     * while there is no list view yet.
     */
    private ContactsAdapter contactsAdapter;

    /**
     * Null until onCreateView runs, which is why checkData tests it.
     */
    private View nodata;
    /**
     * Request code passed to doPostRequest and matched in onRequestSucceed.
     */
    private final static int DELETE_CUSTOMER = 0;
    /**
     * 记录是否需要刷新数据
     */
    public boolean reLoadData = false;
    /**
     * Registered on the host activity, so it must be unregistered from that same activity in
     * onDestroy.
     */
    private ContactsRefreshReceiver mRefreshReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before loadContacts, which writes the loaded groups into this adapter;
        // checkData does nothing here because nodata is not set yet.
        contactsAdapter = new ContactsAdapter(getActivity());
        loadContacts();
        super.onCreate(savedInstanceState);

        mRefreshReceiver = new ContactsRefreshReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When no adapter exists, the reload is deferred through reLoadData to the next
                // onCreateView; otherwise the list reloads at once.
                if (contactsAdapter == null) {
                    reLoadData = true;
                } else {
                    loadContacts();
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.calbedor.dealer.ContactsRefresh");
        getActivity().registerReceiver(mRefreshReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity is null once the fragment is detached, and in that case unregistering is
        // skipped.
        Context context = getActivity();
        if (context != null) {
            context.unregisterReceiver(mRefreshReceiver);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_contacts_frag, container, false);
        nodata = v.findViewById(R.id.nodata);
        final PinnedHeaderListView listview = (PinnedHeaderListView) v.findViewById(R.id.lvcustomer);
        // The same adapter outlives the view, so a recreated view shows the groups that are
        // already loaded.
        listview.setAdapter(contactsAdapter);

        listview.setOnItemClickListener(itemClick);

        listview.setOnItemLongClickListener(onItemLongClick);
        MyLetterListView letterListView = (MyLetterListView) v.findViewById(R.id.letter_listview);
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String key) {
                // The touched key is matched against the group names in the current list, and the
                // list jumps to the returned index.
                List<CustomersGroup> groups = contactsAdapter.getList();
                int position = GroupsHandler.searchIndexByGroupName(key, groups);
                listview.setSelection(position);
            }
        });
        letterListView.setVisibility(View.VISIBLE);
        // Applies a refresh that arrived while no adapter existed, then clears the flag so it runs
        // once.
        if (reLoadData) {
            Logger.i(this, "refresh data!");
            loadContacts();
            reLoadData = false;
        }
        // Now that nodata exists, the empty-state view can be set for the current list.
        checkData();

        return v;
    }

    private PinnedHeaderListView.OnItemLongClickListener onItemLongClick = new PinnedHeaderListView.OnItemLongClickListener() {

        @Override
        public void onItemLongClick(AdapterView<?> adapterView, View view, final int section, int position, long id) {
            // section selects the group and position the customer within it, so the pair indexes
            // the adapter's list as it was at the time of the press.
            final ContactCustomer contactCustomer = (ContactCustomer) contactsAdapter.getList().get(section).getCustomers().get(position);
            OneBtnDialog oneBtnDialog = new OneBtnDialog(getActivity());
            // Shows the note name when StringHelper.isValid accepts it, otherwise the customer
            // name; the confirm message uses the same rule.
            oneBtnDialog.setTitle(StringHelper.isValid(contactCustomer.getCustomerNoteName()) ? contactCustomer.getCustomerNoteName() : contactCustomer.getCustomerName(), getResources()
                    .getString(R.string.customer_delete));
            oneBtnDialog.setOnClickListener(new OneBtnDialog.OnClickListener() {

                @Override
                public void onClick() {
                    UMHelper.onEvent(getActivity(), UMHelper.Click_DEL, UMHelper.ContactsPage);
                    // A second confirmation is required; cancelling it sends nothing and leaves
                    // the contact in place.
                    DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(getActivity());
                    confirmDialog.setInfo("温馨提示", "确定要删除客户" + (StringHelper.isValid(contactCustomer.getCustomerNoteName()) ? contactCustomer.getCustomerNoteName() : contactCustomer.getCustomerName()) + "?");
                    confirmDialog.setonConfirmClickListener(new DeleteConfirmDialog.ConfirmClickListener() {

                        @Override
                        public void onOkClick() {
                            UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_T, UMHelper.ContactsPage);
                            // The user and dealer ids from the stored account identify who asks
                            // for the delete.
                            AccountDB accDb = AccountDB.getInstance();
                            int sid = accDb.getUserID();
                            int did = accDb.getDealerID();
                            // The section goes along with the request; the success handler finds
                            // the customer's group itself.
                            requestDelete(sid, did, contactCustomer, section);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                    confirmDialog.show();
                }
            });
            oneBtnDialog.show();

        }
    };

    private PinnedHeaderListView.OnItemClickListener itemClick = new PinnedHeaderListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            // Passes the tapped customer to the detail screen under the "_Customer" key.
            ContactCustomer customer = (ContactCustomer) contactsAdapter.getList().get(section).getCustomers().get(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(), CustomerDetailActivtity.class);
            intent.putExtra("_Customer", customer);
            startActivity(intent);
        }
    };

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
        switch (requestCode) {
            case DELETE_CUSTOMER:
                // A non-zero return code leaves every local store untouched, so the contact stays
                // listed.
                if (response.getReturnCode() != 0) {
                    toast("删除失败!");
                    return;
                }
                // The objs order matches the extra arguments given to doPostRequest in
                // requestDelete: the customer first, then its section index (not used).
                Customer customer = (Customer) objs[0];

                // Removed from the database first, so the reload that notifyAllSub below triggers
                // in this same fragment no longer finds the customer.
                ContactDb.getInstance().delete(customer.getCustomerId());
                // The group is looked up now, since a refresh may have reloaded the list since the
                // long click. An emptied group is dropped so no header is left without rows.
                CustomersGroup.removeCustomer(contactsAdapter.getList(), customer);
                contactsAdapter.notifyDataSetChanged();
                // Broadcasts ContactsRefresh to every registered listener, this fragment's own
                // receiver included.
                CustomerFragment.notifyAllSub();
                // 清空该用户的所有日程
                AlarmManager.getInstance().deleteSchedules(customer.getCustomerId());
                // 清空接待详情
                DetailCacheDB.getInstance().deleteDetailCache(customer.getCustomerId());

                Intent intent;
                // 清空pending数据,判断该用户是否在pending表中存在
                if (PendingCacheDB.getInstance().isExit(customer.getCustomerId())) {
                    // 抛出广播
                    intent = new Intent();
                    // The broadcast carries 204 in the "Event" extra and the customer id in
                    // "Data"; it is sent only while the fragment is attached to an activity.
                    intent.setAction("com.calbedor.dealer.PendingHandle");
                    intent.putExtra("Event", 204);
                    intent.putExtra("Data", customer.getCustomerId());
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                }

                toast("删除成功!");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
        // Shows the server's message text as given.
        toast(message);
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        // Each reload replaces the whole list from ContactDb and passes it through
        // GroupsHandler.reversePound before display.
        List<CustomersGroup> customerGroups = ContactDb.getInstance().getContact();
        GroupsHandler.reversePound(customerGroups);
        contactsAdapter.setList(customerGroups);
        contactsAdapter.notifyDataSetChanged();
        checkData();
    }

    @Override
    public void doNetworkInitRequest() {

    }

    private void checkData() {
        if (nodata != null) {
            // An empty group list shows the nodata view, and any groups hide it.
            nodata.setVisibility(contactsAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void requestDelete(int sid, int did, ContactCustomer customer, final int section) {
        String url = UrlHelper.makeDeleteCustomerUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // Ids are sent as decimal strings, so sid 42 becomes "42".
        params.put("sid", sid + "");
        params.put("did", did + "");
        params.put("cid", customer.getCustomerId() + "");
        // The customer and section go along as the request's extra objects and come back in
        // onRequestSucceed's objs in that order.
        doPostRequest(DELETE_CUSTOMER, url, params, NoResultParser.class, customer, section);
    }
}
