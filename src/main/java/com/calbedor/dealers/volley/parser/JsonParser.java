package com.calbedor.dealers.volley.parser;

import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;

import org.json.JSONObject;

/****
 * 解析json字符串，转换成指定类型的Response类
 * 
 *
 * @param <T>
 *            Response数据结构消息泛型
 */
public abstract class JsonParser<T> {
	public JsonParser() {

	}

	/**
	 * 处理Json字符串
	 * 
	 * @param json
	 *            待解析的json字符串
	 * @return Response解析后的泛型类
	 * @throws Exception
	 */
	public Response parser(String json) throws Exception {
		// The raw text is logged before parsing, so input that fails to parse still shows up in
		// the log.
		Logger.i(this, json);
		JSONObject jsonObject = new JSONObject(json);
		// The reply must carry "returncode", "message" and "result"; a missing key makes these
		// getters throw, and parser() passes that on.
		int returncode = jsonObject.getInt("returncode");
		String message = jsonObject.getString("message");
		String resultJson = jsonObject.getString("result");

		// The subclass gets the return code as well, so it can treat the result text according to
		// that code.
		T result = parseResult(returncode, resultJson);
		return new Response(returncode, message, result);
	}

	/**
	 * 解析json
	 * 
	 * @param returnCode
	 *            解析结果返回代码
	 * @param resultJson
	 *            待解析的json字符串
	 * @return 泛型后的对象
	 * @throws Exception
	 */
	protected abstract T parseResult(int returnCode, String resultJson)
			throws Exception;
}
