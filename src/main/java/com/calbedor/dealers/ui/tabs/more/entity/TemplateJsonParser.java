/*
 * On return code zero, returns the integer "Id" of the first element of "list"; other codes give
 * null through the boxed Integer result.
 */
package com.calbedor.dealers.ui.tabs.more.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateJsonParser extends JsonParser<Integer> {

	@Override
	protected Integer parseResult(int returncode,String result) throws Exception {
		if(returncode==0){
			JSONObject job=new JSONObject(result);
			JSONArray listJosn = job.getJSONArray("list");
			// An empty list throws a JSONException here rather than producing null.
			JSONObject listObj = listJosn.getJSONObject(0);
			return listObj.getInt("Id");
			
		}
		return null;
	}
	
}
