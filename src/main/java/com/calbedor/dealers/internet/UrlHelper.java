/*
 * Builds the request URLs the dealer app sends to its push-registration host and its REST API.
 * Each public method puts query values into a StringHashMap, often taking the user id, dealer id,
 * phone, password or device token from the AccountDB singleton. It then either appends them itself
 * or passes them to one of two private helpers, which add the stored user token and append every
 * map entry through Uri.Builder. Nothing is cached: each call reads AccountDB again and builds a
 * fresh string, so the URL reflects whatever account is stored at that moment.
 */
package com.calbedor.dealers.internet;

import android.net.Uri;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.entity.StringHashMap;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;

public class UrlHelper {
	/**
	 * Builds the push registration URL on the push host, not the REST API, so no usertoken or
	 * _appid is added. It sends the push app id placeholder, the device type, the client id as
	 * deviceToken, the user id and the device name. uniqueDevice is always "1". The query order
	 * follows the map's keySet iteration.
	 */
	public static String makeGetuiRegUrl(String deviceType,String cid,String userid,String deviceName)
	{
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("appId", "YOUR_PUSH_APP_ID");
		allParameter.put("deviceType", deviceType);
		allParameter.put("uniqueDevice", "1");//默认1
		allParameter.put("deviceToken", cid);
		allParameter.put("userId", userid);
		allParameter.put("deviceName", deviceName);
		Uri.Builder ub=Uri.parse("http://push.dealerapp.example/user/reg").buildUpon();
		for (String key : allParameter.keySet()) { 
			ub.appendQueryParameter(key, allParameter.get(key));
	    } 
		return ub.toString();
	}

	/**
	 * Builds the push unregistration URL on the push host. It carries the same appId, deviceType
	 * and deviceToken keys as registration, plus deviceName, but no userId and no uniqueDevice.
	 */
	public static String makeGetuiUnregUrl(String deviceType,String cliendId,String deviceName)
	{
		Uri.Builder ub=Uri.parse("http://push.dealerapp.example/user/unreg").buildUpon();
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("appId", "YOUR_PUSH_APP_ID");
		allParameter.put("deviceType", deviceType);
		allParameter.put("deviceToken", cliendId);
		allParameter.put("deviceName", deviceName);
		for (String key : allParameter.keySet()) { 
			ub.appendQueryParameter(key, allParameter.get(key));
	    } 
		return ub.toString();
	}
	
	/**
     * 退出
     * @return
     */
    public static String makeLogoutUrl(){
    	// The userId key is camel-cased here, while most other calls send userid. The usertoken
    	// put here is put again by regroupParamsWithAppid with the same stored value.
    	StringHashMap allParameter=new StringHashMap();
    	allParameter.put("userId",  AccountDB.getInstance().getUserID()+"");
    	allParameter.put("usertoken",  AccountDB.getInstance().getUserToken());
    	return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/Logout" , allParameter);
    }
	
    /**
     * Pending and public order lists differ only in endpoint. Both send the current userid and
     * dealerId, and regroupParams adds the usertoken.
     */
    public static String makeGetPendingListUrl() {
    	StringHashMap map = new StringHashMap();
    	map.put("userid", AccountDB.getInstance().getUserID()+"");
    	map.put("dealerId", AccountDB.getInstance().getDealerID()+"");
    	return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/GetUntreatedList", map);
	}

	public static String makeGetOrderListUrl() {
		StringHashMap map = new StringHashMap();
		map.put("userid", AccountDB.getInstance().getUserID()+"");
		map.put("dealerId", AccountDB.getInstance().getDealerID()+"");
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/GetPublicList", map);
	}
	
	/**
	 * The client id is turned into text with +"". For example, makeGetDetailUrl(42) yields
	 * clientId=42 next to userid, dealerId and usertoken.
	 */
	public static String makeGetDetailUrl(int cid) {
		StringHashMap map = new StringHashMap();
		map.put("userid", AccountDB.getInstance().getUserID()+"");
		map.put("dealerId", AccountDB.getInstance().getDealerID()+"");
		map.put("clientId", cid+"");
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/GetClientInfo", map);
	}

	/**
	 * Sends the last notice id the caller knows of. The server answers whether newer notices
	 * exist, and _appid and usertoken are added by the helper.
	 */
	public static String makeNoticeNewUrl(int lastid){
		StringHashMap map = new StringHashMap();
		map.put("lastid", lastid+"");
		map.put("userid", AccountDB.getInstance().getUserID()+"");
		return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/getnoticelastidisnew", map);
	}
	
