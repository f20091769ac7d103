/*
 * Parses a paged customer list on return code zero. Page counters are copied from the top-level
 * object, and each element of "list" becomes a Customer with id, name, phone, intention, photo,
 * spec and note name. These are the fields RecycleAdapter reads to render its rows. Other codes
 * give null.
 */
package com.calbedor.dealers.ui.tabs.more.entity;

import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecycleJsonParser extends JsonParser<BaseDataResult<Customer>> {

	@Override
	protected BaseDataResult<Customer> parseResult(int returncode,String result) throws Exception {
		if(returncode==0){
		    BaseDataResult<Customer> data = new BaseDataResult<Customer>();
				JSONObject job=new JSONObject(result);
				data.setRowcount(job.getInt("rowcount"));
				data.setPagecount(job.getInt("pagecount"));
				data.setPageindex(job.getInt("pageindex"));
				// Created before the loop, so an empty "list" array yields an empty list rather
				// than null.
				data.setResourceList(new ArrayList<Customer>());
				JSONArray listJosn = job.getJSONArray("list");
				for (int i = 0; i < listJosn.length(); i++) {
					 Customer item = new Customer();
					JSONObject obj=listJosn.getJSONObject(i);
					item.setCustomerId(obj.getInt("cid"));
					item.setCustomerName(obj.getString("cname"));
					item.setCustomerPhone(obj.getString("cphone"));
					item.setIntention(obj.getString("cintention"));
					item.setCustomerPhoto(obj.getString("cphoto"));
					item.setSpec(obj.getString("spec"));
					// RecycleAdapter falls back to cname only when this value is exactly the empty
					// string.
					item.setCustomerNoteName(obj.getString("cnotename"));
					data.getResourceList().add(item);
				}
				return data;
		}
		return null;
	}
	
}
