/*
 * Shows the list of public orders a dealer can grab, held in an OrderAdapter inside a
 * pull-to-refresh PullView, with loading, no-data and no-network overlays. A load can start from
 * doNetworkInitRequest, a pull (onUpdate), a tap on an overlay or a broadcast, and each goes
 * through getOrderList. Responses come back to onRequestSucceed or onRequestError with the request
 * id that was sent. grabOrder sends a grab request tagged with the tapped row and its order; a
 * successful grab leads through GrabDialog to a direct call via ContactHandler, after which the
 * order is stored as a contact. synTabTitle broadcasts the item count so PendingFragment can
 * retitle its grab tab.
 */
package com.calbedor.dealers.ui.tabs.pending;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.handler.ContactHandler;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.SubOrderReceiver;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.pending.adapter.OrderAdapter;
import com.calbedor.dealers.ui.tabs.pending.entity.GrabOrderResult;
import com.calbedor.dealers.ui.tabs.pending.entity.GrabOrderResultJsonParser;
import com.calbedor.dealers.ui.tabs.pending.entity.Order;
import com.calbedor.dealers.ui.tabs.pending.entity.OrderGroup;
import com.calbedor.dealers.ui.tabs.pending.entity.OrderGroupJsonParser;
import com.calbedor.dealers.util.CheatConfig;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.FreezeTipDialog;
import com.calbedor.dealers.widget.GrabDialog;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.framework.R;

import java.util.List;

public class SubOrderFragment extends BaseFragment implements PullView.UpdateHandle {

    /**
     * Request ids passed to doGetRequest and matched in the response callbacks. They only need to
     * differ from each other.
     */
    private final int GetOrder = 43724;
    private final int GrabOrder = 43707;

    private OrderAdapter orderAdapter;
    private PullView pullView;

    private RelativeLayout nodata;
    private RelativeLayout nowifi;
    private RelativeLayout loading;

    /**
     * True between onCreateView and onDestroyView, so the receiver knows whether the list view
     * exists.
     */
    private boolean onVisiable = false;
    /**
     * Static, so a reload requested while no view exists is shared by all instances and picked up
     * by the next onCreateView of any of them.
     */
    private static boolean reLoadData = false;
    private GrabDialog mGrabDialog = null;
    private FreezeTipDialog mFreezeDialog = null;
    private WaitingDialog mGrabingDialog = null;

    private SubOrderReceiver mSubOrderReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Event 0xAA reloads at once when the view exists, or otherwise sets reLoadData for the
        // next onCreateView. Event 0xEE empties the list, shows the no-data overlay and
        // rebroadcasts the zero count. Broadcasts that arrive before orderAdapter exists are
        // ignored.
        mSubOrderReceiver = new SubOrderReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                if (!intent.hasExtra("Event"))
                    return;

                if (orderAdapter == null)
                    return;

