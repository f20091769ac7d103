/*
 * On return code 0, takes the first object in "list", maps it to CustomerDetail with fastjson, and
 * adds it to DetailCacheDB before returning it. Any other code yields null.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.alibaba.fastjson.JSON;
import com.calbedor.dealers.db.DetailCacheDB;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDetailJsonParser extends JsonParser<CustomerDetail> {

	@Override
	protected CustomerDetail parseResult(int returncode, String resultJson)
			throws Exception {
		if (returncode == 0) {
			CustomerDetail customerDetail = null;
			JSONObject json = new JSONObject(resultJson);

			JSONArray jarr = json.getJSONArray("list");
			// An empty "list" makes getJSONObject(0) throw JSONException, so nothing is cached.
			JSONObject job = jarr.getJSONObject(0);
			customerDetail = JSON.parseObject(job.toString(),
					CustomerDetail.class);
			DetailCacheDB.getInstance().add(customerDetail);

			return customerDetail;
		} else
			return null;
	}
}
