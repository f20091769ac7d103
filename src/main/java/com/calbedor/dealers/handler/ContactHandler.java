/*
 * Records customer contacts made by phone call, text message or chat, and uploads each one to the
 * server. Each path starts the contact (dialer intent, SMS screen or chat screen). Once it does,
 * or once sending or chat handling is reported, it builds a ContactBackEntity retry record, a
 * ContactInfo with the local last-contact values and a parameter map, then hands them to
 * doPostRequest. The shared HttpRequest routes each reply to onRequestSucceed or onRequestError.
 * Both update ContactDb and refresh the customer list; on failure they queue the retry record in
 * ContactBackDb and start TimerHandler when the network is up. One lazily built instance holds
 * that HttpRequest.
 */
package com.calbedor.dealers.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.data.Constants.ContactType;
import com.calbedor.dealers.data.Constants.OperateType;
import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.entity.ContactBackEntity;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.more.SMSSendActivity;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.UploadToast;

import java.util.Map;

public class ContactHandler {

    /**
     * Request code sent with each upload and handed back by the HttpRequest listener;
     * onRequestSucceed and onRequestError act only on this code.
     */
    private static final int ContactUpload = 0xabcd;

    private static ContactHandler sInstance;

    /**
     * Null until the first request; initHttpRequest builds it once and every later request reuses
     * it.
     */
    private HttpRequest httpRequest;

    public static final int Call = 0;
    public static final int IM = 0;
    public static final int SendSMS = 0;

    /**
     * Travels with the upload as objs[2]. onSuccess runs from doCallback once the upload finishes,
     * whether it succeeded or failed. In call, onCancel runs only when the confirmation dialog is
     * cancelled.
     */
    public interface ContactCallback {
        void onSuccess();

        void onCancel();
    }

    private ContactHandler() {
    }

