package com.calbedor.dealers.data;

/**
 * Error of a background request. Code 1: no network or the request failed; code 2: the reply could
 * not be parsed.
 */
public class ExceptionMgr extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public ExceptionMgr(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public ExceptionMgr(int code, Exception cause) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
