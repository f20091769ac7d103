package com.calbedor.dealers.util;

import com.calbedor.dealers.im.utils.StringUtils;

/**
 * String checks of the app; the rules themselves are those of im.utils.StringUtils.
 */
public class StringHelper {

	/**
	 * False for null or blank text.
	 */
	public static boolean isValid(String str) {
		return StringUtils.isValid(str);
	}

	/**
	 * True for a mobile number (11 digits, the first being 1), which can get SMS.
	 */
	public static boolean getIsPhone(String phone) {
		return StringUtils.isMobileNumber(phone);
	}

	/**
	 * The number in str, or def when str is null or not an integer.
	 */
	public static int getInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
