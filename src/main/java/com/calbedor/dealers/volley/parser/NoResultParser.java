package com.calbedor.dealers.volley.parser;

/**
 * For calls whose reply matters only for its returncode and message: "result" is not read.
 */
public class NoResultParser extends JsonParser<Object> {

	@Override
	protected Object parseResult(int returnCode, String resultJson)
			throws Exception {
		return null;
	}
}
