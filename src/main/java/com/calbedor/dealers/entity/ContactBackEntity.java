/*
 * Holds one locally stored contact-back record, which ContactBackHandler copies field by field
 * into its upload body and then deletes by _id once the server accepts it.
 */
package com.calbedor.dealers.entity;

public class ContactBackEntity {
	private int _id;
	private int cId;
	private int orderId;
	private int orderType;
	private int isFirst;
	/**
	 * In milliseconds: ContactBackHandler subtracts it from System.currentTimeMillis() and divides
	 * by 1000 to report the seconds elapsed since the contact.
	 */
	private long contactTime;
	private int contactType;// 来电或拨出
	private int waitingTime;// 接听来电的等待时间
	/**
	 * Exposed through getCallDuration and setCallDuration, so callers never use the name
	 * callingTime.
	 */
	private int callingTime;// 通话时长

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}

	public long getContactTime() {
		return contactTime;
	}

	public void setContactTime(long contactTime) {
		this.contactTime = contactTime;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public int getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(int waitingTime) {
		this.waitingTime = waitingTime;
	}

	public int getCallDuration() {
		return callingTime;
	}

	public void setCallDuration(int callingTime) {
		this.callingTime = callingTime;
	}

}
