/*
 * Lazily created singleton that sends an intention-change JSON body to the URL from
 * UrlHelper.makeChangeIntentionUrl and returns the server's return code and message as two
 * strings. A reply that is not the expected JSON raises ExceptionMgr code 2.
 */
package com.calbedor.dealers.internet;

import com.calbedor.dealers.data.ExceptionMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentionBackRequest {

	private static IntentionBackRequest helper = null;

	public static synchronized IntentionBackRequest getInstance() {
		if (helper == null) {
			helper = new IntentionBackRequest();
		}
		return helper;
	}

	private IntentionBackRequest() {

	}

	public String[] submitIntention(String subJson) throws ExceptionMgr {
		String url = UrlHelper.makeChangeIntentionUrl();
		String reply = RequestHelper.getInstance().post(url, subJson);
		System.err.println(subJson + "\n" + reply);
        return parserJson(reply);
	}

	private String[] parserJson(String json) throws ExceptionMgr {
		String[] returnJson;
		// The exact marker from RequestHelper.post for a non-200 status becomes code "0" with
		// message "ServerError".
		if (json.equals("ServerError")) {
			returnJson = new String[] { "0", "ServerError" };
		} else {
			try {
				JSONObject object = new JSONObject(json);
				int state = object.getInt("returncode");
				String message = object.getString("message");
				// The integer code is stringified so both slots are text, e.g. 0 becomes "0".
				returnJson = new String[]{state+"", message};
			} catch (JSONException e) {
				throw new ExceptionMgr(2, e);
			}
			
		}

		return returnJson;
	}
}
