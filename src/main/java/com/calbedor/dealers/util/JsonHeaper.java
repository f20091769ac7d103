package com.calbedor.dealers.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * JSON text of the POST bodies.
 */
public class JsonHeaper {

	/**
	 * The map as one JSON object, e.g. {"sid":"1","did":"2"}. Null values are left out.
	 */
	public static String parseMap(Map<String, Object> map) {
		return JSON.toJSONString(map);
	}
}
