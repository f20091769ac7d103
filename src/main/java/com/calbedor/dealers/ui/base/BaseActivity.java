/*
 * Base activity that subclasses extend to get network requests, a hook for binding views after the
 * layout is inflated, toast helpers and analytics error reporting. Subclasses send GET or POST
 * requests through doGetRequest and doPostRequest; each call is tagged with a request code and
 * optional extra objects that are passed on to HttpRequest. Every response goes through one lazily
 * created HttpRequest. Its listener intercepts return code -200, shutting down push and XMPP and
 * offering a re-login dialog, and hands every other response to the abstract onRequestSucceed and
 * onRequestError. isRunning, kept up to date by onResume and onPause, decides whether that dialog
 * can be shown.
 */
package com.calbedor.dealers.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.getui.receiver.GeTuiManager;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.widget.RemoteLoginDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public abstract class BaseActivity extends Activity implements View.OnClickListener
{
    /**
     * Created on the first request by initHttpRequest and reused for every later request from this
     * activity.
     */
    private HttpRequest httpRequest;
    protected boolean isRequstSlidingBar = false;
    /**
     * True between onResume and onPause; the remote-login dialog is shown only while it is set.
     */
    private boolean   isRunning          = false;

    /**
     * Only the layout-ID overload calls fillStaticUI. Any exception thrown while binding views is
     * swallowed and reported as analytics code -3000, so the screen continues with its views only
     * partly bound.
     */
    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        try
        {
            fillStaticUI();
        }
        catch (Exception e)
        {
            submitUMError(-3000);
        }
    }

    /**
     * Hook for subclasses to look up views and attach listeners; it runs inside setContentView,
     * after inflation.
     */
    protected void fillStaticUI()
    {
    }

    protected void doGetRequest(int requestCode, String url, Class<? extends JsonParser> jsonParserClazz)
    {
        // Convenience form with no extra objects; it passes an empty array, not null.
        doGetRequest(requestCode, url, jsonParserClazz, new Object[] {});
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	return super.dispatchTouchEvent(ev);
    }

    protected void doGetRequest(int requestCode, String url, Class<? extends JsonParser> jsonParserClazz, Object... objs)
    {
        // Makes sure the shared HttpRequest exists before every send.
        initHttpRequest();
        httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
    }

    protected void doPostRequest(int requestCode, String url, Map<String, Object> params,
            Class<? extends JsonParser> jsonParserClazz)
    {
        doPostRequest(requestCode, url, params, jsonParserClazz, new Object[] {});
    }

    protected void doPostRequest(int requestCode, String url, Map<String, Object> params,
            Class<? extends JsonParser> jsonParserClazz, Object... objs)
    {
        initHttpRequest();
        httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz, objs);
    }

    /**
     * Maps known codes to analytics labels: 1000 is a network error, -2000 a JSON error and -3000
     * a UI error. Any other code is sent as its decimal text, so 404 becomes "404". All codes are
     * logged under the same event ID.
     */
    public void submitUMError(int errorCode)
    {
        switch (errorCode)
        {
            case 1000:
                UMHelper.onEvent(this, "Click_NetError", "网络错误");
                break;
            case -2000:
                UMHelper.onEvent(this, "Click_NetError", "Json错误");
                break;
            case -3000:
                UMHelper.onEvent(this, "Click_NetError", "UI错误");
                break;
            default:
                UMHelper.onEvent(this, "Click_NetError", errorCode + "");
                break;
        }
    }

	public void toastNoneNetwork()
	{
		Toast.makeText(this, "无法连接网络，请检查网络设置", Toast.LENGTH_LONG).show();
	}
	public void toast(String str)
	{
		// An empty string shows nothing; str must not be null, since length() is called on it.
		if(str.length()>0)
		{
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
	}
    @Override
    protected void onResume()
    {
        isRunning = true;
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isRunning = false;
        MobclickAgent.onPause(this);
    }

    // 点击HOME监听，没有起作用
    private BroadcastReceiver mHomeKeyListener = new BroadcastReceiver()
                                               {
                                                   /* 系统Dialog的Reason */
                                                   private static final String SYSTEM_DIALOG_REASON_KEY          = "reason";
                                                   private static final String SYSTEM_DIALOG_REASON_RECENT_APPS  = "recentapps";
                                                   private static final String SYSTEM_DIALOG_REASON_HOME_KEY     = "homekey";
                                                   private static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
                                                   private static final String SYSTEM_DIALOG_REASON_POWER_KEY    = "lock";

                                                   @Override
                                                   public void onReceive(Context context, Intent intent)
                                                   {
                                                       if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                                                       {
                                                           String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                                                           if (reason != null && !reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                                                                   && !reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))
                                                           {
                                                               if (reason.equals(SYSTEM_DIALOG_REASON_POWER_KEY))
                                                               {
                                                               }
                                                           }
                                                       }
                                                   }
                                               };

    /**
     * Synchronized lazy creation, so the single HttpRequest and its listener are built only once
     * per activity.
     */
    private synchronized void initHttpRequest()
    {
        if (httpRequest == null)
        {
            httpRequest = new HttpRequest(this, new HttpRequest.RequestListener()
            {

                @Override
                public void onRequestSucceed(int requestCode, Response response, Object... objs)
                {
                	// -200: the account was logged in elsewhere
                	if(response.getReturnCode() == -200)
                	{
                		// The session is shut down whether or not the screen is in front: push is
                		// unregistered and the XMPP service is stopped. The subclass's
                		// onRequestSucceed is not called for this response.
                		GeTuiManager.getInstance(getApplication()).unreg();
                		XmppService.stopService(getApplication());
                		// A paused activity skips the dialog, so only the shutdown above happens.
                		if(isRunning)
                		{
	                		RemoteLoginDialog dialog = new RemoteLoginDialog(BaseActivity.this);
	                		dialog.setMsg(response.getMessage());
	                		dialog.setOnReLoginOKListener(new RemoteLoginDialog.OnReLoginOKListener()
							{
								@Override
								public void onOkClick()
								{
									// Clears the stored login date, which SplashActivity compares
									// against its one-week window, then notifies the customer
									// subscribers.
									AccountDB.getInstance().clearLoginDate();
									CustomerFragment.notifyAllSub();
									// Sends an Event extra of 238 to both the PendingHandle and
									// OrderHandle actions, then opens LoginActivity and finishes
									// this screen.
									Intent pending = new Intent();
									pending.setAction("com.calbedor.dealer.PendingHandle");
									pending.putExtra("Event", 238);
									sendBroadcast(pending);
									Intent order = new Intent();
									order.setAction("com.calbedor.dealer.OrderHandle");
									order.putExtra("Event", 238);
									sendBroadcast(order);
									Intent intent = new Intent();
	                            	intent.setClass(BaseActivity.this, LoginActivity.class);
	                            	startActivity(intent);
	                            	finish();
								}
							});
	                		dialog.show();
                		}
                	}
                	else
                	{
                		BaseActivity.this.onRequestSucceed(requestCode, response, objs);
                	}
                }

                @Override
                public void onRequestError(int requestCode, RequestError error, Object... objs)
                {
                    // Only network and JSON errors reach the subclass. Each is logged to analytics
                    // and then passed on with return code -1 and a fixed message; other error
                    // kinds are dropped in the default branch.
                    switch (error)
                    {
                        case NETWORK_ERROR:
                            submitUMError(1000);
                            BaseActivity.this.onRequestError(requestCode, -1, "网络错误!", objs);
                            break;
                        case JSON_ERROR:
                            submitUMError(-2000);
                            BaseActivity.this.onRequestError(requestCode, -1, "数据解析错误!", objs);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Receives every response except those with return code -200, along with the request code and
     * extra objects that the listener was given.
     */
    protected abstract void onRequestSucceed(int requestCode, Response response, Object[] objs);

    /**
     * Receives network and parse failures, each with returnCode -1 and a message for the user.
     */
    protected abstract void onRequestError(int requestCode, int returnCode, String message, Object[] objs);
}
