/*
 * Returns the first entry of "list" as a string, reading it whatever the return code is.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditCustomerJsonParser extends JsonParser<String> {

	@Override
	protected String parseResult(int returncode, String resultJson)
			throws Exception {

		JSONObject json = new JSONObject(resultJson);
		JSONArray jarr = json.getJSONArray("list");
		// Throws JSONException when "list" is missing or empty.
		return jarr.getString(0);
	}
}
