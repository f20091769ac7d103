package com.calbedor.dealers.ui.tabs.customer.entity;

/**
 * One contact with a customer, from the detail's contact history.
 */
public class HistoryContact {

	/** 1 电话, 2 短信, 3 IM */
	private int contacttype;
	private long time;
	/** 通话时长 */
	private long contactduration;

	public int getContacttype() {
		return contacttype;
	}

	public void setContacttype(int contacttype) {
		this.contacttype = contacttype;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getContactduration() {
		return contactduration;
	}

	public void setContactduration(long contactduration) {
		this.contactduration = contactduration;
	}
}
