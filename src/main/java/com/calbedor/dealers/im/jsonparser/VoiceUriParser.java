/*
 * Builds a Voice from the uri string of a result whose return code is 0, and returns null for any
 * other code.
 */
package com.calbedor.dealers.im.jsonparser;

import com.calbedor.dealers.im.model.Voice;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONObject;

public class VoiceUriParser extends JsonParser {

	@Override
	protected Object parseResult(int returncode, String resultJson)
			throws Exception {
		Voice voice = null;
		if(returncode == 0){
			JSONObject resultObj = new JSONObject(resultJson);
			// getString throws if uri is absent.
			String uri = resultObj.getString("uri");
			voice = new Voice(uri,null, 0);
		}
		return voice;
	}

}
