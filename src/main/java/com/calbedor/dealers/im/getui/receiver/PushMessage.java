package com.calbedor.dealers.im.getui.receiver;

/**
 * One push payload as GetuiReceiver.parse reads it: its kind, the notification text and, for a
 * notice, the notice id.
 */
public class PushMessage {

	public enum Type {
		pending, phone400, driver, order, noticePush, imText, imImage, imVoice
	}

	private Type type;
	private String content;
	private String param;

	public PushMessage(Type type, String content, String param) {
		this.type = type;
		this.content = content;
		this.param = param;
	}

	public Type getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getParam() {
		return param;
	}

}
