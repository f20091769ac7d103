/*
 * Turns a grouped JSON response into one flat list of Customer objects, walking every group under
 * "list" and every item in its "datas" array. Each customer gets three pinyin forms of its name
 * and three of its note name, so search code can match either one.
 */
package com.calbedor.dealers.ui.tabs.pending.entity;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerJsonParser extends JsonParser<List<Customer>> {

	/**
	 * A non-zero return code yields an empty list, not null; a missing required key makes an
	 * org.json getter throw, which aborts the whole parse.
	 */
	@Override
	protected List<Customer> parseResult(int returnCode, String resultJson)
			throws Exception {
		List<Customer> pendingCustomers = new ArrayList<Customer>();
		if (returnCode == 0) {
			JSONObject json = new JSONObject(resultJson);
			JSONArray list = json.getJSONArray("list");
			int size = list.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsongroup = list.getJSONObject(i);
				JSONArray groupitems = jsongroup.getJSONArray("datas");
				int count = groupitems.length();
				for (int j = 0; j < count; j++) {
					JSONObject jobj = groupitems.getJSONObject(j);
					Customer pending = new Customer();
					pending.setCustomerId(jobj.getInt("cid"));
					String cname = jobj.getString("cname");
					pending.setCustomerName(cname);
					
					String pinyinad = PinyinUtil.toPinyinAd(cname);
					String pinyinall = PinyinUtil.toPinyinAll(cname);
					String pinyinfirst = PinyinUtil.toPinyinFirst(cname);
					pending.setPinyinad(pinyinad);
					pending.setPinyinall(pinyinall);
					pending.setPinyinfirt(pinyinfirst);
					// Note-name pinyin starts as a copy of the name's pinyin, so a customer
					// without a usable note name still matches by name.
					pending.setNotepinyinad(pinyinad);
					pending.setNotepinyinall(pinyinall);
					pending.setNotepinyinfirt(pinyinfirst);
					
					String notename = jobj.getString("cnotename");
					pending.setCustomerNoteName(notename);
					// The note pinyin is recomputed from the note name only when
					// StringUtils.isValid accepts it.
					if(StringUtils.isValid(notename)){
						pending.setNotepinyinad(PinyinUtil.toPinyinAd(notename));
						pending.setNotepinyinall(PinyinUtil.toPinyinAll(notename));
						pending.setNotepinyinfirt(PinyinUtil.toPinyinFirst(notename));
					}
					pending.setOrderId(jobj.getInt("orderid"));
					pending.setOrderType(jobj.getInt("ordertype"));
					pending.setPhoneAttribute(jobj.getString("phoneattribute"));
					// optString gives an empty string for an absent key, so intentionarea is the
					// one optional field here.
					pending.setIntentionarea(jobj.optString("intentionarea"));
					pending.setSpec(jobj.getString("spec"));
					pending.setIntention(jobj.getString("cintention"));
					long datetime = jobj.getLong("datetime");
					pending.setContacttime(datetime);
					// Integer division followed by multiplication truncates the timestamp to a
					// multiple of Constants.DAY, giving one day key for all contacts in that
					// period.
					long day = datetime / Constants.DAY * Constants.DAY;
					pending.setContactday(day);
					
					pending.setContactnum(jobj.getInt("contactnum"));
					pending.setCustomerPhone(jobj.getString("cphone"));
					pending.setCustomerPhoto(jobj.getString("cphoto"));
					pending.setCustomerType(jobj.getInt("ctype"));
					pending.setHasIM(jobj.getBoolean("hasim"));
					pendingCustomers.add(pending);
				}
			}
		}
		return pendingCustomers;
	}

}
