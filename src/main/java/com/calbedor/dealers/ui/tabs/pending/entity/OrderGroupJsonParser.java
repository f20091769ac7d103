/*
 * Parses a response into OrderGroup objects that keep the server's grouping. Each element of
 * "list" becomes one group with its own datetime and the Order items from its "datas" array, in
 * array order. A non-zero return code yields null, not an empty list.
 */
package com.calbedor.dealers.ui.tabs.pending.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderGroupJsonParser extends JsonParser<List<OrderGroup>> {

	@Override
	protected List<OrderGroup> parseResult(int returncode, String resultJson)
			throws Exception {
		List<OrderGroup> customerOrders = null;
		if (returncode == 0) {
			customerOrders = new ArrayList<OrderGroup>();
			JSONObject jsonObjectContent = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObjectContent.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = jsonArray.getJSONObject(i);
				OrderGroup customerOrder = new OrderGroup();
				customerOrder.setDateTime(o.getLong("datetime"));
				JSONArray jsonArrayDatas = o.getJSONArray("datas");
				List<Order> orders = new ArrayList<Order>();
				customerOrder.setOrders(orders);
				for (int n = 0; n < jsonArrayDatas.length(); n++) {
					JSONObject orderJson = jsonArrayDatas.getJSONObject(n);

					Order order = new Order();
					order.setCid(orderJson.getInt("cid"));
					order.setCname(orderJson.getString("cname"));
					// Each order keeps its own datetime alongside the group's datetime, and
					// nothing checks that the two agree.
					order.setDateTime(orderJson.getLong("datetime"));
					order.setOrderId(orderJson.getInt("orderid"));
					order.setOrderType(orderJson.getInt("ordertype"));
					order.setPhoneAttribute(orderJson
							.getString("phoneattribute"));
					order.setSpec(orderJson.getString("spec"));
					order.setPhone(orderJson.getString("phone"));
					// Unlike the customer parser, this parser requires intentionarea: a missing
					// key throws and aborts the whole parse.
					order.setIntentionarea(orderJson
							.getString("intentionarea"));

					customerOrder.getOrders().add(order);
				}
				customerOrders.add(customerOrder);
			}
		}
		return customerOrders;
	}

}
