package com.calbedor.dealers.ui.tabs.customer.entity;

/**
 * One inquiry of a customer, from the detail's order history.
 */
public class HistoryOrder {

	private String orderInfo;
	private long dateTime;
	/** 1 询价, 2 试驾, 3 400询价, 4 IM询价 */
	private int orderType;
	/** 次数 */
	private int times;

	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
