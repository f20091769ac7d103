/*
 * Central list of event IDs for MobclickAgent analytics, plus two thin wrappers that send them.
 * Callers pass one of these String constants and an Android Context to onEvent. The label overload
 * attaches an extra string to the same event. Most values are identical to their field names and
 * are grouped by the prefixes View_, Click_ and Event_, followed by the screen they belong to. The
 * class holds no state beyond these static strings and calls nothing except MobclickAgent.
 */
package com.calbedor.dealers.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMHelper {

	/**
	 * Only this ID is declared final. Every other one here is a plain static field, so an
	 * assignment anywhere in the app would change the ID sent from that point on.
	 */
	public static final String Click_NetError = "Click_NetError";
	/**
	 * Each value is sent verbatim as the event ID, so the string is what gets recorded, not the
	 * field name. Renaming a field changes nothing that is reported, while editing its string
	 * produces a different event ID.
	 */
	public static String View_LoginPage = "View_LoginPage";
	public static String Click_LoginPage_LostPWD = "Click_LoginPage_LostPWD";
	public static String Click_LoginPage_Login = "Click_LoginPage_Login";
	public static String Click_LoginPage_Reg = "Click_LoginPage_Reg";

	/**
	 * The registration steps are told apart by three separate IDs, not by the label argument of
	 * onEvent.
	 */
	public static String View_RegPage_Step1 = "View_RegPage_Step1";
	public static String View_RegPage_Step2 = "View_RegPage_Step2";
	public static String View_RegPage_Step3 = "View_RegPage_Step3";

	public static String Click_ResendAuthCode = "Click_ResendAuthCode";
	public static String Click_RegDone = "Click_RegDone";
	/**
	 * The string keeps the spelling Event_RegSucess. Correcting it would record under a new ID,
	 * separate from events sent under this one.
	 */
	public static String Event_RegSucess = "Event_RegSucess";
	public static String Event_RegFail = "Event_RegFail";

	public static String Click_Search = "Click_Search";
	
	public static String Click_PendingTab = "Click_PendingTab";  //待处理
	
	public static String View_PendingPage_GrabOrderSubPage = "View_PendingPage_GrabOrderSubPage"; //抢单页面
	public static String View_PendingPage_PendingSubPage = "View_PendingPage_PendingSubPage"; //待处理页面
	public static String Click_PendingPage_PendingSubPage_Refresh = "Click_PendingPage_PendingSubPage_Refresh";
	public static String Click_PendingPage_PendingSubPage_IM = "Click_PendingPage_PendingSubPage_IM";
	public static String Click_PendingPage_PendingSubPage_IM_LP = "Click_PendingPage_PendingSubPage_IM_LP";
	public static String Click_PendingPage_PendingSubPage_SMS = "Click_PendingPage_PendingSubPage_SMS";
	public static String View_PendingPage_PendingSubPage_SMSDialog = "View_PendingPage_PendingSubPage_SMSDialog";
	/**
	 * Only some actions have IDs ending in both _T and _F, such as Grab, Processed and CalAdd.
	 * Others, like this SMS one, have only the _T form in this class.
	 */
	public static String Event_PendingPage_PendingSubPage_SMS_T = "Event_PendingPage_PendingSubPage_SMS_T";
	public static String Click_PendingPage_PendingSubPage_TEL = "Click_PendingPage_PendingSubPage_TEL";
	public static String View_PendingPage_PendingSubPage_TELDialog = "View_PendingPage_PendingSubPage_TELDialog";
	public static String Event_PendingPage_PendingSubPage_TEL_T = "Event_PendingPage_PendingSubPage_TEL_T";
	
	public static String Click_PendingPage_Grab = "Click_PendingPage_Grab";
	public static String Event_PendingPage_Grab_F = "Event_PendingPage_Grab_F";
	public static String Event_PendingPage_Grab_T = "Event_PendingPage_Grab_T";
	public static String Click_PendingPage_TDialog_T = "Click_PendingPage_TDialog_T";

	public static String Click_PendingPage_GrabOrderSubPage_Refresh = "Click_PendingPage_GrabOrderSubPage_Refresh";

	/**
	 * Unlike the IDs around them, PendingPage, GrabOrderPage and the four page names further down
	 * hold Chinese text rather than a copy of the field name.
	 */
	public static String PendingPage = "待处理页面";
	public static String GrabOrderPage = "抢单页面";
	public static String View_CustomerDetailPage = "View_CustomerDetailPage";
	public static String View_EditCustomerInfoPage="View_EditCustomerInfoPage";
	public static String Click_CustomerDetailPage_IM = "Click_CustomerDetailPage_IM";
	public static String Click_CustomerDetailPage_TEL = "Click_CustomerDetailPage_TEL";
	public static String Click_CustomerDetailPage_SMS = "Click_CustomerDetailPage_SMS";
		
	public static String Click_CustomerDetailPage_AddMark = "Click_CustomerDetailPage_AddMark";
	public static String Click_CustomerDetailPage_RemoveMark = "Click_CustomerDetailPage_RemoveMark";
	public static String Click_CustomerDetailPage_AddIntention = "Click_CustomerDetailPage_AddIntention";
	public static String Click_CustomerDetailPage_AddCal = "Click_CustomerDetailPage_AddCal";
	public static String Click_CustomerDetailPage_AddRemark = "Click_CustomerDetailPage_AddRemark";
	
	public static String Event_CustomerDetailPage_TEL_T = "Event_CustomerDetailPage_TEL_T";
	public static String Event_CustomerDetailPage_SMS_T = "Event_CustomerDetailPage_SMS_T";
	

	public static String Click_MCTab = "Click_MCTab";  //联系客户
	
	public static String View_MCPage_RCSubPage="View_MCPage_RCSubPage"; //最近页面
	public static String Click_MCPage_RCSubPage_IM="Click_MCPage_RCSubPage_IM";
	public static String Click_MCPage_RCSubPage_SMS="Click_MCPage_RCSubPage_SMS";
	public static String Click_MCPage_RCSubPage_TEL="Click_MCPage_RCSubPage_TEL";

	
	/**
	 * The recent-contacts IDs all use MCPage, while the Click_MCTab and View_MCTab_CABookSubPage
	 * IDs use MCTab, so the two prefixes have to be searched separately.
	 */
	public static String Event_MCPage_RCSubPage_TEL_T="Event_MCPage_RCSubPage_TEL_T";
	public static String Event_MCPage_RCSubPage_SMS_T="Event_MCPage_RCSubPage_SMS_T";
	
	public static String Click_SMSTemplPage_Udefine="Click_SMSTemplPage_Udefine";
	public static String Click_SMSTemplPage_Templ="Click_SMSTemplPage_Templ";

	public static String Event_Processed_T="Event_Processed_T";
	public static String Event_Processed_F="Event_Processed_F";


	//转交
	public static String Click_FWD="Click_FWD";//转交电话
	public static String Event_FWD_T="Event_FWD_T";//转交电话
	
	//删除
	
	public static String Click_DEL="Click_DEL"; //删除电话
	public static String Event_DEL_T="Event_DEL_T"; //删除电话
	
	
	public static String RecentPage="最近联系列表页";
	public static String VipPage="重点客户列表页";
	public static String ContactsPage="通讯录列表页";
	public static String CustomerDetailPage="客户详情页面";
	
	/**
	 * The VIP sub-page IDs mix prefixes: the View_ and Click_ ones use MCTab, while the Event_
	 * ones further down use MCPage.
	 */
	public static String View_MCTab_VIPCSubPage="View_MCTab_VIPCSubPage"; //重点子页面
	public static String Click_MCTab_VIPCSubPage_IM = "Click_MCTab_VIPCSubPage_IM";
	public static String Click_MCTab_VIPCSubPage_TEL = "Click_MCTab_VIPCSubPage_TEL";
	public static String Click_MCTab_VIPCSubPage_SMS = "Click_MCTab_VIPCSubPage_SMS";

	public static String Event_MCPage_VIPCSubPage_TEL_T="Event_MCPage_VIPCSubPage_TEL_T";
	public static String Event_MCPage_VIPCSubPage_SMS_T="Event_MCPage_VIPCSubPage_SMS_T";

	
	public static String View_MCTab_CABookSubPage="View_MCTab_CABookSubPage"; //通讯录子页面
	
	
	//会话
	public static String View_IMDetailPage="View_IMDetailPage";
	public static String Click_IMDetailPage_IMRecordClear="Click_IMDetailPage_IMRecordClear";
	public static String Click_IMDetailPage_IMRepeat="Click_IMDetailPage_IMRepeat";
	public static String Click_IMDetailPage_IMQuickReply ="Click_IMDetailPage_IMQuickReply";
	public static String Click_IMDetailPage_IMCamera="Click_IMDetailPage_IMCamera";
	public static String Click_IMDetailPage_IMAlbum="Click_IMDetailPage_IMAlbum";
	//更多
	
	public static String Click_MoreTab="Click_MoreTab";  //更多

	public static String Click_MorePage_PInfoEditPage="Click_MorePage_PInfoEditPage";

	public static String Click_MorePage_IMList="Click_MorePage_IMList";

	public static String Click_MorePage_SYSIMList="Click_MorePage_SYSIMList";
	
	public static String Click_MorePage_CHGPWDPage="Click_MorePage_CHGPWDPage";

	public static String Click_MorePage_AlertSetPage="Click_MorePage_AlertSetPage";
	
	public static String Click_MorePage_ScanQRCode="Click_MorePage_ScanQRCode";

	
	public static String Click_MorePage_CalcPage="Click_MorePage_CalcPage";

	public static String Click_MorePage_Feedback="Click_MorePage_Feedback";

	public static String Click_MorePage_Template="Click_MorePage_Template";
	
	public static String Click_MorePage_Update="Click_MorePage_Update";
	
	
	
	public static String Click_MorePage_Trash="Click_MorePage_Trash";

	public static String Click_MorePage_Brief="Click_MorePage_Brief";
	
	public static String Click_MorePage_AboutUs="Click_MorePage_AboutUs";
	
	public static String Click_MorePage_LogOut="Click_MorePage_LogOut";
	
	public static String Click_CalTab = "Click_CalTab";
	public static String Click_CalPage_Add="Click_CalPage_Add"; 
	public static String Click_CalPage_Del="Click_CalPage_Del"; 
	public static String Event_CalAdd_T="Event_CalAdd_T";
	public static String Event_CalAdd_F="Event_CalAdd_F";

	/**
	 * Forwards straight to MobclickAgent.onEvent with no checks. Nothing here verifies that
	 * eventId is one of the constants above, so any string passed in is sent as it is.
	 */
	public static void onEvent(Context context, String eventId) {
		
		MobclickAgent.onEvent(context, eventId);
	}
	/**
	 * Same as the two-argument form, but label is also passed through to MobclickAgent.onEvent and
	 * recorded with the same event ID.
	 */
	public static void onEvent(Context context, String eventId, String label){
		MobclickAgent.onEvent(context, eventId, label);
	}
}