	/**
	 * Page size is fixed at 20. For example, makeNoticeListUrl(3) sends pageindex=3, pagesize=20,
	 * the current userid and the usertoken.
	 */
	public static String makeNoticeListUrl(int pageIndex){
		StringHashMap map = new StringHashMap();
		map.put("pageindex", pageIndex+"");
		map.put("userid", AccountDB.getInstance().getUserID()+"");
		map.put("pagesize", "20");
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/getnoticelistforpage", map);
	}
	
	/**
	 * Start-up call that needs no user id. It sends the device IMEI, the app version name and
	 * fixed platformId, projectId and source values exactly as written.
	 */
	public static String makeStartUrl(){
		StringHashMap map = new StringHashMap();
		map.put("deviceId", SystemHelper.getIMEI()+"");
		map.put("platformId", "2");
		map.put("projectId", "5");
		map.put("source", "2");
		map.put("appVersion", SystemHelper.getVersionName());
		return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/Start", map);
	}
	

	public static String makeNoticeDetailUrl(int noticeId) {
		StringHashMap map = new StringHashMap();
		map.put("userid", AccountDB.getInstance().getUserID()+"");
		map.put("aid", noticeId+"");
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/getnoticebyid", map);
	}
	
	//获取登录相关

	public static String makeLoginUrl(String phone, String pwd) {
		// Login builds its URL inline instead of through a helper. It adds _appid itself and adds
		// no usertoken, so the query holds only mobile, password and _appid.
		StringHashMap map = new StringHashMap();
		map.put("mobile", phone);
		map.put("password", pwd);
		Uri.Builder ub=Uri.parse("http://api.dealerapp.example/dealerrest2.0/v2/user/Login").buildUpon();
		if(map!=null){
			map.put("_appid", "app.android");
			for (String key : map.keySet()) { 
				ub.appendQueryParameter(key, map.get(key));
		    } 
		}
		return ub.toString();
	}
	
	/**
	 * Re-validates the stored login. It reads the phone, password and device token from AccountDB
	 * and sets ValidateOnly=1, with the same inline _appid handling as makeLoginUrl and no
	 * usertoken.
	 */
	public static String makeAutoLoginUrl() {
		StringHashMap map = new StringHashMap();
		map.put("mobile", AccountDB.getInstance().getPhone());
		map.put("password", AccountDB.getInstance().getPwd());
		map.put("ValidateOnly", "1");
		map.put("deviceToken", AccountDB.getInstance().getDeviceToken());
		Logger.i(UrlHelper.class, "makeAutoLoginUrl deviceToken:"+AccountDB.getInstance().getDeviceToken());
		Uri.Builder ub=Uri.parse("http://api.dealerapp.example/dealerrest2.0/v2/user/Login").buildUpon();
		if(map!=null){
			map.put("_appid", "app.android");
			for (String key : map.keySet()) { 
				ub.appendQueryParameter(key, map.get(key));
		    } 
		}
		return ub.toString();
	}
	
	/**
	 * The code is the verification code the user received. It goes with the mobile number to the
	 * password-retrieval endpoint.
	 */
	public static String makeGetPwdUrl(String phone, String code) {
		StringHashMap allParameter=new StringHashMap();
	    allParameter.put("mobile", phone);
	    allParameter.put("code", code);
	    return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/GetPassword", allParameter);
	}
	
	/**
	 * Fetches up to 100 entries of type 1 for the current dealer. source repeats the app.android
	 * value that the helper also sends as _appid.
	 */
	public static String makeGetSalesUrl() {
		StringHashMap allParameter=new StringHashMap();
	    allParameter.put("userId", AccountDB.getInstance().getUserID()+"");
	    allParameter.put("dealerId", AccountDB.getInstance().getDealerID()+"");
	    allParameter.put("source", "app.android");
	    allParameter.put("pagesize", "100");
	    allParameter.put("type", "1");
		return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/GetList", allParameter);
	}
	
	/**
	 * The user id is taken from the argument, not from AccountDB. The usertoken, however, still
	 * comes from the stored account.
	 */
	public static String makeChangePwdUrl(int userId, String oldPwd, String newPwd) {
		StringHashMap allParameter=new StringHashMap();
	    allParameter.put("userId", userId+"");
	    allParameter.put("password", oldPwd);
	    allParameter.put("newPassword", newPwd);
	    return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/ChangePasswordExt", allParameter);
	}
	
	/**
	 * 验证手机号
	 * @return
	 */
	public static String makeCheckMobileUrl(String phone){
		// forgetPwd=1 is always sent, so this check is only issued for the forgotten-password
		// flow.
		StringHashMap allParameter=new StringHashMap();		
	    allParameter.put("mobile", phone);
	    allParameter.put("forgetPwd", "1");
	    return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/CheckMobile", allParameter);
	}
	
