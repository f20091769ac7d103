/*
 * Converts chat messages to and from a JSON envelope of the form {fromName, body}, where the shape
 * of body depends on the message type. For incoming messages, parserFillFromNameAndContent reads
 * the envelope and uses the message's existing type to pick one private parser per content kind,
 * then stores the result as the content. For outgoing messages, getBodyJson writes fromName and
 * lets create build body by casting the content to the class that matches the type. Errors are
 * printed rather than thrown, so callers get partial results instead of exceptions.
 */
package com.calbedor.dealers.im.utils;

import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.Image;
import com.calbedor.dealers.im.model.TempSpec;
import com.calbedor.dealers.im.model.Voice;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParses {

	/**
	 * The message type must already be set, since it alone picks the parser. If fromName is
	 * missing, nothing changes. If body is missing, the name is set but the content keeps its old
	 * value. A type with no matching case stores null content.
	 */
	public static void parserFillFromNameAndContent(Chat message, String body) {
		try {
			JSONObject job = new JSONObject(body);
			String fromName = job.getString("fromName");
			message.setFromName(fromName);
			JSONObject bodyJson = job.getJSONObject("body");
			Object content = null;
			switch (message.getType()) {
			case chat:
				content = parserText(bodyJson);
				break;
			case ah_voice:
				content = parserVoice(bodyJson);
				break;
			case ah_image:
				content = parserImage(bodyJson);
				break;
			case ah_spec:
				content = parserSpec(bodyJson);
				break;

			default:
				break;
			}
			message.setContent(content);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static Image parserImage(JSONObject jsonBody) {
		String smallUrl = null;
		String originalUrl = null;
		double fileSize = 0;
		try {
			smallUrl = jsonBody.getString("smallUrl");
			originalUrl = jsonBody.getString("originalUrl");
			fileSize = jsonBody.getDouble("fileSize");
			// Any missing key drops the whole image, and the caller stores null. No local path is
			// read from the body, so that argument is always null here.
			return new Image(originalUrl, smallUrl, fileSize, null);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Voice parserVoice(JSONObject jsonBody) {
		String url = null;
		long duration = 0;
		try {
			url = jsonBody.getString("url");
			duration = jsonBody.getLong("duration");
			return new Voice(url, null, duration);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike the image and voice parsers, a missing key does not drop the result. Fields read
	 * before the failure keep their values, later ones stay null or 0, and a TempSpec is still
	 * returned.
	 */
	private static TempSpec parserSpec(JSONObject job) {
		String specName = null;
		String dealerName = null;
		double dealerPrice = 0;
		double guidPrice = 0;
		String dealerId = null;
		String seriesId = null;
		String specId = null;
		String seriesName = null;

		try {
			specName = job.getString("specName");
			dealerName = job.getString("dealerName");
			dealerPrice = job.getDouble("dealerPrice");
			guidPrice = job.getDouble("guidPrice");
			dealerId = job.getString("dealerId");
			seriesId = job.getString("seriesId");
			specId = job.getString("specId");
			seriesName = job.getString("seriesName");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new TempSpec(specName, dealerName, dealerPrice, guidPrice,
				dealerId, seriesId, specId, seriesName);

	}

	private static String parserText(JSONObject jsonBody) {
		try {

			return jsonBody.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getBodyJson(Chat ahMessage) {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("fromName", (ahMessage.getFromName()));
			jsonObj.put("body", create(ahMessage));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * Content is cast to the class that matches the type, so null content or content of another
	 * class makes this throw, and getBodyJson then leaves body out. Voice path and image localPath
	 * are written here, but the parsers never read them back.
	 */
	private static JSONObject create(Chat ahMessage) throws Exception {
		JSONObject obj = new JSONObject();
		switch (ahMessage.getType()) {
		case chat:
			String text = (String) ahMessage.getContent();
			obj.put("text", text);
			break;

		case ah_voice:
			Voice voice = (Voice) ahMessage.getContent();
			obj.put("duration", voice.getDuration());
			obj.put("path", voice.getPath());
			obj.put("url", voice.getUrl());
			break;
		case ah_image:
			Image image = (Image) ahMessage.getContent();

			obj.put("smallUrl", image.getSmallUrl());
			obj.put("originalUrl", image.getOriginalUrl());
			obj.put("localPath", image.getLocalPath());
			obj.put("fileSize", image.getFileSize());

			break;
		case ah_spec:
			TempSpec spec = (TempSpec) ahMessage.getContent();
			obj.put("dealerPrice", spec.getDealerPrice());
			obj.put("guidPrice", spec.getGuidPrice());
			obj.put("dealerId", spec.getDealerId());
			obj.put("dealerName", spec.getDealerName());
			obj.put("seriesId", spec.getSeriesId());
			obj.put("seriesName", spec.getSeriesName());
			obj.put("specId", spec.getSpecId());
			obj.put("specName", spec.getSpecName());

			break;
		default:
			break;
		}
		return obj;
	}

}
