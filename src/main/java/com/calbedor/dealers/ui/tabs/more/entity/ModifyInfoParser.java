/*
 * On return code zero, parses the result JSON and returns the first element of its "list" array as
 * a string; any other code yields null.
 */
package com.calbedor.dealers.ui.tabs.more.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyInfoParser extends JsonParser<String> {

	@Override
	protected String parseResult(int returncode, String resultJson)
			throws Exception {
		if(returncode==0){
				JSONObject job=new JSONObject(resultJson);
				JSONArray objarray = job.getJSONArray("list");
				// An empty list makes getString(0) throw a JSONException, which propagates out of
				// parseResult.
				return objarray.getString(0);
		}
		return null;
	}

}
