/*
 * Builds request parameters for server calls. All but the register method stamp the current user
 * id (sid) and dealer id (did) from AccountDB, then add the fields of one action. The edit methods
 * return a Bundle that can also carry a photo File; most others return a String-to-Object map with
 * numbers turned into text; the upload-log method returns a JSON string built by hand. Nothing is
 * sent here.
 */
package com.calbedor.dealers.internet;

import android.os.Bundle;

import com.calbedor.dealers.db.AccountDB;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostParamsHelper {

	
	
	/**
	 * 向服务器发送要修改自己的头像和名字。
	 */
	public static Bundle makeEditSalerParam(int gender, String name,
			File photo) {
		Bundle bundle = new Bundle();
		// Concatenating with an empty string stores the ids as text.
		bundle.putString("sid", ""+AccountDB.getInstance()
				.getUserID());
		bundle.putString("did", ""+AccountDB.getInstance()
				.getDealerID());
		// Concatenating with "" turns a null name into the text "null".
		bundle.putString("name", name + "");
		bundle.putString("sex", "" + gender);
		bundle.putSerializable("photo", photo);
		return bundle;
	}
	
	
	/**
	 * 向服务器发送要修改客户的头像和备注名。
	 */
	public static Bundle makeEditCustomerParam(int id, File photo,String notename) {
		Bundle bundle = new Bundle();
		bundle.putString("sid", ""+AccountDB.getInstance()
				.getUserID());
		bundle.putString("did", ""+AccountDB.getInstance()
				.getDealerID());
		bundle.putString("cid", ""+ id);
		bundle.putSerializable("photo", photo);
		// An empty note name is stored as null; a null or non-empty one is stored as given.
		bundle.putString("cnotename", notename!=null&&notename.length() < 1?null:notename);
		return bundle;
	}
	
	/**
	 * 向服务器发送要修改的客户意向。
	 */
	public static Map<String,Object> makeCustomerDesireParam(HashMap<Integer, String> datas){
		Map<String,Object> param = new HashMap<String, Object>();
		
		param.put("sid", ""+AccountDB.getInstance()
				.getUserID());
		param.put("did", ""+AccountDB.getInstance()
				.getDealerID());
		JSONArray arr = new JSONArray();
		Set<Integer> ids = datas.keySet();
		// Each map entry becomes one object holding cintention and cid; entries follow the
		// HashMap's iteration order.
		for(Integer id:ids){
			try {
				JSONObject json = new JSONObject();
				json.put("cintention", datas.get(id));
				json.put("cid", id);
				arr.put(json);				
			} catch (JSONException e) {
				// An entry that fails to serialize is left out and the rest are still sent.
				e.printStackTrace();
			}
			
		}
		// The array goes in as one JSON text under datas, not as a nested value.
		param.put("datas", arr.toString());
		return param;
	}
	
	/**
	 * 注册帐号接口。
	 */
	public static Map<String,Object> makeRegisterParam(String phone, int dealerID,String name,String password,String code) {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("dealerid", dealerID+"");
		params.put("name", name);
		params.put("password", password);
		params.put("code", code);
		params.put("_appid", "app.android");
		return params;
	}
	
	
	
	public static Map<String,Object> makeDeleteCustomerParam(int cid){
		Map<String,Object> param = new HashMap<String, Object>();
		
		param.put("sid", ""+AccountDB.getInstance().getUserID());
		param.put("did", ""+AccountDB.getInstance().getDealerID());
		param.put("cid", ""+cid);

		return param;
	}
	
	/**
	 * 标记客户
	 * @param cid
	 * @param orderid
	 * @param ordertype
	 * @param time
	 * @param contacttype
	 * @param waitingtime
	 * @param callingtime
	 * @param isfirst
	 * @return
	 */
	public static Map<String,Object> makeHandleCustomerParam(int cid,int orderid,int ordertype,long time,int contacttype,long waitingtime,long callingtime,boolean isfirst){
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("sid", ""+AccountDB.getInstance().getUserID());
		param.put("did", ""+AccountDB.getInstance().getDealerID());
		param.put("cid", ""+cid);
		
		param.put("orderid", ""+orderid);
		
		param.put("ordertype", ""+ordertype);
		
		// The boolean is sent as "1" or "0".
		param.put("isfirst", isfirst?"1":"0");
		param.put("source", "_app.android");
		// interval is whole seconds since time, a millisecond timestamp; e.g. a time 90500 ms ago
		// gives 90.
		long interval = (System.currentTimeMillis() - time) / 1000;
		param.put("interval", interval+"");
		param.put("contacttype", contacttype+"");
		param.put("waitingtime", waitingtime+"");
		param.put("callingtime", callingtime+"");
		
		param.put("usertoken", AccountDB.getInstance().getUserToken());
		return param;
	}
	
	
	public static Map<String,Object> makeForwordCustomerParam(int cid,int tosid){
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("sid", ""+AccountDB.getInstance().getUserID());
		param.put("did", ""+AccountDB.getInstance().getDealerID());
		param.put("cid", ""+cid);
		param.put("tosid", ""+tosid);
		param.put("usertoken", AccountDB.getInstance().getUserToken());
		return param;
	}
	
	/**
	 * sid and did are appended without quotes, and json is inserted as is, so it must already be
	 * valid JSON text for the result to parse.
	 */
	public static String makeUploadLogParam(String json){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"_appId\":\"app.android\",");
		sb.append("\"sid\":").append(AccountDB.getInstance().getUserID()).append(",");
		sb.append("\"did\":").append(AccountDB.getInstance().getDealerID()).append(",");
		sb.append("\"data\":").append(json).append(",");
		sb.append("\"usertoken\":\"").append(AccountDB.getInstance().getUserToken()).append("\"");
		sb.append("}");
		return sb.toString();
	}
	
	
	
	public static Map<String,Object> makeCustomerRemarkParam(int cid,String remark){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("sid", ""+AccountDB.getInstance().getUserID());
		params.put("did", ""+AccountDB.getInstance().getDealerID());
		params.put("cid", ""+cid);
		// The key is spelled _appId here and in the upload-log body, _appid in the register map.
		params.put("_appId", "app.android");
	
		params.put("memo", remark);
		return params;
	}
	
	
	
}
