package com.calbedor.dealers.volley;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.utils.PostFileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 以 multipart/form-data 上传文件和表单
 */
public class PostFileRequest {

	private static RequestQueue requestQueue;
	private RequestListener requestListener;

	private static synchronized void initRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
	}

	public PostFileRequest(Context context, RequestListener requestListener) {
		initRequestQueue(context);
		this.requestListener = requestListener;
	}

	/**
	 * Each String in params goes as a form field and each File as a file part; null values are
	 * left out. The reply goes through the parser like any other request.
	 */
	@SuppressWarnings("rawtypes")
	public void doPostRequest(final int requestCode, final String url, Bundle params,
			Class<? extends JsonParser> jsonParserClazz) {
		Logger.i(this, "post file:" + url);
		final Object[] objs = new Object[0];
		final String boundary = PostFileHelper.makeBoundary();
		// Read once here, so the files are read before the request is queued.
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			PostFileHelper.writeParts(body, params, boundary);
		} catch (IOException e) {
			e.printStackTrace();
			requestListener.onRequestError(requestCode, RequestError.NETWORK_ERROR, objs);
			return;
		}

		ParseRequest parseRequest = new ParseRequest(Request.Method.POST, url, jsonParserClazz,
				new Response.Listener<com.calbedor.dealers.volley.entry.Response>() {
					@Override
					public void onResponse(com.calbedor.dealers.volley.entry.Response response) {
						requestListener.onRequestSucceed(requestCode, response, objs);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.i(PostFileRequest.class, "post file error:" + error + " " + url);
						// A reply the parser could not read is a JSON_ERROR, anything else a
						// NETWORK_ERROR.
						requestListener.onRequestError(requestCode,
								error instanceof ParseError ? RequestError.JSON_ERROR
										: RequestError.NETWORK_ERROR, objs);
					}
				}) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				return body.toByteArray();
			}

			@Override
			public String getBodyContentType() {
				return PostFileHelper.getContentType(boundary);
			}
		};
		requestQueue.add(parseRequest);
	}

	public interface RequestListener {

		public void onRequestSucceed(int requestCode, com.calbedor.dealers.volley.entry.Response response, Object... objs);
		public void onRequestError(int requestCode, RequestError requestError, Object... objs);
	}
}
