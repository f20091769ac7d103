/*
 * Lazily created singleton that posts a contact JSON body to the URL from
 * UrlHelper.makeHandleCustomerUrl and reduces the reply to a two-element array of return code and
 * message. Malformed JSON becomes ExceptionMgr code 2.
 */
package com.calbedor.dealers.internet;

import com.calbedor.dealers.data.ExceptionMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactBackRequest {

	private static ContactBackRequest helper = null;

	public static synchronized ContactBackRequest getInstance() {
		if (helper == null) {
			helper = new ContactBackRequest();
		}
		return helper;
	}

	private ContactBackRequest() {

	}

	public String[] submitContact(String subJson) throws ExceptionMgr {
		String url = UrlHelper.makeHandleCustomerUrl();
		String reply = RequestHelper.getInstance().post(url, subJson);
		System.err.println(subJson + "\n" + reply);
        return parserJson(reply);
	}

	private String[] parserJson(String json) throws ExceptionMgr {
		String[] returnJson;
		// RequestHelper.post returns "ServerError" for a non-200 status; this check accepts any
		// reply ending with that text and maps it to code "0".
		if (json.endsWith("ServerError")) {
			returnJson = new String[] { "0", "ServerError" };
		} else {
			try {
				JSONObject object = new JSONObject(json);
				int state = object.getInt("returncode");
				String message = object.getString("message");
				// returncode is turned into text, e.g. 1 becomes "1"; a missing key or non-integer
				// value throws JSONException.
				returnJson = new String[]{state+"", message};
			} catch (JSONException e) {
				throw new ExceptionMgr(2, e);
			}
			
		}

		return returnJson;
	}
}
