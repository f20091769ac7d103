/*
 * Holds the server endpoint addresses as string constants. Each public endpoint is URL_USER
 * followed by a path name, and URL_USER is the private base address plus "/user/", so changing the
 * base or the user segment moves every endpoint at once. Since each value is built only from
 * string literals, each is a compile-time constant that Java inlines into the code that reads it,
 * so callers must be recompiled after a change. The class has no methods or mutable state.
 */
package com.calbedor.dealers.internet;

/**
 * Several names share one path: DeleteCustomer, deleteCustomer and removeConsumer all end in
 * removeclient, so they address the same endpoint. EditSalesInfo and EditCustomer end in .ashx
 * handler paths under the user segment, unlike the other bare action names. Some names also differ
 * from their path, e.g. GetIdcode ends in GetVerificationCode.
 */
public class ServiceConstants {
	/** 主URL */
	private static final String URL_BASE = "https://api.dealers.example/dealerrest2.0/v2";
	/**
	 * The trailing slash means each constant adds its path name with no separator of its own; e.g.
	 * Login is the base, then /user/Login. Java forbids reading a static field by its simple name
	 * before its declaration, so this and URL_BASE must stay above the constants that use them.
	 */
	private static final String URL_USER = URL_BASE + "/user/";
	/**
	 * 启动统计接口
	 */
	public static final String Start = URL_USER + "Start";
	/**
	 * 注册帐号接口。
	 */
	public static final String Register = URL_USER + "Register";
	/**
	 * 登录帐号接口。
	 */
	public static final String Login = URL_USER + "Login";
	/**
	 * 完成设置的接口。
	 */
	public static final String ModifyAppSetting = URL_USER + "ModifyAppSetting";
	/**
	 * 访问注册 sales 获取验证码的接口。
	 */
	public static final String GetIdcode = URL_USER + "GetVerificationCode";

	/**
	 * 账户退出的接口。
	 */
	public static final String Logout = URL_USER + "Logout";
	/**
	 * 密码修改的接口。
	 */
	public static final String ChangePassword = URL_USER + "ChangePasswordExt";

	/**
	 * 找回密码的收取验证码接口。
	 */
	public static final String GetPassword = URL_USER + "GetPassword";

	/**
	 * 手机号码重复校验接口。
	 */
	public static final String CheckMobile = URL_USER + "CheckMobile";
	/**
	 * 上传日志接口。
	 */
	public static final String UploadLog = URL_USER + "uploadlog";
	/**
	 * 获取销售顾问
	 */
	public static final String GetSales = URL_USER + "GetList";
	/**
	 * 编辑销售顾问信息
	 */
	public static final String EditSalesInfo = URL_USER + "Ashx/editdealersalesinfo.ashx";
	/**
	 * 搜索经销商名称
	 */
	public static final String SearchDealers = URL_USER + "SearchDealers";
	/**
	 * 客户相关：待处理列表
	 */
	public static final String GetPendingList = URL_USER + "GetUntreatedList";
	/**
	 * 编辑客户
	 */
	public static final String EditCustomer = URL_USER + "Ashx/Edituser.ashx";

	/**
	 * 删除客户
	 */
	public static final String DeleteCustomer = URL_USER + "removeclient";
	/**
	 * 客户相关：公共订单列表
	 */
	public static final String GetOrderList = URL_USER + "GetPublicList";
	/**
	 * 获取客户信息接口
	 */
	public static final String GetDetail = URL_USER + "GetClientInfo";

	/**
	 * 转移客户
	 */
	public static final String ForwordCustomer = URL_USER + "forwardclient";


	/**
	 * 重新发送客户验证码
	 */
	public static final String QueryQR = URL_USER + "resendclientcode";

	/**
	 * 校验客户验证码
	 */
	public static final String QRupload = URL_USER + "verifyclientcode";



	/**
	 * 修改客户意向
	 */
	public static final String ChangeIntention = URL_USER + "changecintention";

	/**
	 * 处理订单
	 */
	public static final String HandleCustomer = URL_USER + "handleorder";

	/**
	 * 公用 公共订单分配
	 */
	public static final String AssignPublicOrder = URL_USER + "AssignPublicOrder";

	/**
	 * 添加模版
	 */
	public static final String addTemplate = URL_USER + "AddTemplate";

	/**
	 * 获取客服通知列表
	 */
	public static final String GetNoticeList = URL_USER + "getnoticelistforpage";

	/**
	 * 查询是否有新通知
	 */
	public static final String GetNoticeNew = URL_USER + "getnoticelastidisnew";

	/**
	 * 获取通知详情
	 */
	public static final String GetNoticeDetail = URL_USER + "getnoticebyid";

	/**
	 * 获取回收站列表
	 */
	public static final String GetRecycleList = URL_USER + "getclientlistfromrecycleforpage";


	/**
	 * 移除
	 */
	public static final String RemoveFromRecycle = URL_USER + "removeclientfromrecycle";

	/**
	 * 清空移除
	 */
	public static final String ClearFromRecycle = URL_USER + "clearclientsfromrecycle";

	/**
	 * 客户备注的接口。
	 */
	public static final String HandleCustomerRemark = URL_USER + "changeclientmemo";

	/**
	 * 删除模版
	 */
	public static final String deleteTemplate = URL_USER + "DeleteTemplate";

	/**
	 * 删除标记客户
	 */
	public static final String deleteCustomer = URL_USER + "removeclient";

	/**
	 * 标记为重要联系人
	 */
	public static final String markToImportant = URL_USER + "setmainclient";

	/**
	 * 删除标记客户
	 */
	public static final String removeConsumer = URL_USER + "removeclient";

	/**
	 * 获取近半年联系人
	 */
	public static final String getContact = URL_USER + "getclientshalfyearforpage";
}
