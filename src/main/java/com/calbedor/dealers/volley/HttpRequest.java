/*
 * Sends GET and POST calls through one shared Volley RequestQueue and passes each outcome to the
 * RequestListener given at construction. Every request is a ParseRequest that converts the body
 * with the supplied JsonParser class. Success reaches onRequestSucceed with the parsed Response,
 * and any Volley failure reaches onRequestError as NETWORK_ERROR. The caller's requestCode and
 * extra objs travel unchanged into either callback, so one listener can tell its requests apart.
 */
package com.calbedor.dealers.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calbedor.dealers.util.JsonHeaper;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.Map;

/**
 * 发起网络请求
 */
public class HttpRequest {

    /**
     * Shared by all instances and created by the first constructor call.
     */
    private static RequestQueue requestQueue;
    private RequestListener requestListener;

    /**
     * The method is synchronized, so two threads constructing at once cannot each create a queue.
     * The null check means later instances reuse the existing queue instead of starting new
     * dispatcher threads.
     */
    private  static synchronized void initRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    public HttpRequest(Context context, RequestListener requestListener) {
        initRequestQueue(context);
        this.requestListener = requestListener;
    }

    /**
     * Convenience form with no extra objects, so the listener receives an empty objs array.
     */
    public void doGetRequest(int requestCode, String url, Class<? extends JsonParser> jsonParserClazz) {
        doGetRequest(requestCode, url, jsonParserClazz, new Object[0]);
    }

    @SuppressWarnings("rawtypes")
    public void doGetRequest(int requestCode, String url, Class<? extends JsonParser> jsonParserClazz,
                             Object... objs) {
    	Logger.i(this, "get:" + url);
        ParseRequest parseRequest = new ParseRequest(Request.Method.GET,
                url, jsonParserClazz, getSucceedListener(url, requestCode, objs),
                getErrorListener(url, requestCode, objs));
        // add only queues the request. The result arrives later through Volley's delivery
        // mechanism, which posts to the main thread by default.
        requestQueue.add(parseRequest);
    }

    public void doPostRequest(int requestCode, String url, Map<String, Object> params,
                              Class<? extends JsonParser> jsonParserClazz) {
        doPostRequest(requestCode, url, params, jsonParserClazz, new Object[0]);
    }

    public void doPostRequest(int requestCode, String url, Map<String, Object> params,
                              Class<? extends JsonParser> jsonParserClazz, Object... objs) {
    	Logger.i(this, "post:" + url);
    	
    	// The map is serialised once, here. The anonymous subclass below returns this same string
    	// as the body each time Volley asks for it.
    	final String paramsStr = JsonHeaper.parseMap(params);
    	Logger.i(this, "params:" + paramsStr);
    	ParseRequest parseRequest = new ParseRequest(Request.Method.POST,
                url, jsonParserClazz, getSucceedListener(url, requestCode, objs),
                getErrorListener(url, requestCode, objs)) {
    		
            @Override 
            public byte[] getBody() throws AuthFailureError { 
        	    // getBytes() uses the platform default charset, which on Android is UTF-8.
        	    return paramsStr.getBytes(); 
            }
            
            
            @Override
            public String getBodyContentType() {
            	// Declares the body as JSON. The User-Agent, Accept-Encoding and Authorization
            	// headers still come from ParseRequest.getHeaders.
            	return "application/json";
            }
        };
        requestQueue.add(parseRequest);
    }

    private Response.ErrorListener getErrorListener(final String url, final int requestCode,
            final Object[] objs) {
		return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            	// networkResponse is null when no HTTP reply is attached, as with a timeout or the
            	// ParseError ParseRequest builds from an exception. The log then shows -1.
            	int statusCode = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
            	Logger.i(HttpRequest.class, "httpRequest error statusCode:" + statusCode + " err:" + error.getMessage() + " " + url);
            	// Whatever the cause, parse failures included, the listener sees only
            	// NETWORK_ERROR. The status code goes only to the log.
            	if(requestListener != null) {
            		requestListener.onRequestError(requestCode, RequestError.NETWORK_ERROR, objs);
            	}
            }
        };
	}

	private Response.Listener<com.calbedor.dealers.volley.entry.Response> getSucceedListener(final String url, final int requestCode,
            final Object... objs) {
        return new Response.Listener<com.calbedor.dealers.volley.entry.Response>() {
            @Override
            public void onResponse(com.calbedor.dealers.volley.entry.Response response) {
                // Receives the object returned by the JsonParser in
                // ParseRequest.parseNetworkResponse, together with the caller's requestCode and
                // objs.
                requestListener.onRequestSucceed(requestCode, response, objs);
            }
        };
    }

    /**
     * Callbacks for one HttpRequest. One of the two is called per completed request, with the
     * requestCode and objs that were passed to the do* method.
     */
    public interface RequestListener {

        public void onRequestSucceed(int requestCode, com.calbedor.dealers.volley.entry.Response response, Object... objs);
        public void onRequestError(int requestCode, RequestError requestError, Object... objs);
    }
}
