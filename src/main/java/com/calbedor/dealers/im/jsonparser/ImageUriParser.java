/*
 * Builds an Image from the uri and smallUri strings of a result whose return code is 0; other
 * codes yield null.
 */
package com.calbedor.dealers.im.jsonparser;

import com.calbedor.dealers.im.model.Image;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONObject;

public class ImageUriParser extends JsonParser {

	@Override
	protected Object parseResult(int returncode, String resultJson)
			throws Exception {
		Image image = null;
		if(returncode == 0){
			// A missing key makes getString throw out of parseResult.
			JSONObject resultObj = new JSONObject(resultJson);
			image = new Image(resultObj.getString("uri"),resultObj.getString("smallUri"),0,null);
		}
		return image;
	}

}
