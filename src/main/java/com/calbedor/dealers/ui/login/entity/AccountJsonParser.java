/*
 * Turns a login response into an Account. It reads the first element of "list", copies fields from
 * its "UserInfo" object, and builds the message-memo list from the SalesTemplateList array.
 */
package com.calbedor.dealers.ui.login.entity;

import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录用户信息解析类
 */
public class AccountJsonParser extends JsonParser<Account> {

	/**
	 * Returns null whenever returncode is not 0. Any missing key, wrong JSON type or non-numeric
	 * id throws, and the exception goes out to the caller.
	 */
	@Override
	protected Account parseResult(int returncode, String resultJson)
			throws Exception {
		Account account = null;
		if (returncode == 0) {
			account = new Account();
			JSONObject jsonobj = new JSONObject(resultJson);
			JSONObject userinfo = jsonobj.getJSONArray("list").getJSONObject(0)
					.getJSONObject("UserInfo");
			// Id and DealerID are read as strings and turned into ints with Integer.valueOf, so a
			// non-numeric value throws NumberFormatException.
			account.setSid(Integer.valueOf(userinfo.getString("Id")));
			account.setSname(userinfo.getString("Name"));
			account.setSphone(userinfo.getString("Phone"));
			account.setDid(Integer.valueOf(userinfo.getString("DealerID")));
			account.setSphoto(userinfo.getString("PhotoUrl"));
			account.setSposition(userinfo.getString("Position"));
			account.setDname(userinfo.getString("Company"));
			account.setDshortname(userinfo.getString("CompanySimple"));
			account.setStoken(userinfo.getString("UserToken"));
			// SalesTemplateList is read here with getString and again below as an array.
			account.setStemplate(userinfo.getString("SalesTemplateList"));
			account.setAddress(userinfo.getString("Address"));
			account.setAppSettings(userinfo.getString("AppSettings"));
			account.setSsex(userinfo.getInt("Sex"));

			JSONArray templates = userinfo.getJSONArray("SalesTemplateList");
			// A new list is set before the loop, so an empty template array gives an empty list
			// rather than null.
			account.setMsgMemos(new ArrayList<MsgMemoEntity>());
			for (int i = 0; i < templates.length(); i++) {
				JSONObject templateJson = templates.getJSONObject(i);
				MsgMemoEntity entity = new MsgMemoEntity();
				entity.setId(templateJson.getInt("TemplateId"));
				entity.setContent(templateJson.getString("TemplateContent"));
				entity.setType(templateJson.getInt("TemplateType"));
				account.getMsgMemos().add(entity);
			}
		}
		return account;
	}

}
