package com.calbedor.dealers.im.getui.receiver;

import android.content.Context;
import android.os.Build;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.framework.R;

/**
 * Process-wide singleton that sends three GET requests: auto-login, registering the push client id
 * with the user id and a device description, and unregistering it. All three share one HttpRequest
 * whose listener only logs the return code or a network error, so callers get no result back. The
 * device type is always sent as "2".
 */
public class GeTuiManager {

	private static GeTuiManager instance;
	private Context context;
	private HttpRequest httpRequest;
	/**
	 * Request codes passed with each request; the shared listener logs without checking them.
	 */
	private final int REG = 1;
	private final int UNREG = 2;
	private final int LOGIN= 3;
	private final String deviceType = "2";
	
	private GeTuiManager(Context context){
		this.context=context;
		httpRequest=new HttpRequest(context,new HttpRequest.RequestListener() {
			@Override
			public void onRequestSucceed(int requestCode, Response response,
					Object... objs) {
				Logger.i(GetuiReceiver.class,
						response.getReturnCode()+ " " + response.getMessage());
			}
			
			@Override
			public void onRequestError(int requestCode,
					RequestError requestError, Object... objs) {
				Logger.i(GetuiReceiver.class, "网络异常");
			}
		});
	}

	/**
	 * Synchronized, so concurrent first calls create one instance; the context of the first call
	 * is kept and later contexts are ignored.
	 */
	public static synchronized GeTuiManager getInstance(Context context){
		if (instance==null){
			instance=new GeTuiManager(context);
		}
		return instance;
	}
	
	public void login(){
		String url = UrlHelper.makeAutoLoginUrl();
		httpRequest.doGetRequest(LOGIN, url, NoResultParser.class);
	}
	
	public void reg(){
		// The token and user id are read from AccountDB at call time, so calling reg after a token
		// update sends the new client id.
		String cid = AccountDB.getInstance().getDeviceToken();
		int userid = AccountDB.getInstance().getUserID();
		String url=UrlHelper.makeGetuiRegUrl(deviceType,cid, userid+"",getDeviceName(context));
		httpRequest.doGetRequest(REG, url, NoResultParser.class);
	}
	
	public void unreg(){
		String cid = AccountDB.getInstance().getDeviceToken();
		String url=UrlHelper.makeGetuiUnregUrl(deviceType,cid,getDeviceName(context));
		httpRequest.doGetRequest(UNREG, url, NoResultParser.class);
	}
	
	/**
	 * Joins model, OS release, app name and version name, each followed by a tab, so the string
	 * also ends with a tab.
	 */
	private static String getDeviceName(Context context){
		StringBuilder builder = new StringBuilder();
		builder.append(Build.MODEL).append("\t")
				.append(Build.VERSION.RELEASE).append("\t")
				.append(context.getResources().getString(R.string.app_name)).append("\t")
				.append(SystemHelper.getVersionName()).append("\t");
		return builder.toString();
	}
	
}
