package com.calbedor.dealers.util;

import com.calbedor.dealers.im.utils.StringUtils;

/**
 * Checks of the numbers typed on the login and register screens.
 */
public class NumberCheckUtils {

	/**
	 * True for a mobile number: 11 digits, the first being 1 (StringUtils.isMobileNumber).
	 */
	public static boolean isCellphoneNoCorrect(String phone) {
		return StringUtils.isMobileNumber(phone);
	}
}
