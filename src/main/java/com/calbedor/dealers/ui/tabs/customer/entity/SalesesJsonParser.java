/*
 * Builds one Sales per "list" element from its SId and SName. A nonzero return code gives an empty
 * list rather than null.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesesJsonParser extends JsonParser<ArrayList<Sales>> {

	@Override
	protected ArrayList<Sales> parseResult(int returncode, String resultJson)
			throws Exception {
		ArrayList<Sales> saleses = new ArrayList<Sales>();
		if (returncode == 0) {
			JSONObject json = new JSONObject(resultJson);
			JSONArray jarr = json.getJSONArray("list");
			int count = jarr.length();
			for (int i = 0; i < count; i++) {
				Sales s = new Sales();
				JSONObject o = jarr.getJSONObject(i);
				// A missing SId or SName throws JSONException and discards the entries already
				// read.
				s.setSId(o.getInt("SId"));
				s.setSName(o.getString("SName"));
				saleses.add(s);
			}
		}
		return saleses;
	}

}
