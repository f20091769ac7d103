/*
 * Volley request that turns a raw HTTP body into the app's Response, using a JsonParser class
 * chosen per request. parseNetworkResponse runs on a Volley worker thread. It inflates a gzip or
 * deflate body, decodes it with the charset from the headers, then returns the result of a new
 * parser instance together with cache headers. Any failure becomes a ParseError, which goes to the
 * error listener. deliverResponse later hands the result to the success listener. getHeaders
 * supplies the user agent, compression support and an Authorization value for the URL.
 */
package com.calbedor.dealers.volley;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpHost;

/**
 * 解析数据获取
 */
public class ParseRequest extends Request<Response> {
	private final com.android.volley.Response.Listener<Response> mListener;
	private final Class<? extends JsonParser> mParserClazz;
	private String url;
	/**
	 * Fetched in the constructor and read only by getProxy.
	 */
	private ConnectivityManager cManager;//waps 网络判断

	public ParseRequest(int method, String url, Class<? extends JsonParser> parserClazz,
			com.android.volley.Response.Listener<Response> listener,
			com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mParserClazz = parserClazz;
		cManager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The URL is kept so getHeaders can compute the Authorization value for it.
		this.url = url;
	}

	/**
	 * GET shortcut for the main constructor.
	 */
	public ParseRequest(String url, Class<? extends JsonParser> parserClazz,
			com.android.volley.Response.Listener<Response> listener,
			com.android.volley.Response.ErrorListener errorListener) {
		this(Request.Method.GET, url, parserClazz, listener, errorListener);
	}

	@Override
	protected void deliverResponse(Response response) {
		// Called by Volley after a successful parse, passing on the object the parser returned.
		mListener.onResponse(response);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected com.android.volley.Response<Response> parseNetworkResponse(
			NetworkResponse response) {
		String parsed;
		byte[] data = response.data;
		try {
			// getHeaders asks for gzip or deflate itself, so the connection hands such a body over
			// still compressed.
			String encoding = response.headers.get("Content-Encoding");
			if ("gzip".equalsIgnoreCase(encoding) || "deflate".equalsIgnoreCase(encoding)) {
				InputStream in = "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(new ByteArrayInputStream(data))
						: new InflaterInputStream(new ByteArrayInputStream(data));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies the inflated bytes in 4096-byte chunks until read returns -1. A truncated
				// or corrupt stream throws IOException, which ends as a ParseError.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				data = out.toByteArray();
			}
			parsed = new String(data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// If the header names a charset the platform lacks, the bytes are decoded with the
			// default charset instead of failing.
			parsed = new String(data);
		} catch (IOException e) {
			return com.android.volley.Response.error(new ParseError(e));
		}

		com.android.volley.Response volleyResponse;
		try {
			// A fresh parser is created for each response through its no-argument constructor. A
			// class without an accessible one throws here, and the request fails as a ParseError.
			JsonParser parser = mParserClazz.newInstance();
			Response mResponse = parser.parser(parsed);
			volleyResponse = com.android.volley.Response.success(mResponse,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			volleyResponse = com.android.volley.Response.error(new ParseError(e));
		}
		return volleyResponse;
	}

	/**
	 * 设置header
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String userAgent = Constants.USER_AGENT;
		// Computed by SystemHelper from this request's URL, so each request gets the value for its
		// own URL.
		String auth = SystemHelper.getHttpHeaderAuthorization(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", userAgent);
		headers.put("Accept-Encoding", "gzip,deflate");
		headers.put("Authorization", auth);
		return headers;
	}

	@SuppressWarnings("deprecation")
	public Object getProxy() {
		Object proxy;
		//判断网络状态
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// With no active network, or one that is not available, the method returns null.
		if(info != null && info.isAvailable()){
			String extraInfo = SystemHelper.GetNetworkInfo().getExtraInfo();
			if(extraInfo != null && extraInfo.contains("wap")){
				if(extraInfo.equals("ctwap")){
					proxy = new HttpHost("10.0.0.200",80);
				}else{
					proxy = new HttpHost("10.0.0.172", 80);
				}
			}else{
				proxy = null;
			}	

		}else{
			proxy = null;
		}
		return proxy;
	}
}
