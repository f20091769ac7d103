/*
 * Holds one grabbable order as a mutable bean with no checks: each getter returns what its setter
 * stored, and a field never set stays 0 or null. Several of these objects are collected into an
 * OrderGroup for one list section.
 */
package com.calbedor.dealers.ui.tabs.pending.entity;

/**
 * A public order that a salesperson can grab.
 */
public class Order {

	/**
	 * cid and orderId are independent ints; neither setter checks or changes the other.
	 */
	private int cid;
	private String cname;
	private long dateTime;
	private int orderId;
	/**
	 * Kept as a raw int; nothing here limits it to any set of values.
	 */
	private int orderType;
	private String phoneAttribute;
	/**
	 * The String fields may be null when never set, so callers must check before using them.
	 */
	private String spec;
	private String phone;
	private String intentionarea;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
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

	public String getPhoneAttribute() {
		return phoneAttribute;
	}

	public void setPhoneAttribute(String phoneAttribute) {
		this.phoneAttribute = phoneAttribute;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntentionarea() {
		return intentionarea;
	}

	public void setIntentionarea(String intentionarea) {
		this.intentionarea = intentionarea;
	}
}
