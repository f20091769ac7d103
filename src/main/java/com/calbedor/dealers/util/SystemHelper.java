package com.calbedor.dealers.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.im.utils.SysUtils;

import java.util.Calendar;

/**
 * Device and app facts, read through the application context.
 */
public class SystemHelper {

	/**
	 * The versionName of the manifest, or "" if it cannot be read.
	 */
	public static String getVersionName() {
		Context context = MyApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The device id sent as deviceId. Null when the system refuses it (no permission).
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Value of the Authorization header of a request: the MD5 of its URL, so each URL has its own.
	 */
	public static String getHttpHeaderAuthorization(String url) {
		return MD5.md5(url);
	}

	public static NetworkInfo GetNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * True when a network is connected.
	 */
	public static boolean CheckNetState() {
		NetworkInfo info = GetNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the SIM card is ready, so calls and SMS can be made.
	 */
	public static boolean isSIMValid() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * True when external storage has more than Constants.SD_MIN_SPACE KB free.
	 */
	public static boolean sdCardHaveSpace() {
		long freeKb = Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
		return freeKb > Constants.SD_MIN_SPACE;
	}

	public static int dip2px(Context context, float dpValue) {
		return SysUtils.dip2px(context, dpValue);
	}

	/**
	 * Months left in this year, the current month included: 12 in January, 1 in December. The
	 * yearly vehicle tax is prorated by it.
	 */
	public static int getEffectiveMonth() {
		return 12 - Calendar.getInstance().get(Calendar.MONTH);
	}
}
