package com.calbedor.dealers.im.view.emojis;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Emojis {
	/**
	 * Parses the asset emoji.xml with a pull parser and returns one Emoji per Emoji element, in
	 * document order. Attributes are read by position as tag, text and image, and passed to the
	 * constructor in the order tag, image, text. Any failure is printed and the entries gathered
	 * so far are returned; the stream is closed in the finally block.
	 */
	public static List<Emoji> getEmojis(Context context) {
		List<Emoji> emojis = new ArrayList<Emoji>();
		InputStream in = null;
		try {
			// 获取xml文件的解析器
			in = context.getResources().getAssets().open("emoji.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			// 获取事件的类型
			int eventType = parser.getEventType();
			Emoji emoji = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();// 元素名
					if ("Emoji".equals(tagName)) {
						String tag =parser.getAttributeValue(0);
						String text =parser.getAttributeValue(1);
						String image =parser.getAttributeValue(2);
						emoji = new Emoji(tag ,image ,text);
					}
					break;
				case XmlPullParser.END_TAG:
					String tag = parser.getName();
					if ("Emoji".equals(tag)) {
						// The entry is added on the closing tag, so it is recorded only after its
						// element ends.
						emojis.add(emoji);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return emojis;
	}
}
