/*
 * Formats timestamps either as full date-time strings or as relative Chinese phrases for recent
 * times. Older times are compared against local midnight of today, yesterday and the day before.
 */
package com.calbedor.dealers.im.utils;

import com.calbedor.dealers.data.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {

	private static SimpleDateFormat formatHHmm = DateFormats
			.getClone("HH:mm");
	private static SimpleDateFormat formater = DateFormats
			.getClone("yyyy-MM-dd HH:mm:ss");

	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe.
	 */
	public synchronized static String getTime(long time) {
		return formater.format(time);
	}

	/**
	 * Up to one minute old, including future times, gives "just now". Up to an hour gives whole
	 * minutes, so 150000 ms becomes 2. Older times are labelled by day against local midnight,
	 * falling back to the caller's format.
	 */
	public static String getTimeDes(long time, SimpleDateFormat formatYMdhm) {
		long duration = System.currentTimeMillis() - time;
		if (duration <= 60000) {
			return "刚刚";
		} else if (duration <= 60 * 60000) {

			return (int) ((duration / 1000f) / 60f) + "分钟前";
		} else {

			if (time >= getPointTime(Type.tody)) {
				return "今天" + formatHHmm.format(time);
			} else if (time >= getPointTime(Type.yesterday)) {
				return "昨天" + formatHHmm.format(time);
			} else if (time > getPointTime(Type.beforeYesterday)) {
				return "前天" + formatHHmm.format(time);
			} else {

				return formatYMdhm.format(time);
			}
		}

	}

	/**
	 * 当前 零点。
	 */
	private static long getPointTime(Type type) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0); // 控制时
		calendar.set(Calendar.MINUTE, 0); // 控制分
		calendar.set(Calendar.SECOND, 0); // 控制秒
		calendar.set(Calendar.MILLISECOND, 0); // 控制毫秒

		long zioTime = calendar.getTimeInMillis();
		switch (type) {
		case tody:

			break;
		case yesterday:
			zioTime -= Constants.DAY;
			break;
		case beforeYesterday:
			zioTime -= 2 * Constants.DAY;
			break;
		default:
			zioTime = 0;
			break;
		}

		return zioTime;
	}

	private enum Type {
		tody, yesterday, beforeYesterday;
	}

}
