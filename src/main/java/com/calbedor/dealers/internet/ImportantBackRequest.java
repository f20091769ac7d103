/*
 * Lazily created singleton that posts a JSON body to the URL from
 * UrlHelper.makeMarkCustomerToImportantUrl and turns the reply into {returncode as text, message}.
 * A bad reply body raises ExceptionMgr code 2.
 */
package com.calbedor.dealers.internet;

import com.calbedor.dealers.data.ExceptionMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportantBackRequest {

	private static ImportantBackRequest helper = null;

	public static synchronized ImportantBackRequest getInstance() {
		if (helper == null) {
			helper = new ImportantBackRequest();
		}
		return helper;
	}

	private ImportantBackRequest() {

	}

	public String[] submitImportant(String subJson) throws ExceptionMgr {
		String url = UrlHelper.makeMarkCustomerToImportantUrl();
		String reply = RequestHelper.getInstance().post(url, subJson);
		System.err.println(subJson + "\n" + reply);
        return parserJson(reply);
	}

	private String[] parserJson(String json) throws ExceptionMgr {
		String[] returnJson;
		// Only a reply exactly equal to "ServerError", the marker RequestHelper.post returns for
		// non-200 status, maps to {"0","ServerError"}.
		if (json.equals("ServerError")) {
			returnJson = new String[] { "0", "ServerError" };
		} else {
			try {
				JSONObject object = new JSONObject(json);
				int state = object.getInt("returncode");
				String message = object.getString("message");
				// Example: {"returncode":1,"message":"ok"} gives {"1","ok"}; a missing key throws
				// JSONException.
				returnJson = new String[]{state+"", message};
			} catch (JSONException e) {
				throw new ExceptionMgr(2, e);
			}
			
		}

		return returnJson;
	}
}
