/*
 * Holds one notice as plain mutable fields with no checks, so every getter returns exactly what
 * its setter last stored, and unset fields stay 0, null or false.
 */
package com.calbedor.dealers.ui.tabs.more.entity;

/**
 * A system notice. read is kept on the device (ReadInfoDB), not sent by the server.
 */
public class NoticeEntity {

	private int noticeId;
	private String noticeTitle;
	private long noticeTime;
	private String noticeContent;
	/**
	 * Starts false on every new object, so a notice counts as unread until setRead(true) is
	 * called.
	 */
	private boolean read;

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public long getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(long noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
