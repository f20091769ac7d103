/*
 * Parses a grab-order response into a GrabOrderResult filled only from the first entry of "list".
 * It returns null when the return code is non-zero, and it leaves order id and type unset.
 */
package com.calbedor.dealers.ui.tabs.pending.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrabOrderResultJsonParser extends JsonParser<GrabOrderResult> {

	@Override
	protected GrabOrderResult parseResult(int returncode, String resultJson)
			throws Exception {
		GrabOrderResult result = null;
		if (returncode == 0) {
			JSONObject jsonObjectContent = new JSONObject(resultJson);
			JSONArray jsonArrayList = jsonObjectContent.getJSONArray("list");
			// An empty "list" makes this call throw.
			JSONObject obj = jsonArrayList.getJSONObject(0);

			result = new GrabOrderResult();
			result.setAppFreezeTimeSpan(obj.getLong("AppFreezeTimeSpan"));
			result.setClientId(obj.getInt("ClientId"));
			result.setPhone(obj.getString("Phone"));
		}
		return result;
	}

}
