package com.calbedor.dealers.entity;

import java.util.HashMap;

/**
 * Query parameters of a request URL, name to value.
 */
public class StringHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
