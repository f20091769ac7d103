/*
 * String helpers for the messaging code. They cover validity checks for text, names, mobile
 * numbers and single characters, and splitting a JID into its user or bare part. They also include
 * lenient number and boolean parsing with default fallbacks, pinyin conversion, MD5 hex digests, a
 * four-digit random string and a readable file size.
 */
package com.calbedor.dealers.im.utils;

import com.calbedor.dealers.util.Logger;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtils {
	/**
	 * Returns false if any argument is null or only whitespace; with no arguments it returns true.
	 */
	public static boolean isValid(String... strs) {
		for (String str : strs) {
			if (str == null || str.trim().equals(""))
				return false;
		}
		return true;
	}

	/**
	 * 获取简短用户名,jid
	 */
	public static String getSimpleJName(String JID) {
		if (JID == null)
			return "";
		int index = JID.indexOf("@");
		if (index != -1)
			JID = JID.substring(0, index);
		return JID;
	}

	/**
	 * Keeps everything before the first slash, so user@host/res becomes user@host. Unlike
	 * getSimpleJName, the argument must not be null.
	 */
	public static String getSimpleJID(String JID) {
		// 截取 "/" 之前的jid
		int index = JID.indexOf("/");
		if (index != -1) {
			return JID.substring(0, index);
		}

		return JID;
	}

	public static String getPhoneNumber(String JID) {
		String phone = JID;

		int index = JID.indexOf("@");
		if (index != -1) {
			phone = JID.substring(0, index);
		}

		return phone;
	}

	public static String toJID(String phone) {
		return phone + "@im.example";
	}

	public static String getShort(String str, int len) {
		if (str == null)
			return "";
		if (str.length() > len) {
			return str.substring(0, len) + "...";
		}
		return str;
	}

	public static boolean toBoolean(String booleanStr) {
		boolean flag = false;
		try {
			flag = Boolean.valueOf(booleanStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static float toFloat(String str) {
		float f = 0;

		try {
			f = Float.parseFloat(str);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return f;
	}

	/**
	 * Null, non-numeric and out-of-range input are all logged and give 0.
	 */
	public static int toInt(String str) {

		int t = 0;

		try {
			t = Integer.valueOf(str);
		} catch (Exception e) {

			Logger.i(StringUtils.class, "Number Exception:" + str);
		}
		return t;
	}

	/**
	 * Draws a number from 1 to 9999, redrawing on 0, then multiplies by ten until it has four
	 * digits: 7 becomes 7000 and 123 becomes 1230.
	 */
	public static String createRandom() {

		int r = (int) (Math.random() * 10000);
		while (r == 0) {
			r = (int) (Math.random() * 10000);
		}
		while (r < 1000) {
			r = r * 10;
		}
		return r + "";
	}

	/**
	 * The argument is multiplied by 1000 first, so it is treated as thousands of bytes. Each later
	 * step divides by 1000: 2.5 becomes 2500, fails the byte check and is shown as 2.5K.
	 */
	public static String getFileSize(double length) {
		double cacheFB = length * 1000;
		if (cacheFB < 1000) {
			return getTowP(cacheFB) + "B";
		}
		double cacheFKB = cacheFB / 1000;
		if (cacheFKB < 1000) {
			return getTowP(cacheFKB) + "K";
		}
		double cacheFM = cacheFKB / 1000;
		if (cacheFM < 1000) {
			return getTowP(cacheFM) + "M";
		}
		double cacheFG = cacheFM / 1000;
		return getTowP(cacheFG) + "G";

	}

	private static String getTowP(double d) {
		// Truncates to two decimals and drops a trailing .0, so 3.0 prints as 3 and 3.456 prints
		// as 3.45.
		String str= (int) (d * 100) / 100.0 +"";
		
		if(str.endsWith(".0")){
			str= str.replace(".0", "");
		}
		return str; 
	}

	// 0-9 长度 11
	public static boolean isMobileNumber(String mobileNumber) {
		if (!isValid(mobileNumber)) {
			return false;
		}

		Pattern regex = Pattern.compile("^(1[0-9])\\d{9}$");

		Matcher matcher = regex.matcher(mobileNumber);
		return matcher.matches();
	}

	/**
	 * 是否是有字的姓名
	 */
	public static boolean isValidName(String name) {
		return isValid(name) && name.length() >= 2;
	}

	/**
	 * 是中文或则字母
	 */
	public static boolean isValidChar(char inputChar) {
		// Matches one character in U+2E80 to U+9FFF or one ASCII letter; the empty middle
		// alternative cannot match a one-character string.
		String regEx = "[\\u2e80-\\u9fff]||^[A-Za-z]+$";
		return Pattern.matches(regEx, new String(new char[] { inputChar }));
	}

	/**
	 * 汉字转换成拼音
	 */
	public static String toPinYin(String s) {

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder sb = new StringBuilder();
		// Each character adds the first reading of its pinyin. Characters with no reading, such as
		// digits or Latin letters, are dropped.
		for (int i = 0; i < s.length(); i++) {
			try {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(
						s.charAt(i), format);
				if (py != null && py.length > 0) {
					sb.append(py[0]);
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		// 用来将字节转换成 16 进制表示的字符
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
										// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
											// 所以表示成 16 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
											// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// The byte is sign-extended to int, so masking with 0xf after the shift keeps only
				// the high four bits: the byte 0xA5 yields 'a' and then '5'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

}
