/*
 * Parses a paged notice list on return code zero. Page counters come from the top-level object,
 * and each element of "list" becomes a NoticeEntity carrying id, title and time but no content.
 * Other return codes give null.
 */
package com.calbedor.dealers.ui.tabs.more.entity;

import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeJsonParser extends JsonParser<BaseDataResult<NoticeEntity>> {

	@Override
	protected BaseDataResult<NoticeEntity> parseResult(int returncode,String result) throws Exception {
		if(returncode==0){
		    BaseDataResult<NoticeEntity> data = new BaseDataResult<NoticeEntity>();
				JSONObject job=new JSONObject(result);
				data.setRowcount(job.getInt("rowcount"));
				data.setPagecount(job.getInt("pagecount"));
				data.setPageindex(job.getInt("pageindex"));
				// The list is created before the loop, so an empty "list" array gives an empty
				// resource list rather than null.
				data.setResourceList(new ArrayList<NoticeEntity>());
				JSONArray listJosn = job.getJSONArray("list");
				for (int i = 0; i < listJosn.length(); i++) {
					 NoticeEntity item = new NoticeEntity();
					// Each key is read with a getter that throws when the key is missing, so one
					// malformed entry aborts the whole page.
					JSONObject obj=listJosn.getJSONObject(i);
					item.setNoticeId(obj.getInt("aid"));
					item.setNoticeTitle(obj.getString("title"));
					item.setNoticeTime(obj.getLong("dates"));
					data.getResourceList().add(item);
				}
				return data;
		}
		return null;
	}
	
}
