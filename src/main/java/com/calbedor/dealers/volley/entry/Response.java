package com.calbedor.dealers.volley.entry;

/**
 * 服务器返回的数据：returncode、message 和解析后的 result
 */
public class Response {
	private int returnCode;
	private String message;
	private Object result;

	public Response(int returnCode, String message, Object result) {
		this.returnCode = returnCode;
		this.message = message;
		this.result = result;
	}

	/**
	 * 0 means success; -200 means the login is no longer valid.
	 */
	public int getReturnCode() {
		return returnCode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * What the request's parser made of "result". Callers cast it to that parser's type.
	 */
	public Object getResult() {
		return result;
	}
}
