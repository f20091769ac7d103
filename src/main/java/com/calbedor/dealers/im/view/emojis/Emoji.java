package com.calbedor.dealers.im.view.emojis;

/**
 * One entry of assets/emoji.xml: tag, the drawable name (image) and the text put in a message,
 * such as "[smile]". resId is filled in from image when the emoji table is built.
 */
public class Emoji {

	public String tag;
	public String image;
	public String text;
	public int resId;

	public Emoji(String tag, String image, String text) {
		this.tag = tag;
		this.image = image;
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
