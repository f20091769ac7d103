/*
 * Holds app-wide fixed values: a user-agent string, storage paths under external storage, paging
 * and time sizes, canned JSON option lists, and groups of int codes nested as interfaces. Every
 * field is static final, and the fields built from method calls are computed once, when the class
 * first loads.
 */
package com.calbedor.dealers.data;

import android.os.Environment;

import com.calbedor.dealers.util.SystemHelper;

public class Constants {

	public static final boolean Debug = false;
	
	/**
	 * Fields are separated by tabs. The app version is read through SystemHelper at class load, so
	 * it stays the same for the life of the process.
	 */
	public static final String USER_AGENT = "Android\t2.3\tautohome\t"+SystemHelper.getVersionName()+"\tAndroid";
	public static final String APPID = "app.android";
	public static final String DownUrl = "http://downloads.example/download/app.apk";
	
	public static final int PageSize = 20;
	public static final String Source = "android";
	
	public static final String XIAO_MI_SHU_NAME = "车商汇小秘书";
	public static final String XIAO_MI_SHU_JID = "assistant@im.example";
	
	/**
	 * Resolved once at class load from the external storage directory. It ends with a slash so the
	 * three paths below can append a bare folder name, e.g. <storage>/dealer/img; those paths have
	 * no trailing slash themselves.
	 */
	public static final String APP_PATH_BASE = Environment.getExternalStorageDirectory().getPath() + "/dealer/";
	public static final String APP_PATH_IMG = APP_PATH_BASE + "img";
	public static final String APP_PATH_SAVE = APP_PATH_BASE + "save";
	public static final String APP_PATH_IM = APP_PATH_BASE + "im";
	
	/**
	 * Evaluates to 3072.
	 */
	public static final int SD_MIN_SPACE = 3 * 1024;
	
	/**
	 * Milliseconds in a day: 1000*60*60*24 is computed in int as 86,400,000, which fits below
	 * Integer.MAX_VALUE before it is widened to long; WEEK is then 604,800,000.
	 */
	public static final long DAY = 1000 * 60 * 60 * 24;
	public static final long WEEK = DAY * 7;
	
	/**
	 * Every JSON block below has the same shape: result.list holds objects whose name is a text
	 * label and whose value is a number kept as a string. Year gives values 1 to 5, and
	 * FirstPercent gives 30 to 90 in steps of 10.
	 */
	public static final String Year = "{\"result\":{\"list\":[{\"name\":\"1年\",\"value\":\"1\"},{\"name\":\"2年\",\"value\":\"2\"},{\"name\":\"3年\",\"value\":\"3\"},{\"name\":\"4年\",\"value\":\"4\"},{\"name\":\"5年\",\"value\":\"5\"}]}}";
	public static final String FirstPercent = "{\"result\":{\"list\":[{\"name\":\"30%\",\"value\":\"30\"},{\"name\":\"40%\",\"value\":\"40\"},{\"name\":\"50%\",\"value\":\"50\"},{\"name\":\"60%\",\"value\":\"60\"},{\"name\":\"70%\",\"value\":\"70\"},{\"name\":\"80%\",\"value\":\"80\"},{\"name\":\"90%\",\"value\":\"90\"}]}}";
	public static final String CompulsoryJson = "{\"result\":{\"list\":[{\"name\":\"家用6座以下\",\"value\":\"950\"},{\"name\":\"家用6座以上\",\"value\":\"1100\"}]}}";
	
	public static final String TravelTaxJson = "{\"result\":{\"list\":[{\"name\":\"1.0L(含)以下\",\"value\":\"300\"},{\"name\":\"1.0-1.6L(含)\",\"value\":\"420\"},{\"name\":\"1.6-2.0L(含)\",\"value\":\"480\"},{\"name\":\"2.0-2.5L(含)\",\"value\":\"900\"},{\"name\":\"2.5-3.0L(含)\",\"value\":\"1920\"},{\"name\":\"3.0-4.0L(含)\",\"value\":\"3480\"},{\"name\":\"4.0L以上\",\"value\":\"5280\"}]}}";
	public static final String BodyScratches_Small = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},{\"name\":\"1万\",\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]}}";
	public static final String BodyScratches_Middle = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"585\"},{\"name\":\"5千\",\"value\":\"900\"},{\"name\":\"1万\",\"value\":\"1170\"},{\"name\":\"2万\",\"value\":\"1780\"}]}}";
	public static final String BodyScratches_Big = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"850\"},{\"name\":\"5千\",\"value\":\"1100\"},{\"name\":\"1万\",\"value\":\"1500\"},{\"name\":\"2万\",\"value\":\"2250\"}]}}";
	
	public static final String ThirdPartJson_SIXLOW = "{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"516\"},{\"name\":\"10万\",\"value\":\"746\"},{\"name\":\"20万\",\"value\":\"924\"},{\"name\":\"50万\",\"value\":\"1252\"},{\"name\":\"100万\",\"value\":\"1630\"}]}}";
	public static final String ThirdPartJson_SIXUP = "{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"478\"},{\"name\":\"10万\",\"value\":\"674\"},{\"name\":\"20万\",\"value\":\"821\"},{\"name\":\"50万\",\"value\":\"1094\"},{\"name\":\"100万\",\"value\":\"1425\"}]}}";
	
	/**
	 * Each code group is an interface of implicit static final ints, numbered from 1 within its
	 * own group, so the same number means different things in different groups.
	 */
	public interface OperateType{
		int RequstPendingList = 1;
		int Call = 2;
		int SMS = 3;
		int HandleUpload = 4;
		int ReceivePush = 5;
		int DeviceInfo = 6;
		int BackUpload = 7;
	}
	
	public interface CustomerType{
		int New = 1;
		int Public = 2;
		int Pending = 3;
	}
	
	public interface OrderType{
		int InquiryOrder = 1;
		int DriverOrder = 2;
		int Phone400Order = 3;
		int IMOrder = 4;
	}
	
	public interface ContactType{
		int Phone = 1;
		int SMS = 2;
		int IM = 3;
	}

	public interface EventType{
		int Shijia = 1;//试驾
		int Daodian = 2;//到店
		int Genzong = 3;//跟踪
		int Qita = 4;//其他
	}
	
	public interface TimeRange{
		int ZhouliuShangWu = 1;
		int ZhouliuXiawu = 2;
		int ZhouriShangwu = 3;
		int ZhouriXiawu = 4;
		int Zidingyi = 5;
	}
}
