package com.calbedor.dealers.im.model;

/**
 * One row of the conversation list, keyed by the peer's bare JID (fromJID). time is the last
 * contact time, unreadNum the count of received messages not yet read, isdeleted a soft delete.
 */
public class Conversation {

	private String fromJID;
	private String fromName;
	private Chat lastMessage;
	private long time;
	private int unreadNum;
	private boolean isdeleted;

	public Conversation() {
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public Chat getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Chat lastMessage) {
		this.lastMessage = lastMessage;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public boolean isIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(boolean isdeleted) {
		this.isdeleted = isdeleted;
	}

}
