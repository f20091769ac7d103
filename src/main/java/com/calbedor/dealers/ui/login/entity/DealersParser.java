/*
 * Turns a response into a list of Dealer objects, taking DId and DName from each entry of
 * "DealerInfos" in the first "list" element.
 */
package com.calbedor.dealers.ui.login.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealersParser extends JsonParser<ArrayList<Dealer>> {

	@Override
	protected ArrayList<Dealer> parseResult(int returncode, String resultJson)
			throws Exception {
		// The list is created before the returncode check, so a non-zero code returns an empty
		// list rather than null.
		ArrayList<Dealer> dealers = new ArrayList<Dealer>();
		if (returncode == 0) {
			JSONObject jsonobj = new JSONObject(resultJson);
			JSONArray jarr = jsonobj.getJSONArray("list").getJSONObject(0)
					.getJSONArray("DealerInfos");

			int size = jarr.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = jarr.getJSONObject(i);
				Dealer dealer = new Dealer();
				dealer.setId(obj.getInt("DId"));
				dealer.setName(obj.getString("DName"));
				dealers.add(dealer);
			}
		}
		return dealers;
	}

}