	/**
	 * 获取验证码
	 * @return
	 */
	public static String makeGetIdcodeUrl(String phone){
		StringHashMap allParameter=new StringHashMap();		
	    allParameter.put("phone", phone);
	    return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/GetVerificationCode", allParameter);
	}
	
	/**
	 * 4s店查询
	 */
	public static String makeSearch4SUrl(String keywords){
		StringHashMap allParameter=new StringHashMap();		
		allParameter.put("keywords", keywords);
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/SearchDealers", allParameter);
	}
	
	/**
	 * 注册
	 */
	public static String makeRegisterUrl(){
		// With an empty map, the resulting URL carries only the usertoken.
		StringHashMap allParameter=new StringHashMap();
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/Register", allParameter);
	}
	
	/**
	 * 二维码上传
	 */
	public static String makeQRuploadUrl(String qrtext){
		StringHashMap allParameter=new StringHashMap();
	    allParameter.put("sid", AccountDB.getInstance().getUserID()+"");
	    allParameter.put("did", AccountDB.getInstance().getDealerID()+"");
	    allParameter.put("_appId", "app.android");
	    allParameter.put("code", qrtext);
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/verifyclientcode", allParameter);
	}
	
	/**
	 * 二维码查询
	 */
	public static String makeQueryQRUrl(String phone){
		// Same sid/did/_appId set as the QR upload, but it carries the phone number and targets
		// the resend endpoint.
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("sid", AccountDB.getInstance().getUserID()+"");
	    allParameter.put("did", AccountDB.getInstance().getDealerID()+"");
	    allParameter.put("_appId", "app.android");
	    allParameter.put("phone", phone);
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/resendclientcode", allParameter);
	}
	
	/*
	 *	顾问设置默认推送销售设置保存	
	 */
	public static String makeModifyAppSettingUrl(int salesId,String setting){
		
		// Because setting+"" is used, a null setting is sent as the text "null", not dropped.
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("salesId", salesId+"");
		allParameter.put("setting", setting+"");
		allParameter.put("userid", AccountDB.getInstance().getUserID()+"");
		return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/ModifyAppSetting", allParameter);
		
	}
	
	/**
	 * Unlike most methods, the user and dealer ids come from the caller as strings. The page size
	 * is fixed at 200 and debug=1 is always sent.
	 */
	public static String makeGetContactUrl(String sid,String did,int pageindex) {
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("debug", "1");
		allParameter.put("userid", sid);
		allParameter.put("did", did);
		allParameter.put("pageindex", pageindex+"");
		allParameter.put("pagesize", "200");
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/getclientshalfyearforpage", allParameter);
	}
	
	/**
	 * 上传日志
	 * @return
	 */
	public static String makeUploadLogUrl()
	{
		// Passing null is allowed here because regroupParams replaces it with a new map. The URL
		// then has only the usertoken.
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/uploadlog",null);
	}
	
	/**
	 * 线索标星
	 * @return
	 */
	public static String makeMarkCustomerToImportantUrl(){
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/setmainclient",null);
	}
	
	public static String makeRecycleListUrl(int sid,int dealerId,int pageIndex){
		// The userid is read from AccountDB, not from sid. Only the dealerId argument is sent, as
		// did, with a page size of 20.
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("userid", AccountDB.getInstance().getUserID()+"");
		allParameter.put("did",  dealerId+"");
		allParameter.put("pageindex", pageIndex+"");
		allParameter.put("pagesize", "20");
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/getclientlistfromrecycleforpage", allParameter);
	}
	
	/**
	 * Removes one client, cid, from the recycle list of dealer did for the current user.
	 */
	public static String makeRecycleDelListUrl(int sid,int did,int cid){
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("userid", AccountDB.getInstance().getUserID()+"");
		allParameter.put("did", did+"");
		allParameter.put("cid", cid+"");
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/removeclientfromrecycle", allParameter);
	}
	
	/**
	 * Same endpoint family as the two methods above. It carries only userid and did, so it acts on
	 * the whole recycle list, not on one client.
	 */
	public static String makeRecycleClearUrl(int sid,int did){
		StringHashMap allParameter=new StringHashMap();
		allParameter.put("userid",  AccountDB.getInstance().getUserID()+"");
		allParameter.put("did", did+"");
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/clearclientsfromrecycle", allParameter);
	}
	
	/**
	 * 编辑线索
	 * @return
	 */
	public static String makeEditCustomerUrl(){
		// This and the following edit, forward, handle, delete, sales-info and intention methods
		// all pass an empty map. Each URL therefore differs only by path and carries just the
		// usertoken.
		StringHashMap allParameter=new StringHashMap();
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/Ashx/Edituser.ashx", allParameter);
	}
	
