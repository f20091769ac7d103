/*
 * Turns a paged customer-list response into a BaseDataResult of ContactCustomer. It reads the
 * paging counts, then builds one customer per element of "list", deriving the DAY-aligned contact
 * day and the pinyin keys the same way ContactCustomer.fromPendingCustomer does. A nonzero return
 * code yields null.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.util.ZhixiashiCheckUtil;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCustomerJsonParser extends
		 JsonParser<BaseDataResult<ContactCustomer>> {

	@Override
	protected BaseDataResult<ContactCustomer> parseResult(int returncode,
			String resultJson) throws Exception {
		// Any nonzero return code skips parsing and returns null, so callers must handle a null
		// result.
		if (returncode == 0) {
			long start = System.currentTimeMillis();
			BaseDataResult<ContactCustomer> data = new BaseDataResult<ContactCustomer>();

			JSONObject job = new JSONObject(resultJson);
			// getInt, getString, getLong and getBoolean throw JSONException when a key is missing,
			// which aborts the whole page. Only intentionarea uses optString, which falls back to
			// "".
			data.setRowcount(job.getInt("rowcount"));
			data.setPagecount(job.getInt("pagecount"));
			data.setPageindex(job.getInt("pageindex"));
			data.setResourceList(new ArrayList<ContactCustomer>());
			JSONArray listJosn = job.getJSONArray("list");
			for (int i = 0; i < listJosn.length(); i++) {
				ContactCustomer customer = new ContactCustomer();
				JSONObject cJson = listJosn.getJSONObject(i);

				customer.setCustomerId(cJson.getInt("cid"));
				customer.setContactnum(cJson.getInt("contactnum"));
				customer.setHasIM(cJson.getBoolean("hasim"));

				long lastcontacttime = cJson.getLong("contacttime");
				customer.setContacttime(lastcontacttime);
				// Integer division cuts the time to a multiple of Constants.DAY, for example 5.2
				// DAYs becomes 5 DAYs.
				long day = lastcontacttime / Constants.DAY * Constants.DAY;
				customer.setContactday(day);

				String cname = cJson.getString("cname");
				customer.setCustomerName(cname);
				customer.setCustomerNoteName(cJson.getString("cnotename"));
				customer.setCustomerPhone(cJson.getString("cphone"));
				customer.setPhoneAttribute(ZhixiashiCheckUtil.checkZhixiashi(cJson.getString("phoneattribute")));
				customer.setCustomerPhoto(cJson.getString("cphoto"));
				// Only the value 1 marks the customer as important; 0, 2 or any other number gives
				// false.
				customer.setImporttant(cJson.getInt("ismain") == 1);
				customer.setSpec(cJson.getString("spec"));
				customer.setIntention(cJson.getString("cintention"));
				customer.setIntentionarea(cJson.optString("intentionarea"));

				String pinYinAd = PinyinUtil.toPinyinAd(cname);
				String pinyinAll = PinyinUtil.toPinyinAll(cname);
				String pinyinFist = PinyinUtil.toPinyinFirst(cname);
				customer.setPinyinad(pinYinAd);
				customer.setPinyinall(pinyinAll);
				customer.setPinyinfirt(pinyinFist);

				// The note keys default to the name keys and are replaced below only when the note
				// name passes StringUtils.isValid.
				customer.setNotepinyinad(pinYinAd);
				customer.setNotepinyinall(pinyinAll);
				customer.setNotepinyinfirt(pinyinFist);
				String notename = customer.getCustomerNoteName();
				customer.setCustomerNoteName(notename);
				if (StringUtils.isValid(notename)) {
					customer.setNotepinyinad(PinyinUtil.toPinyinAd(notename));
					customer.setNotepinyinall(PinyinUtil
							.toPinyinAll(notename));
					customer.setNotepinyinfirt(PinyinUtil
							.toPinyinFirst(notename));
				}

				data.getResourceList().add(customer);
			}
			long end = System.currentTimeMillis();
			// Logs how many milliseconds the parse took.
			Logger.i(this, "use time:" + (end - start));
			return data;
		} else {
			return null;
		}
	}
}
