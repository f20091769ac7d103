/*
 * Lazily created singleton that sends JSON POST requests with Apache HttpClient and returns the
 * reply body as text. post checks connectivity, sets the JSON content type, an Authorization
 * header computed from the URL and the app user agent, then sends with 30-second connect and read
 * timeouts. A 200 reply returns its body; any other status returns the marker "ServerError", which
 * the reply parsers test for; every failure is rethrown as ExceptionMgr code 1.
 */
package com.calbedor.dealers.internet;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.util.SystemHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestHelper {
	
	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 seconds.
	 */
	private static int timeoutConnection = 30000;
	private static int timeoutSocket = 30000;
	private static RequestHelper sInstance = null;
	private ConnectivityManager cManager;
	
	/**
	 * 响应编码
	 */
	public String ResponseCodeType = "UTF-8";			
	/**
	 * 请求编码
	 */
	public String RequestCodeType = "UTF-8";
	
	public static synchronized RequestHelper getInstance(){
		if(sInstance == null){
			sInstance = new RequestHelper();
			sInstance.cManager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return sInstance;
	}
	
	
	public String post(String url,String json) throws ExceptionMgr{

		// 检查网络
		if(!SystemHelper.CheckNetState()){
			throw new ExceptionMgr(1, "联网错误，请检查网络状态。");
		}
		HttpPost httpRequest = new HttpPost(url);

		try {
			httpRequest.setHeader("Content-Type", "application/json");
			String authorization = SystemHelper.getHttpHeaderAuthorization(url);
			httpRequest.setHeader("Authorization", authorization);
			StringEntity se = new StringEntity(json, HTTP.UTF_8);
			httpRequest.setEntity(se);
			httpRequest.setHeader("User-Agent", Constants.USER_AGENT);
			// A new client is built for each call, so no connection or cookie state carries
			// between requests.
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Turning off Expect: 100-continue makes the client send the body at once instead of
			// waiting for an interim reply.
			httpParams.setParameter("http.protocol.expect-continue", false);
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			// 请求http post
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// 若状态码为200 ok
			String body = "";
			// Any status other than 200, redirects included, yields the marker text instead of a
			// body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				body = EntityUtils.toString(httpResponse.getEntity());
			} else {
				body = "ServerError";
			}
			return body;

		} catch (Exception e) {
			// Timeouts, I/O errors and body-reading errors all become the same code 1 error as an
			// offline device, so callers cannot tell them apart.
			throw new ExceptionMgr(1, "联网错误，请检查网络状态。");
		}

	}
}
