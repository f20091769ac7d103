/*
 * Plain holder of one message: both JIDs, both display names, time, Smack message type and a
 * content object, with only accessors and a debug toString.
 */
package com.calbedor.dealers.im.model;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;

/**
 * One chat message. It travels inside ChatItem in Intent extras, so content must be Serializable:
 * a String (chat), Voice (ah_voice), Image (ah_image) or TempSpec (ah_spec), by type.
 */
public class Chat implements Serializable {

	private String fromJID;
	private String toJID;
	private String fromName;
	private String toName;
	/**
	 * Same scale as Conversation.time, since ConversationComparator orders conversations by either
	 * one.
	 */
	private long time;
	/**
	 * A Smack enum, which Java serializes by name, so it travels in Intent extras with the rest.
	 */
	private Message.Type type;
	private Object content;

	public Chat() {
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getToJID() {
		return toJID;
	}

	public void setToJID(String toJID) {
		this.toJID = toJID;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Message.Type getType() {
		return type;
	}

	public void setType(Message.Type type) {
		this.type = type;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Content prints through its own toString, so Voice and Image list their fields here.
		return "Chat [fromJID=" + fromJID + ", toJID=" + toJID + ", fromName="
				+ fromName + ", toName=" + toName + ", time=" + time
				+ ", type=" + type + ", content=" + content + "]";
	}

}
