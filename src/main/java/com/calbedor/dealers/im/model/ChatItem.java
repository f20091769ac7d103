/*
 * Holds one message row of a conversation: the Chat payload, its conversation id, direction,
 * played flag, send state and a page-start marker, plus a numeric id and a string item id.
 * Everything is plain getters and setters with no checks, so the no-arg constructor leaves the
 * objects null and the flags false.
 */
package com.calbedor.dealers.im.model;

import java.io.Serializable;

public class ChatItem implements Serializable {

	public ChatItem() {
	}

	public ChatItem(boolean isFirstOfPage, String conversationId,
			boolean isReceived, boolean isPlayed, Chat chat, SendState sendState) {
		super();
		this.isFirstOfPage = isFirstOfPage;
		this.conversationId = conversationId;
		this.isReceived = isReceived;
		this.isPlayed = isPlayed;
		this.chat = chat;
		this.sendState = sendState;
	}

	public enum SendState {
		sending, succeed, failed
	}

	/**
	 * Defaults to 0 until setId assigns one.
	 */
	private int id;

	/**
	 * Set at construction to the creation time in milliseconds as text, so items made in the same
	 * millisecond share it unless setChatItemId replaces it.
	 */
	private String chatItemId = System.currentTimeMillis() + "";

	private boolean isFirstOfPage;// 是否是页面的第一条
	private String conversationId;
	private boolean isReceived;
	private boolean isPlayed;
	/**
	 * Serializing the item works only if this Chat is itself serializable or null.
	 */
	private Chat chat;
	private SendState sendState;

	public boolean isFirstOfPage() {
		return isFirstOfPage;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public boolean isReceived() {
		return isReceived;
	}

	public void setReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}

	public boolean isPlayed() {
		return isPlayed;
	}

	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

	public void setFirstOfPage(boolean isFirstOfPage) {
		this.isFirstOfPage = isFirstOfPage;
	}

	public Chat getChat() {
		return chat;
	}

	public void setChat(Chat Chat) {
		this.chat = Chat;
	}

	public String getChatItemId() {
		return chatItemId;
	}

	public void setChatItemId(String chatItemId) {
		this.chatItemId = chatItemId;
	}

	public SendState getSendState() {
		return sendState;
	}

	public void setSendState(SendState sendState) {
		this.sendState = sendState;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "ChatItem [id=" + id + ", chatItemId=" + chatItemId
				+ ", isFirstOfPage=" + isFirstOfPage + ", conversationId="
				+ conversationId + ", isReceived=" + isReceived
				+ ", isPlayed=" + isPlayed + ", ahMessage=" + chat
				+ ", sendState=" + sendState + "]";
	}

}
