package com.calbedor.dealers.volley;

/**
 * 请求失败的类型
 */
public enum RequestError {
	/** No reply, or an HTTP error status. */
	NETWORK_ERROR,
	/** The reply came but its parser could not read it. */
	JSON_ERROR
}
