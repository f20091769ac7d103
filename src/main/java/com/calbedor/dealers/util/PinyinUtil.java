package com.calbedor.dealers.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Upper-case pinyin of names, for the letter groups, the sort order and the search. A character
 * with no pinyin (latin letter, digit, sign) stands for itself, so every character gives at least
 * one letter and the first letters line up with the name's characters.
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The pinyin of one character (its first reading), e.g. '张' gives "ZHANG", 'a' gives "A".
	 */
	public static String toPinyinAll(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (py != null && py.length > 0) {
				return py[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(Character.toUpperCase(c));
	}

	/**
	 * The pinyin of every character, e.g. "张三" gives "ZHANGSAN"; null gives "".
	 */
	public static String toPinyinAll(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				sb.append(toPinyinAll(str.charAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * The first letter of every character, one per character, e.g. "张三" gives "ZS".
	 */
	public static String toPinyinAd(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				sb.append(toPinyinAll(str.charAt(i)).charAt(0));
			}
		}
		return sb.toString();
	}

	/**
	 * The group letter: A to Z from the first character, "#" for anything else or an empty name.
	 */
	public static String toPinyinFirst(String str) {
		String ad = toPinyinAd(str);
		if (ad.length() > 0 && ad.charAt(0) >= 'A' && ad.charAt(0) <= 'Z') {
			return ad.substring(0, 1);
		}
		return "#";
	}
}