                switch (intent.getIntExtra("Event", -1)) {
                    case 0xAA:
                        if (onVisiable) {
                            setStatusViewVisable(false, false, true);
                            getOrderList();
                        } else
                            reLoadData = true;
                        break;
                    case 0xEE:
                        orderAdapter.clear();
                        orderAdapter.notifyDataSetChanged();
                        setStatusViewVisable(false, true, false);

                        synTabTitle();
                        break;
                    default:
                        break;
                }
            }
        };

        // Registration is skipped when no activity is attached; onDestroy unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter("com.calbedor.dealer.OrderHandle");
        if (getActivity() != null) {
            getActivity().registerReceiver(mSubOrderReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mSubOrderReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(this, "onCreateVeiw");

        View tabview = inflater.inflate(R.layout.pending_suborder_frag, container, false);
        PinnedHeaderListView listview = (PinnedHeaderListView) tabview.findViewById(R.id.lvcustomer);

        // Reads overlay visibility from the previous view's layouts before they are replaced, so a
        // recreated view restores the same overlay. On the first call all three layouts are null,
        // and every overlay starts hidden.
        boolean bnodata = false;
        boolean bnowifi = false;
        boolean bloading = false;
        if (nodata != null) {
            bnodata = nodata.getVisibility() == View.VISIBLE;
        }
        if (nowifi != null) {
            bnowifi = nowifi.getVisibility() == View.VISIBLE;
        }
        if (loading != null) {
            bloading = loading.getVisibility() == View.VISIBLE;
        }
        nodata = (RelativeLayout) tabview.findViewById(R.id.nodata);
        nowifi = (RelativeLayout) tabview.findViewById(R.id.nowifi);
        loading = (RelativeLayout) tabview.findViewById(R.id.loading);

        pullView = (PullView) tabview.findViewById(R.id.pullview);
        pullView.setUpdateHandle(this);

        // The adapter outlives the view, so list data survives view recreation and is reattached
        // here.
        if (orderAdapter == null) {
            orderAdapter = new OrderAdapter(this);
        }
        listview.setAdapter(orderAdapter);
        setStatusViewVisable(bnowifi, bnodata, bloading);
        nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                setStatusViewVisable(false, false, true);
                getOrderList();

            }
        });
        nowifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                setStatusViewVisable(false, false, true);
                getOrderList();

            }
        });

        // Set before synTabTitle and before the pending reload, so any broadcast handled from here
        // on reloads at once. A pending reload is run through pullView.update and then cleared.
        onVisiable = true;

        synTabTitle();

        if (reLoadData) {
            pullView.update();
            reLoadData = false;
        }


        return tabview;
    }

    @Override
    public void onDestroyView() {
        Logger.i(this, "onDestroyView");
        onVisiable = false;
        super.onDestroyView();

    }

    /**
     * Hides all three overlays, then shows the requested ones. The argument order is nowifi,
     * nodata, loading: (false, true, false) shows only the no-data overlay, and (false, false,
     * false) hides them all.
     */
    protected void setStatusViewVisable(boolean nowifi, boolean nodata, boolean loading) {
        this.nodata.setVisibility(View.GONE);
        this.nowifi.setVisibility(View.GONE);
        this.loading.setVisibility(View.GONE);
        if (nowifi)
            this.nowifi.setVisibility(View.VISIBLE);
        if (nodata)
            this.nodata.setVisibility(View.VISIBLE);
        if (loading)
            this.loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRequestSucceed(int orderNum, Response response, Object[] tag) {
        switch (orderNum)
        {
            case GetOrder:
                    // The pull is ended whatever the return code. A nonzero return code shows
                    // no-data and leaves the previous list in the adapter.
                    if (pullView != null) {
                        pullView.endUpdate();
                    }
                    if (response.getReturnCode() != 0) {
                        setStatusViewVisable(false,true,false);
                        return;
                    }

                    List<OrderGroup> customerOrders = (List<OrderGroup>) response.getResult();

                    orderAdapter.setList(customerOrders);
                    orderAdapter.notifyDataSetChanged();

                    // An empty result shows no-data; otherwise every overlay is hidden so the list
                    // shows.
                    if (orderAdapter.getItemCount() < 1)
                    {
                        setStatusViewVisable(false, true, false);
                    }
                    else
                    {
                        setStatusViewVisable(false, false, false);
                    }
                break;

            case GrabOrder:
                {
                    // The waiting dialog opened by grabOrder is closed before the result is
                    // examined.
                    mGrabingDialog.dismiss();
                    if (response.getReturnCode() == 0)
                    {
                        final GrabOrderResult grabedOrder = (GrabOrderResult) response.getResult();
                        // Tags arrive in the order grabOrder passed them: section, position, then
                        // the Order.
                        final int section = (Integer) tag[0];
                        final int position = (Integer) tag[1];
                        final Order order = (Order) tag[2];

                        // Copies type and id from the tapped order onto the result, because
                        // callDirect later reads them from the result.
                        grabedOrder.setOrderType(order.getOrderType());
                        grabedOrder.setOrderID(order.getOrderId());

                        // A refused grab: if the account is frozen, the freeze dialog shows the
                        // range CheatConfig derives from the returned time span, and the row
                        // stays. Otherwise the row is removed and the server message is shown.
                        if (!grabedOrder.assignOrderSuccess()) {
                            UMHelper.onEvent(getActivity(), UMHelper.Event_PendingPage_Grab_F, UMHelper.GrabOrderPage);
                            if (grabedOrder.isFreezed()) {
                                //冻结
                                mFreezeDialog.setFreezeRange(CheatConfig.getInstance().getFreezeRange(grabedOrder.getAppFreezeTimeSpan()));
                                mFreezeDialog.show();
                            } else {
                                orderAdapter.remove(section, position);
                                toast(response.getMessage());
                            }

                            return;
                        }

                        UMHelper.onEvent(getActivity(), UMHelper.Event_PendingPage_Grab_T, UMHelper.GrabOrderPage);

                        // On success the confirmation dialog names the customer, and only its OK
                        // button starts the call. Only a successful call removes the row, stores a
                        // ContactCustomer built from the order plus the returned client id and
                        // phone in ContactDb, and refreshes CustomerFragment.
                        mGrabDialog.setMsg(order.getCname());
                        mGrabDialog.setOnDialOKListener(new GrabDialog.OnDialOKListener() {
                            @Override
                            public void onOkClick() {
                                UMHelper.onEvent(getActivity(), UMHelper.Click_PendingPage_TDialog_T, UMHelper.PendingPage);
                                ContactHandler.getInstance().callDirect(getActivity(),
                                        grabedOrder.getPhone(), grabedOrder.getClientId(), grabedOrder.getOrderID(), grabedOrder.getOrderType(), true, SubOrderFragment.this, new ContactHandler.ContactCallback() {
                                    @Override
                                    public void onSuccess() {
                                        orderAdapter.remove(section, position);
                                        ContactCustomer customer = new ContactCustomer();
                                        customer.fromOrder(order);
                                        customer.setCustomerId(grabedOrder.getClientId());
                                        customer.setCustomerPhone(grabedOrder.getPhone());
                                        ContactDb.getInstance().add(customer);
                                        refreshContacts();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        });

                        mGrabDialog.show();
                    }
                    else
                    {
                        // A nonzero return code counts as a failed grab; it only shows the server
                        // message, and the row stays.
                        UMHelper.onEvent(getActivity(), UMHelper.Event_PendingPage_Grab_F, UMHelper.GrabOrderPage);
                        toast(response.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * Broadcasts the grab tab title with the current count; for example, three items give 抢单(3).
     * TabID 0xEF and the 抢单 prefix are what PendingFragment's receiver checks before renaming tab
     * 1. Nothing is sent before the adapter exists or while detached.
     */
    public void synTabTitle() {
        if (orderAdapter != null) {
            Intent title = new Intent();
            title.setAction("com.calbedor.dealer.PendingTile");
            title.putExtra("TabID", 0xEF);
            title.putExtra("TabTitle", "抢单" + "(" + orderAdapter.getItemCount() + ")");
            if (getActivity() != null) {
                getActivity().sendBroadcast(title);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialogs need the activity, so they are created here once and reused. grabOrder and
        // the grab callbacks use them, so those must not run before onActivityCreated.
        if (mGrabDialog == null)
            mGrabDialog = new GrabDialog(getActivity());
        if (mFreezeDialog == null)
            mFreezeDialog = new FreezeTipDialog(getActivity());

        if (mGrabingDialog == null) {
            mGrabingDialog = new WaitingDialog(getActivity());
            mGrabingDialog.setMessage("抢单中");
        }
    }

    @Override
    protected void onRequestError(int orderNum, int errorNo, String strMsg, Object[] tag) {
        switch (orderNum)
        {
            // A failed list load empties the list, broadcasts a zero count, ends the pull and
            // shows the no-network overlay.
            case GetOrder:
                    orderAdapter.clear();
                    orderAdapter.notifyDataSetChanged();
                    synTabTitle();
                    if (pullView != null) {
                        pullView.endUpdate();
                    }
                    setStatusViewVisable(true, false, false);
                    toastNoneNetwork();
                break;

            case GrabOrder:
                {
                    // A failed grab request closes the waiting dialog and keeps the row.
                    UMHelper.onEvent(getActivity(), UMHelper.Event_PendingPage_Grab_F, UMHelper.GrabOrderPage);
                    mGrabingDialog.dismiss();
                    toastNoneNetwork();
                }
                break;
        }
    }

    @Override
    public void onUpdate() {
        UMHelper.onEvent(getActivity(), UMHelper.Click_PendingPage_GrabOrderSubPage_Refresh);
        getOrderList();
    }

    /**
     * Single entry point for loading. OrderGroupJsonParser turns the reply into the List of
     * OrderGroup that onRequestSucceed reads back.
     */
    private void getOrderList() {
        doGetRequest(GetOrder, UrlHelper.makeGetOrderListUrl(), OrderGroupJsonParser.class);
    }

    @Override
    public void doNetworkInitRequest() {
        setStatusViewVisable(false, false, true);
        getOrderList();
    }


    /**
     * Switches to no-data only when the list has emptied; a nonempty list leaves the overlays as
     * they are.
     */
    public void refreshUI() {
        if (orderAdapter.getItemCount() == 0) {
            setStatusViewVisable(false, true, false);
        }
    }

    private void refreshContacts() {
        CustomerFragment.notifyAllSub();
    }


    /**
     * Shows the waiting dialog, looks up the row's Order and sends the grab request with section,
     * position and order as tags, which onRequestSucceed reads back by index.
     */
    public void grabOrder(int section, int position) {
        UMHelper.onEvent(getActivity(), UMHelper.Click_PendingPage_Grab);

        mGrabingDialog.show();

        Order order = orderAdapter.getOrder(section, position);
        doGetRequest(GrabOrder, UrlHelper.makeAssignPublicOrderUrl(order.getOrderId(), order.getOrderType()),
                GrabOrderResultJsonParser.class, section, position, order);
    }

}
