/*
 * Downloads the dealer's contacted customers page by page and rebuilds ContactDb from them.
 * startSync clears the table and requests page 1. Each reply is stored on a background pool, after
 * which a Handler tells CustomerFragment to refresh, while handleNext keeps up to ten page
 * requests open. runingThreadNum counts open requests; when it drops to zero, allFinish saves
 * whether every page succeeded in LoadContactSp and clears loading.
 */
package com.calbedor.dealers.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomerJsonParser;
import com.calbedor.dealers.util.LoadContactSp;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactSyncLoadHandler implements HttpRequest.RequestListener {
    private HttpRequest request;
    private Handler handler;
    private ExecutorService exeService;
    /**
     * True from startSync until the last open request finishes; a second startSync during that
     * time returns without doing anything.
     */
    private boolean loading;
    /**
     * Set by any failed page; the whole sync is then saved as failed, though the other pages still
     * load.
     */
    private boolean hasError;
    private Context context;

    private static ContactSyncLoadHandler instance = null;

    /**
     * Only the first Context passed is kept; later calls return the same instance.
     */
    public static synchronized ContactSyncLoadHandler getInstance(
            Context context) {
        if (instance == null) {
            instance = new ContactSyncLoadHandler(context);
        }
        return instance;
    }

    private final int REQUEST_CONTACTS = 0;

    private final int maxRuningThreadNum = 10;
    /**
     * Counts open page requests, not threads; raised in request and lowered once per reply.
     */
    private int runingThreadNum = 0;
    /**
     * Next page number to request, starting at 1 and advanced by request; the page number each
     * reply carries is a separate value.
     */
    private int pageindex = 0;

    private ContactSyncLoadHandler(Context context) {
        this.loading = false;
        this.hasError = false;
        this.context = context;
        request = new HttpRequest(context, this);
        exeService = Executors.newCachedThreadPool();
        // Bound to the looper of the thread that first builds the instance, so notifyAllSub runs
        // there rather than on a pool thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CustomerFragment.notifyAllSub();
            };
        };
    }

    public synchronized void startSync() {
        Logger.i(this, "startSync loading:" + loading + " runingthreadNum:"
                + runingThreadNum);

        if (loading) {
            return;
        }
        ContactDb.getInstance().clear();
        loading = true;
        hasError = false;
        pageindex = 1;
        request();
    }

    private void request() {
        // Called only from the synchronized startSync and handleNext, which guard the counter and
        // page number.
        runingThreadNum++;

        Logger.i(this, "request:" + pageindex);
        AccountDB accDB = AccountDB.getInstance();
        String url = UrlHelper.makeGetContactUrl(accDB.getUserID() + "",
                accDB.getDealerID() + "", pageindex++);

        request.doGetRequest(REQUEST_CONTACTS, url,
                ContactCustomerJsonParser.class);
    }

    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public void onRequestSucceed(int requestCode, Response response,
            Object... objs) {
        switch (requestCode) {
        case REQUEST_CONTACTS:
            if (response.getReturnCode() == 0) {
                BaseDataResult<ContactCustomer> result = (BaseDataResult<ContactCustomer>) response
                        .getResult();
                int pagecount = result.getPagecount();
                // Shadows the field: this is the page the server just returned, not the next one
                // to request.
                int pageindex = result.getPageindex();
                List<ContactCustomer> customers = result.getResourceList();
                Logger.i(this, "store pageindex:" + pageindex + " cNum:"
                        + customers.size());
                store(customers);
                Logger.i(this, "store end");

                handleNext(pagecount, pageindex);
            } else {
                Logger.i(this, "get contact error !");
                handleError();
            }
            break;
        }
    }

    private synchronized void handleError() {
        this.hasError = true;
        runingThreadNum--;
        if (runingThreadNum == 0) {
            allFinish();
        }
    }

    /**
     * Example with 25 pages: the page 1 reply drops the count to 0 and sends pages 2 to 11. Each
     * later reply lowers it to 9 and sends one more, until page 25 has been sent. Once every reply
     * is in, the count is 0 and allFinish runs.
     */
    private synchronized void handleNext(int pagecount, int pageindex) {
        runingThreadNum--;
        // keep up to maxRuningThreadNum page requests in flight, up to the last page
        if (pageindex < pagecount) {
            while (runingThreadNum < maxRuningThreadNum && this.pageindex <= pagecount) {
                request();
            }
        }
        if (runingThreadNum == 0) {
            allFinish();
        }
    }

    public interface SyncListener {
        public void onFinish(int pageindex);

        public void onAllFinish();

        /**
         * No-op listener for callers that need a non-null value.
         */
        public static SyncListener NULL = new SyncListener() {
            @Override
            public void onFinish(int pageindex) {
            }

            @Override
            public void onAllFinish() {
            }
        };
    }

    /**
     * May run while store tasks are still writing pages, because they are queued on the pool
     * without waiting.
     */
    private synchronized void allFinish() {
        LoadContactSp.getInstance(context).setLoadsucceed(!hasError);
        loading = false;
    }

    @Override
    public void onRequestError(int requestCode, RequestError error,
            Object... objs) {
        Logger.i(this, "onRequestError!");
        handleError();
    }

    private void store(final List<ContactCustomer> customers) {
        // The write runs on the cached pool, off the reply thread; each stored page sends one
        // refresh message.
        exeService.submit(new Runnable() {
            @Override
            public void run() {
                ContactDb.getInstance().add(customers);
                handler.sendEmptyMessage(0);
            }
        });
    }

}
