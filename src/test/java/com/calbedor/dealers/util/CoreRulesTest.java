/*
 * Pins exact outputs of the util helpers: PinyinUtil keys for grouping, sorting and search,
 * TimeUtil formats with 今天/昨天 labels and whole-day spans, MD5 hex digests, and the phone and
 * integer checks in NumberCheckUtils and StringHelper.
 */
package com.calbedor.dealers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * Rules of the plain helpers: pinyin keys, time formats, MD5, phone numbers.
 */
public class CoreRulesTest {

	@Test
	public void pinyinGroupAndSortKeys() {
		assertEquals("ZHANGSAN", PinyinUtil.toPinyinAll("张三"));
		// A single char has its own overload.
		assertEquals("LV", PinyinUtil.toPinyinAll('吕'));
		// one initial per character, non-Chinese characters kept (upper case)
		assertEquals("ZSA1", PinyinUtil.toPinyinAd("张三a1"));
		// SearchPopup maps a match in the full pinyin back to characters by these lengths
		String name = "李Lee小龙";
		int sum = 0;
		for (int i = 0; i < name.length(); i++) {
			sum += PinyinUtil.toPinyinAll(name.charAt(i)).length();
		}
		assertEquals(PinyinUtil.toPinyinAll(name).length(), sum);
		// One initial per character: the 6-character name gives a 6-character initials key.
		assertEquals(name.length(), PinyinUtil.toPinyinAd(name).length());
		// group letter A-Z, everything else "#"
		assertEquals("Z", PinyinUtil.toPinyinFirst("张三"));
		assertEquals("B", PinyinUtil.toPinyinFirst("bob"));
		assertEquals("#", PinyinUtil.toPinyinFirst("123"));
		// Empty and null names both fall into the "#" group.
		assertEquals("#", PinyinUtil.toPinyinFirst(""));
		assertEquals("#", PinyinUtil.toPinyinFirst(null));
		// contacts are ordered by the full pinyin
		List<String> names = new ArrayList<String>(Arrays.asList("张伟", "王芳", "阿强", "李娜"));
		// Names are compared by their full pinyin strings, so 阿强 (starting with A) sorts first.
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return PinyinUtil.toPinyinAll(a).compareTo(PinyinUtil.toPinyinAll(b));
			}
		});
		assertEquals(Arrays.asList("阿强", "李娜", "王芳", "张伟"), names);
	}

	@Test
	public void timeFormatsAndDayGroups() {
		Calendar c = Calendar.getInstance();
		c.set(2015, Calendar.MARCH, 7, 9, 5, 30);
		long t = c.getTimeInMillis();
		assertEquals("2015-03-07 09:05", TimeUtil.toFormatDateTime(t));
		assertEquals("2015-03-07", TimeUtil.toFormatDay(t));
		assertEquals("2015-03-07", TimeUtil.toFormatDate(t));
		assertEquals("03-07 09:05", TimeUtil.toFormatItemDateTime(t));
		assertEquals("09:05", TimeUtil.toFormatTime(t));

		c = Calendar.getInstance();
		// Today's midnight is built from the current date, so the 今天/昨天 labels are tested against
		// the real clock.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long midnight = c.getTimeInMillis();
		assertEquals("今天", TimeUtil.toFormatDate(midnight));
		// A time from today shows only the hour and minute.
		assertEquals("00:00", TimeUtil.toFormatItemDateTime(midnight));
		// One millisecond before midnight is already 昨天.
		assertEquals("昨天", TimeUtil.toFormatDate(midnight - 1));
		c.add(Calendar.DAY_OF_MONTH, -1);
		// One millisecond before yesterday's midnight is two days back and gets the plain day
		// format.
		long dayBefore = c.getTimeInMillis() - 1;
		assertEquals(TimeUtil.toFormatDay(dayBefore), TimeUtil.toFormatDate(dayBefore));

		long now = System.currentTimeMillis();
		// Spans count whole days: 23 hours gives 0, and 6 days plus 1 hour gives 6.
		assertEquals(0, TimeUtil.getTimeSpan(now - 23 * 3600 * 1000L));
		assertEquals(6, TimeUtil.getTimeSpan(now - 6 * 86400000L - 3600 * 1000L));
	}

	@Test
	public void md5AndPhoneRules() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.md5("中文"));
		// passwords go out as md5(md5(pw))
		assertEquals("14e1b600b1fd579f47433b88e8d85291", MD5.md5(MD5.md5("123456")));

		assertTrue(NumberCheckUtils.isCellphoneNoCorrect("13800138000"));
		// 10 and 12 digits, a leading 2 and null are all rejected.
		assertFalse(NumberCheckUtils.isCellphoneNoCorrect("1380013800"));
		assertFalse(NumberCheckUtils.isCellphoneNoCorrect("138001380001"));
		assertFalse(NumberCheckUtils.isCellphoneNoCorrect("23800138000"));
		assertFalse(NumberCheckUtils.isCellphoneNoCorrect(null));
		// A masked number is not a phone number.
		assertFalse(StringHelper.getIsPhone("138****8000"));

		// Removing the dots from "2.1.0" leaves "210". A null or non-numeric string yields the
		// default passed in.
		assertEquals(210, StringHelper.getInt("2.1.0".replace(".", ""), 0));
		assertEquals(-1, StringHelper.getInt(null, -1));
		assertEquals(5, StringHelper.getInt("x", 5));
	}
}