    /**
     * Creates the shared instance on first use, without locking.
     */
    public static ContactHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ContactHandler();
        }
        return sInstance;
    }

    /**
     * Asks for confirmation, then dials and reports a contact of type 1. If the SIM check fails,
     * it returns after a toast and the callback gets neither onSuccess nor onCancel. When isfirst
     * is set, the order id and type come from the PendingCacheDB copy of the customer, or from the
     * customer itself when the cache lacks it.
     */
    public void call(Context context, final Customer customer,
            final boolean isfirst, final Object source, final ContactCallback callback) {

        if (!SystemHelper.isSIMValid()) {
            toast("SIM卡不可用，请检查后重试!");
            return;
        }

        ConfirmDialog callDialog = new ConfirmDialog(context);
        callDialog.setInfo("温馨提示", "您将拨打电话：  " + customer.getCustomerPhone());
        callDialog.setBtnName("确定", "取消");
        callDialog
                .setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
                    @Override
                    public void onOkClick() {
                        // If the dialer intent throws, for example a SecurityException when the
                        // call permission is missing, the method returns after a toast: nothing is
                        // recorded or uploaded and the callback gets nothing.
                        try {
                            LogF.logCall(customer.getCustomerPhone(),
                                    customer.getCustomerName(), source
                                            .getClass().getSimpleName());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:"
                                    + customer.getCustomerPhone()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.getInstance().startActivity(intent);

                        } catch (Exception e) {
                            toast("请授予通话权限后再试！");
                            return;
                        }

                        // Duration and waiting time stay zero because they are fixed as soon as
                        // the dialer starts; time is that moment.
                        long time = System.currentTimeMillis();
                        long callduration = 0;
                        long waittingtime = 0;
                        // Retry record, stored in ContactBackDb only if the upload fails or the
                        // server answers with a nonzero code.
                        ContactBackEntity contactBack = new ContactBackEntity();
                        contactBack.setcId(customer.getCustomerId());
                        contactBack.setCallDuration((int) callduration);
                        contactBack.setContactType(ContactType.Phone);
                        contactBack.setContactTime(time);
                        contactBack.setIsFirst(isfirst ? 1 : 0);
                        // For a first contact, the order fields in the retry record come from the
                        // pending cache when it holds the customer.
                        if (isfirst) {
                            Customer oldcus = PendingCacheDB.getInstance()
                                    .getCustomerById(customer.getCustomerId());
                            if (oldcus == null)
                                oldcus = customer;
                            contactBack.setOrderId(oldcus.getOrderId());
                            contactBack.setOrderType(oldcus.getOrderType());
                        }

                        contactBack.setWaitingTime((int) waittingtime);

                        // Carries the customer id, contact time and start of day to doCallback,
                        // which writes them to ContactDb as the last contact.
                        ContactInfo cinfo = new ContactInfo();
                        cinfo.phone = customer.getCustomerPhone();
                        // start of the day (UTC) of the contact time
                        cinfo.day = time / Constants.DAY * Constants.DAY;
                        cinfo.cid = customer.getCustomerId();
                        cinfo.time = time;
                        cinfo.type = ContactType.Phone;

                        // Starts from the customer's own order fields; for a first contact the
                        // same pending-cache lookup as above replaces them, so the upload and the
                        // retry record carry the same order.
                        int orderid = customer.getOrderId();
                        int ordertype = customer.getOrderType();
                        if (isfirst) {
                            Customer oldcus = PendingCacheDB.getInstance()
                                    .getCustomerById(customer.getCustomerId());
                            if (oldcus == null)
                                oldcus = customer;
                            orderid = oldcus.getOrderId();
                            ordertype = oldcus.getOrderType();
                        }
                        Map<String, Object> param = PostParamsHelper
                                .makeHandleCustomerParam(
                                        customer.getCustomerId(), orderid,
                                        ordertype, time, ContactType.Phone, waittingtime,
                                        callduration, isfirst);
                        LogF.log(OperateType.HandleUpload, source.getClass().getSimpleName(),
                                param.toString());
                        // objs go in the order entity, info, callback; both reply handlers read
                        // them back as objs[0], objs[1] and objs[2], so this order must not
                        // change.
                        doPostRequest(ContactUpload,
                                UrlHelper.makeHandleCustomerUrl(), param,
                                NoResultParser.class, contactBack, cinfo, callback);
                    }

                    @Override
                    public void onCancelClick() {
                        // callback may be null here.
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
        callDialog.show();
    }

    /**
     * Dials without a confirmation dialog and uploads a phone contact for the given ids. Unlike
     * call, the order id and type come straight from the caller with no pending-cache lookup, and
     * the retry record always gets them.
     */
    public void callDirect(Context context, String phone, int cid,
            int orderid, int ordertype, boolean isfirst, final Object source,
            final ContactCallback callback) {

        if (!SystemHelper.isSIMValid()) {
            toast("SIM卡不可用，请检查后重试!");
            return;
        }

        try {
            LogF.logCall(phone, source.getClass().getSimpleName());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);

        } catch (Exception e) {
            toast("请授予通话权限后再试！");
            return;
        }

        long time = System.currentTimeMillis();
        long callduration = 0;
        long waittingtime = 0;
        ContactBackEntity contactBack = new ContactBackEntity();
        contactBack.setcId(cid);
        contactBack.setCallDuration((int) callduration);
        contactBack.setContactType(ContactType.Phone);
        contactBack.setContactTime(time);
        contactBack.setIsFirst(isfirst ? 1 : 0);
        contactBack.setOrderId(orderid);
        contactBack.setOrderType(ordertype);
        contactBack.setWaitingTime((int) waittingtime);

        ContactInfo cinfo = new ContactInfo();
        cinfo.phone = phone;
        // Example: time 90,000,000 gives day 86,400,000.
        cinfo.day = time / Constants.DAY * Constants.DAY;
        cinfo.cid = cid;
        cinfo.time = time;
        cinfo.type = ContactType.Phone;

        Map<String, Object> param = PostParamsHelper
                .makeHandleCustomerParam(cid, orderid,
                        ordertype, time, ContactType.Phone, waittingtime, callduration,
                        isfirst);
        LogF.log(OperateType.HandleUpload, source.getClass().getSimpleName(), param.toString());
        doPostRequest(ContactUpload, UrlHelper.makeHandleCustomerUrl(), param,
                NoResultParser.class, contactBack, cinfo, callback);
    }

    /**
     * Opens the SMS screen for the customer and uploads an SMS contact only after that screen
     * reports a sent message. A SIM check and a mobile-number check come first; either failure
     * toasts and returns without calling the callback. isPending plays the part isfirst plays in
     * call, and onCancel is never called here.
     */
    public void sendSMS(Context context, final Customer customer,
            final boolean isPending, final Object source,
            final ContactCallback callback) {

        if (!SystemHelper.isSIMValid()) {
            toast("SIM卡不可用，请检查后重试!");
            return;
        }

        if (!StringHelper.getIsPhone(customer.getCustomerPhone())) {
            toast("该客户提供的不是有效的手机号，请使用电话联系!");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, SMSSendActivity.class);
        intent.putExtra("CustomerPhone", customer.getCustomerPhone());
        context.startActivity(intent);
        // Registered right after the screen is started; the check below drops any report that does
        // not name this customer's phone.
        SMSSendActivity
                .registerSmsSendedCallback(new SMSSendActivity.SmsSendedCallback() {
                    @Override
                    public void smsSended(String sendto) {
                        // contains accepts any report whose text includes the customer's phone; a
                        // null report is dropped without upload or callback.
                        if (sendto == null
                                || !sendto.contains(customer
                                        .getCustomerPhone())) {
                            return;
                        }

                        LogF.logSms(customer.getCustomerPhone(),
                                customer.getCustomerName(), source.getClass()
                                        .getSimpleName());

                        long time = System.currentTimeMillis();
                        ContactBackEntity contactBack = new ContactBackEntity();
                        contactBack.setcId(customer.getCustomerId());
                        contactBack.setCallDuration(0);
                        contactBack.setContactType(ContactType.SMS);
                        contactBack.setContactTime(time);
                        contactBack.setIsFirst(isPending ? 1 : 0);
                        if (isPending) {
                            Customer oldcus = PendingCacheDB.getInstance()
                                    .getCustomerById(customer.getCustomerId());
                            if (oldcus == null)
                                oldcus = customer;
                            contactBack.setOrderId(oldcus.getOrderId());
                            contactBack.setOrderType(oldcus.getOrderType());
                        }

                        contactBack.setWaitingTime(0);

                        ContactInfo cinfo = new ContactInfo();
                        cinfo.phone = customer.getCustomerPhone();
                        // With DAY written as d, any time from k·d up to (k+1)·d − 1 maps to k·d,
                        // so all contacts within one such span share a day value.
                        cinfo.day = time / Constants.DAY * Constants.DAY;
                        cinfo.cid = customer.getCustomerId();
                        cinfo.time = time;
                        cinfo.type = ContactType.SMS;

                        int orderid = customer.getOrderId();
                        int ordertype = customer.getOrderType();
                        if (isPending) {
                            Customer oldcus = PendingCacheDB.getInstance()
                                    .getCustomerById(customer.getCustomerId());
                            if (oldcus == null)
                                oldcus = customer;
                            orderid = oldcus.getOrderId();
                            ordertype = oldcus.getOrderType();
                        }
                        // Waiting time and duration are zero for text messages.
                        Map<String, Object> param = PostParamsHelper
                                .makeHandleCustomerParam(
                                        customer.getCustomerId(), orderid,
                                        ordertype, time, ContactType.SMS, 0, 0, isPending);
                        LogF.log(OperateType.HandleUpload, source.getClass().getSimpleName(),
                                param.toString());
                        doPostRequest(ContactUpload,
                                UrlHelper.makeHandleCustomerUrl(), param,
                                NoResultParser.class, contactBack, cinfo, callback);
                    }
                });
    }

    /**
     * Opens the chat for fromjid. The handled callback is set only when the pending cache finds a
     * customer for that jid; otherwise this method installs none.
     */
    public void imHandleChatList(Context context, String fromname,
            String fromjid, ContactCallback imcallback) {
        Customer oldcus = PendingCacheDB.getInstance().getCustomer(fromjid);
        if (oldcus != null) {
            // source here is the ChatListActivity class object, so the upload log in the callback
            // shows its toString.
            setImHandleCallback(oldcus, ChatListActivity.class, imcallback);
        }
        startChatActivity(context, fromjid, fromname);
    }

    /**
     * Uses the customer's phone as the chat id. The callback is installed before the chat screen
     * starts, so handling that screen reports reaches this customer.
     */
    public void imHandleOrder(Context context, final Customer customer,
            final Object source, final ContactCallback imCallback) {
        LogF.log(3, source.getClass().getSimpleName(), "IMto-"
                + customer.getCustomerName() + "-"
                + customer.getCustomerPhone(), "IM");
        String fromjid = customer.getCustomerPhone();
        String fromName = customer.getCustomerName();

        setImHandleCallback(customer, source.getClass(), imCallback);
        startChatActivity(context, fromjid, fromName);
    }

    /**
     * Installs a ChatActivity callback that records a chat contact. It saves and uploads only
     * while the customer is still in the pending cache. imCallback.onSuccess runs at once either
     * way, and when an upload happens it runs again from doCallback after the reply. imCallback
     * must not be null.
     */
    private void setImHandleCallback(final Customer customer,
            final Object source, final ContactCallback imCallback) {
        ChatActivity.setHandleCallback(new ChatActivity.HandleCallback() {

            @Override
            public void handled() {
                Logger.i(
                        ContactHandler.class,
                        "PendingCacheDB.isExit:"
                                + PendingCacheDB.getInstance().isExit(
                                        customer.getCustomerId()));
                if (PendingCacheDB.getInstance().isExit(
                        customer.getCustomerId())) {
                    // Added straight to ContactDb as a contacted customer, with time and day
                    // start, before the upload; doCallback later sets this customer's last contact
                    // time again.
                    ContactCustomer ccCustomer = new ContactCustomer();
                    ccCustomer.fromPendingCustomer(customer);

                    long time = System.currentTimeMillis();
                    long day = time / Constants.DAY * Constants.DAY;
                    ccCustomer.setContacttime(time);
                    ccCustomer.setContactday(day);
                    ContactDb.getInstance().add(ccCustomer);
                    ContactHandler.this.refreshLastContact();

                    int cid = customer.getCustomerId();
                    int orderid = customer.getOrderId();
                    int ordertype = customer.getOrderType();
                    ContactBackEntity contactBack = new ContactBackEntity();
                    contactBack.setcId(cid);
                    contactBack.setCallDuration(0);
                    contactBack.setContactType(ContactType.IM);
                    contactBack.setContactTime(time);
                    contactBack.setIsFirst(0);
                    contactBack.setOrderId(orderid);
                    contactBack.setOrderType(ordertype);
                    contactBack.setWaitingTime(0);

                    ContactInfo cinfo = new ContactInfo();
                    cinfo.phone = customer.getCustomerPhone();
                    cinfo.day = time / Constants.DAY * Constants.DAY;
                    cinfo.cid = customer.getCustomerId();
                    cinfo.time = time;
                    cinfo.type = ContactType.IM;

                    // source is used by toString here rather than getSimpleName, because this path
                    // receives either a Class or another object.
                    Map<String, Object> param = PostParamsHelper
                            .makeHandleCustomerParam(cid, orderid, ordertype,
                                    System.currentTimeMillis(), ContactType.IM, 0, 0, true);
                    LogF.log(OperateType.HandleUpload, source.toString(), param.toString());
                    doPostRequest(ContactUpload,
                            UrlHelper.makeHandleCustomerUrl(), param,
                            NoResultParser.class, contactBack, cinfo,
                            imCallback);
                }
                imCallback.onSuccess();
            }
        });
    }

    private void startChatActivity(Context context, String fromjid,
            String fromName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("fromJID", StringUtils.toJID(fromjid));
        intent.putExtra("fromName", fromName);
        context.startActivity(intent);
    }

    /**
     * Per-contact values that ride with the request as objs[1]; doCallback reads cid, time and day
     * to set the last contact.
     */
    private class ContactInfo {
        public long time;
        public long day;
        public int type;
        public int cid;
        public String phone;
    }

    /**
     * The callback and the last-contact update run before the return code is checked, so the
     * caller sees onSuccess and ContactDb changes even when the server rejects the contact. A
     * nonzero code toasts the server message, queues the retry record and starts TimerHandler when
     * the network is up. Zero shows the upload toast. Analytics failures are caught so they cannot
     * stop these steps.
     */
    protected void onRequestSucceed(int requestCode, Response response,
            Object[] objs) {
        switch (requestCode) {
        case ContactUpload:
            // objs: [0] ContactBackEntity, [1] ContactInfo, [2] ContactCallback
            ContactInfo info = (ContactInfo) objs[1];
            doCallback(info, (ContactCallback) objs[2]);

            ContactBackEntity contactBack = (ContactBackEntity) objs[0];
            if (response.getReturnCode() != 0) {
                toast(response.getMessage());
                ContactBackDb.getInstance().addContactBack(contactBack);
                if (NetworkStateWatcher.isNetworkEnable()) {
                    TimerHandler.getInstance().start();
                }
                try {
                    UMHelper.onEvent(MyApplication.getInstance(),
                            UMHelper.Event_Processed_F);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    UMHelper.onEvent(MyApplication.getInstance(),
                            UMHelper.Event_Processed_T);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                UploadToast.getInstance().show();
            }
            break;
        }
    }

    /**
     * Shared by the success and error paths. It reports success, stores the contact time and day
     * as the customer's last contact, then asks CustomerFragment to refresh.
     */
    private void doCallback(ContactInfo info, ContactCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
        ContactDb.getInstance().updateLastContactTime(info.cid, info.time,
                info.day);
        refreshLastContact();
    }

    /**
     * A transport failure counts as a failed upload. The analytics event is sent first, the
     * callback still gets onSuccess through doCallback, and the retry record is queued
     * unconditionally. TimerHandler starts only when the network is up.
     */
    protected void onRequestError(int requestCode, int returnCode,
            String message, Object[] objs) {
        try {
            UMHelper.onEvent(MyApplication.getInstance(),
                    UMHelper.Event_Processed_F);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        switch (requestCode) {
        case ContactUpload:
            ContactInfo info = (ContactInfo) objs[1];
            doCallback(info, (ContactCallback) objs[2]);

            ContactBackEntity contactBack = (ContactBackEntity) objs[0];
            ContactBackDb.getInstance().addContactBack(contactBack);
            if (NetworkStateWatcher.isNetworkEnable()) {
                TimerHandler.getInstance().start();
            }
            break;
        }
    }

    /**
     * Passes an empty objs array, which the ContactUpload handlers cannot index, so this overload
     * fits only other request codes.
     */
    protected void doGetRequest(int requestCode, String url,
            Class<? extends JsonParser> jsonParserClazz) {
        doGetRequest(requestCode, url, jsonParserClazz, new Object[] {});
    }

    /**
     * Same as above: an empty objs array, unusable with ContactUpload.
     */
    protected void doPostRequest(int requestCode, String url,
            Map<String, Object> params,
            Class<? extends JsonParser> jsonParserClazz) {
        doPostRequest(requestCode, url, params, jsonParserClazz, new Object[] {});
    }

    private void toast(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG)
                .show();

    }

    /**
     * Builds the HttpRequest on first use and logs each parameter before sending. The objs are
     * sent with the request; the listener receives them for each reply and the handlers read them
     * by index.
     */
    protected void doPostRequest(int requestCode, String url,
            Map<String, Object> params,
            Class<? extends JsonParser> jsonParserClazz, Object... objs) {
        initHttpRequest();
        for (String key : params.keySet()) {
            Logger.i(this, "post param:" + key + "=" + params.get(key));
        }

        httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz,
                objs);
    }

    protected void doGetRequest(int requestCode, String url,
            Class<? extends JsonParser> jsonParserClazz, Object... objs) {
        initHttpRequest();
        httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
    }

    /**
     * synchronized so that two first requests on different threads cannot each build an
     * HttpRequest; the listener forwards every reply into this instance.
     */
    private synchronized void initHttpRequest() {
        if (httpRequest == null) {
            httpRequest = new HttpRequest(MyApplication.getInstance(),
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onRequestError(int requestCode,
                                RequestError error, Object... objs) {
                            // Only network and JSON errors are reported to analytics and forwarded
                            // to onRequestError with return code -1. Any other error kind ends
                            // here: no callback, no last-contact update and no retry record.
                            switch (error) {
                            case NETWORK_ERROR:
                                ContactHandler.this.submitUMError(1000);
                                ContactHandler.this.onRequestError(requestCode, -1, "网络错误！", objs);
                                break;
                            case JSON_ERROR:
                                ContactHandler.this.submitUMError(-2000);
                                ContactHandler.this.onRequestError(requestCode, -1, "数据解析错误！", objs);
                                break;
                            default:
                                break;
                            }
                        }

                        @Override
                        public void onRequestSucceed(int requestCode,
                                Response response, Object... objs) {
                            ContactHandler.this.onRequestSucceed(requestCode,
                                    response, objs);
                        }
                    });
        }
    }

    /**
     * Sends a Click_NetError analytics event labelled by code. -3000, 1000 and -2000 get fixed
     * labels; any other code is sent as its decimal text, so 404 becomes "404".
     */
    public void submitUMError(int errorcode) {
        switch (errorcode) {
        case -3000:
            UMHelper.onEvent(MyApplication.getInstance(),
                    "Click_NetError", "UI错误");
            break;
        case 1000:
            UMHelper.onEvent(MyApplication.getInstance(),
                    "Click_NetError", "网络错误");
            break;
        case -2000:
            UMHelper.onEvent(MyApplication.getInstance(),
                    "Click_NetError", "Json错误");
            break;
        default:
            UMHelper.onEvent(MyApplication.getInstance(),
                    "Click_NetError", errorcode + "");
            break;
        }
    }

    /**
     * Called after each last-contact change so that CustomerFragment views redraw.
     */
    private void refreshLastContact() {
        CustomerFragment.notifyAllSub();
    }
}
