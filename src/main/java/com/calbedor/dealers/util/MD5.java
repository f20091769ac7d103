package com.calbedor.dealers.util;

import com.calbedor.dealers.im.utils.StringUtils;

import java.nio.charset.Charset;

/**
 * Passwords are sent as md5(md5(password)).
 */
public class MD5 {

	/**
	 * MD5 of the UTF-8 bytes of str, as 32 lowercase hex chars.
	 */
	public static String md5(String str) {
		return StringUtils.getMD5(str.getBytes(Charset.forName("UTF-8")));
	}
}
