package com.calbedor.dealers.util;

import android.net.NetworkInfo;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.LogDB;
import com.calbedor.dealers.entity.LogEntity;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes operation logs into the log table; LogHandler uploads them and drops them after 30 days.
 * operatetype is one of Constants.OperateType.
 */
public class LogF {

	public static void log(int operatetype, String source, String info) {
		log(operatetype, source, info, "");
	}

	public static void log(int operatetype, String source, String info, String remark) {
		long now = System.currentTimeMillis();
		LogEntity log = new LogEntity();
		log.setLogtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
		log.setTime(now);
		log.setOperatetype(operatetype);
		log.setSource(source);
		log.setInfo(info);
		log.setNettype(getNetType());
		log.setRemark(remark);
		LogDB.getInstance().addLog(log);
	}

	public static void logCall(String phone, String name, String source) {
		log(Constants.OperateType.Call, source, "Callto-" + name + "-" + phone, "Call");
	}

	public static void logCall(String phone, String source) {
		log(Constants.OperateType.Call, source, "Callto-" + phone, "Call");
	}

	public static void logSms(String phone, String name, String source) {
		log(Constants.OperateType.SMS, source, "SMSto-" + name + "-" + phone, "SMS");
	}

	/**
	 * The type name of the active network (WIFI, MOBILE...), or "none" when offline.
	 */
	private static String getNetType() {
		NetworkInfo info = SystemHelper.GetNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}
}
