/*
 * On return code zero, builds one NoticeEntity from the first entry of the "list" array, including
 * its content; other codes give null.
 */
package com.calbedor.dealers.ui.tabs.more.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeDetailParser extends JsonParser<NoticeEntity> {

	@Override
	protected NoticeEntity parseResult(int returncode, String result)
			throws Exception {
		if (returncode == 0) {
			JSONObject job = new JSONObject(result);
			NoticeEntity item = new NoticeEntity();
			JSONArray listJosn = job.getJSONArray("list");
			// An empty list still returns a non-null but unfilled entity, so null cannot be used
			// to detect a missing notice.
			if (listJosn.length() > 0) {
				JSONObject obj = listJosn.getJSONObject(0);
				item.setNoticeId(obj.getInt("aid"));
				item.setNoticeTitle(obj.getString("title"));
				item.setNoticeTime(obj.getLong("dates"));
				item.setNoticeContent(obj.getString("content"));
			}
			return item;
		}
		return null;
	}
}
