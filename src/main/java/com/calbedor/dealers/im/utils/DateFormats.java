package com.calbedor.dealers.im.utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one SimpleDateFormat per pattern and hands out clones, so callers never share one
 * formatter's mutable state.
 */
public class DateFormats {

	private static final Map<String, SimpleDateFormat> formats = new HashMap<String, SimpleDateFormat>();

	public static synchronized SimpleDateFormat getClone(String pattern) {
		SimpleDateFormat format = formats.get(pattern);
		if (format == null) {
			format = new SimpleDateFormat(pattern);
			formats.put(pattern, format);
		}
		return (SimpleDateFormat) format.clone();
	}

}