	/**
	 * 转派
	 * @return
	 */
	public static String makeForwordCustomerUrl(){
		StringHashMap allParameter=new StringHashMap();
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/forwardclient", allParameter);
	}
	
	/**
	 * 线索处理
	 */
	public static String makeHandleCustomerUrl(){
		StringHashMap allParameter=new StringHashMap();
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/handleorder", allParameter);
	}
	
	/**
	 * 删除线索
	 * @return
	 */
	public static String makeDeleteCustomerUrl(){
		StringHashMap allParameter=new StringHashMap();
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/removeclient", allParameter);
	}
	
	/**
	 * 编辑销售信息
	 * @return
	 */
	public static String makeEditSalesInfoUrl(){
		StringHashMap allParameter=new StringHashMap();
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/Ashx/editdealersalesinfo.ashx", allParameter);
	}
	
	/**
	 * 更改意向
	 * @return
	 */
	public static String makeChangeIntentionUrl(){
		StringHashMap allParameter=new StringHashMap();
	    return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/changecintention", allParameter);
	}
	
	/**
	 * 更换备注
	 * @return
	 */
	public static String makeCustomerRemarkUrl(){
		
		// Passes null like the upload-log URL, which regroupParams turns into a map holding only
		// usertoken.
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/changeclientmemo",null);
		
	}
	

	/**
	 * 分配公海线索
	 */
	public static String makeAssignPublicOrderUrl(int orderId,int ordertype){
		
		// The sales name and dealer id come from the stored Account object, while userid comes
		// from AccountDB.getUserID(). acc is dereferenced directly, so a stored account must exist
		// before this is called.
		StringHashMap allParameter=new StringHashMap();		
		allParameter.put("orderId", orderId+"");
		allParameter.put("orderType", ordertype+"");
		Account acc = AccountDB.getInstance().getAccount();
		allParameter.put("salesName", acc.getSname());
		allParameter.put("userid", AccountDB.getInstance().getUserID()+"");
		allParameter.put("dealerId", acc.getDid()+"");
	    return regroupParamsWithAppid("http://api.dealerapp.example/dealerrest2.0/v2/user/AssignPublicOrder", allParameter);
		
	}

	/*--------------------------------分组UserToken------------------------------*/
	private static String regroupParams(String url,StringHashMap allParameter) {
	    // A null map is replaced so callers may pass null. A non-null map is changed in place:
	    // usertoken is added to the caller's own map, and any usertoken it already had is
	    // overwritten with the stored token.
	    if(allParameter==null)
	    {
	    	allParameter=new StringHashMap();
	    }
	    allParameter.put("usertoken",  AccountDB.getInstance().getUserToken());
		// Uri.parse(url).buildUpon() keeps any query already in url. appendQueryParameter encodes
		// each key and value, so callers put raw text into the map.
		Uri.Builder ub = Uri.parse(url).buildUpon();
		for (String key : allParameter.keySet()) { 
			ub.appendQueryParameter(key, allParameter.get(key));
	    } 
		return ub.toString();
	}
	
	/**
	 * The caller's map is changed: userid, and then usertoken in regroupParams, are added to it.
	 * Any template fields the caller put are sent as query values next to them.
	 */
	public static String MakeTemplateUrl(StringHashMap params) {
	    if(params==null)
	    {
	    	params=new StringHashMap();
	    }
	    params.put("userid", AccountDB.getInstance().getUserID()+"");
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/AddTemplate", params);
	}
	
	/**
	 * Sends only userid and usertoken, so the URL itself does not name the template to delete.
	 */
	public static String makeDeleteMobanUrl() {
		StringHashMap allParameter=new StringHashMap();
	    allParameter.put("userid", AccountDB.getInstance().getUserID()+"");
		return regroupParams("http://api.dealerapp.example/dealerrest2.0/v2/user/DeleteTemplate", allParameter);
	}
	/*-----------------------------------newback分组usertoken-----------------------------*/
	private static String regroupParamsWithAppid(String url,StringHashMap allParameter) {
		// Unlike regroupParams, a null map is not replaced. Null yields the bare URL without
		// _appid or usertoken, while a non-null map gets both keys added in place before every
		// entry is appended.
		Uri.Builder ub = Uri.parse(url).buildUpon();
		if(allParameter!=null){			
			allParameter.put("_appid", "app.android");
			allParameter.put("usertoken",  AccountDB.getInstance().getUserToken());		
			for (String key : allParameter.keySet()) { 
				ub.appendQueryParameter(key, allParameter.get(key));
		    } 
		}
		return ub.toString();
	}
}
