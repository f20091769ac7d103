/*
 * Abstract fragment base that runs a subclass's first network load once, reports page pause and
 * resume to the analytics agent, and sends GET and POST calls through one lazily built
 * HttpRequest. That request's listener sorts each reply before handing it to the subclass's
 * onRequestSucceed or onRequestError. Return code -200 is treated as being logged out remotely:
 * push and XMPP services are stopped and, if MainActivity is visible, a dialog offers to log in
 * again. Codes 0 or starting with "9" count as success; other codes are logged to analytics and
 * then passed on as errors.
 */
package com.calbedor.dealers.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.getui.receiver.GeTuiManager;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.ui.MainActivity;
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

public abstract class BaseFragment extends Fragment {
	
	/**
	 * Stays true until the first onActivityCreated, so a view rebuilt later for the same instance
	 * (for example, returning from the back stack) does not repeat the initial request.
	 */
	protected boolean isCreating = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning null leaves the fragment without a view unless a subclass overrides this.
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isCreating){
			doNetworkInitRequest();
		}
		isCreating = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent can time the host activity's
		// session.
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public abstract void doNetworkInitRequest();
	
	/**
	 * get请求，不显示loading和错误框
	 * @param requestCode
	 * @param url
	 * @param jsonParserClazz
	 */
	public void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz) {
		// An empty varargs array means the listener receives objs of length zero.
		doGetRequest(requestCode, url, jsonParserClazz, new Object[0]);
	}
	
	/**
	 * get请求，不显示loading和错误框
	 * @param requestCode
	 * @param url
	 * @param jsonParserClazz
	 * @param objs
	 */
	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, Object... objs){
		// The client is built on the first request using getActivity() at that moment, so that
		// first request should be made while the fragment is attached.
		initHttpRequest();
		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
	}
	
	/**
	 * post请求，不显示loading和错误框
	 * @param requestCode
	 * @param url
	 * @param jsonParserClazz
	 */
	public void doPostRequest(int requestCode, String url, Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz) {
		doPostRequest(requestCode, url, params, jsonParserClazz, new Object[0]);
	}
	
	protected void doPostRequest(int requestCode, String url, Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs){
		initHttpRequest();
		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz, objs);
	}
	
	/**
	 * 根据错误类型,选择相应的Error信息
	 * 
	 * @param errorCode
	 */
	public void submitUMError(int errorCode) {
		// Code 1000 is logged as a network error, -2000 as a JSON error and -3000 as a UI error;
		// code 1 and any other value are sent as their number, so 503 is logged as "503".
		switch (errorCode) {
		case 1000:
			UMHelper.onEvent(getActivity(), "Click_NetError", "网络错误");
			break;
		case 1:
			UMHelper.onEvent(getActivity(), "Click_NetError", String.valueOf(errorCode));
			break;
		case -3000:// UI错误
			UMHelper.onEvent(getActivity(), "Click_NetError", "UI错误");
			break;
		case -2000:
			UMHelper.onEvent(getActivity(), "Click_NetError", "Json错误");
			break;
		default:
			UMHelper.onEvent(getActivity(), "Click_NetError", String.valueOf(errorCode));
			break;
		}
	}
	
	public void toastNoneNetwork(){
		Toast.makeText(getActivity(), "无法连接网络，请检查网络设置", Toast.LENGTH_LONG).show();
    }
	
	public void toast(String content){
        // An empty string shows nothing, and a null string would throw NullPointerException.
        if (content.length() > 0)
        {
            Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Built once by initHttpRequest and reused for every request this fragment makes.
	 */
	private HttpRequest httpRequest;
	
	private void initHttpRequest(){
		if(httpRequest == null){
			synchronized(this){
				// Re-checking inside the lock stops a second caller from building another client
				// after the first check.
				if(httpRequest == null){
					httpRequest = new HttpRequest(getActivity(), new HttpRequest.RequestListener() {
						
						@Override
						public void onRequestSucceed(int requestCode, Response response,
								Object... objs) {
							// -200 means the session ended elsewhere, and this is checked before
							// any success or error sorting.
							if(response.getReturnCode() == -200){
								//掉线,清楚之前累计的所有数据
								if(getActivity() == null)
									return;
								// Push and XMPP are shut down before the visibility check, so this
								// happens even when no dialog is shown.
								GeTuiManager.getInstance(getActivity()).unreg();
								XmppService.stopService(getActivity());
								if(MainActivity.isVisible){
									RemoteLoginDialog dlg = new RemoteLoginDialog(getActivity());
									dlg.setMsg(response.getMessage());
									dlg.setOnReLoginOKListener(new RemoteLoginDialog.OnReLoginOKListener() {

										@Override
										public void onOkClick() {
											// On OK, stored login data is cleared, Event 238 is
											// broadcast on the pending and order actions,
											// LoginActivity is started and the host activity is
											// finished.
											AccountDB.getInstance().clearLoginDate();
											CustomerFragment.notifyAllSub();
											Intent pending = new Intent();
									        pending.setAction("com.calbedor.dealer.PendingHandle");
									        pending.putExtra("Event", 238);
									        getActivity().sendBroadcast(pending);
											
									        Intent order = new Intent();
									        order.setAction("com.calbedor.dealer.OrderHandle");
									        order.putExtra("Event", 238);
									        getActivity().sendBroadcast(order);
									        
									        Intent login = new Intent();
									        login.setClass(getActivity(), LoginActivity.class);
									        getActivity().startActivity(login);
									        
											getActivity().finish();
											
										}
									});
									dlg.show();
								}
							}else if(response.getReturnCode() == 0 || String.valueOf(response.getReturnCode()).startsWith("9")){//正常返回码
								BaseFragment.this.onRequestSucceed(requestCode, response, objs);
							}else{//错误码
								// For example, code 500 is logged as "500", then reaches the
								// subclass with the server's message.
								submitUMError(response.getReturnCode());
								BaseFragment.this.onRequestError(requestCode, response.getReturnCode(), response.getMessage(), objs);
							}
						}
						
						@Override
						public void onRequestError(int requestCode, RequestError errType,
								Object... objs) {
							//友盟统计错误
							switch(errType){
							// Transport failures reach the subclass with errorCode -1 and a fixed
							// message; analytics gets 1000 or -2000.
							case NETWORK_ERROR:
								submitUMError(1000);
								BaseFragment.this.onRequestError(requestCode, -1, "网络错误!", objs);
								break;
							case JSON_ERROR:
								submitUMError(-2000);
								BaseFragment.this.onRequestError(requestCode, -1, "数据解析错误!", objs);
								break;
							// Any other error type triggers no callback, so the subclass hears
							// neither success nor error for that request.
							default:
								break;
							}
						}
					});
				}
			}
		}
	}
	
	protected abstract void onRequestSucceed(int requestCode, Response response, Object[] objs);
	
	protected abstract void onRequestError(int requestCode, int errorCode, String errorMsg, Object[] objs);
}
