package com.calbedor.dealers.ui.tabs.pending.entity;

/**
 * Outcome of a grab-order request. It is either assigned, frozen, or neither.
 */
public class GrabOrderResult {

	private long AppFreezeTimeSpan;
	private int ClientId;
	private String Phone;
	private int orderID;
	private int orderType;
	

	public long getAppFreezeTimeSpan() {
		return AppFreezeTimeSpan;
	}

	public void setAppFreezeTimeSpan(long appFreezeTimeSpan) {
		AppFreezeTimeSpan = appFreezeTimeSpan;
	}

	public int getClientId() {
		return ClientId;
	}

	public void setClientId(int clientId) {
		ClientId = clientId;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	/**
	 * @return true if a client id and a phone number were assigned
	 */
	public boolean assignOrderSuccess() {
		return ClientId > 0 && Phone != null;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	/**
	 * @return true if no client was assigned and a freeze time span is set
	 */
	public boolean isFreezed() {
		return ClientId == 0 && AppFreezeTimeSpan > 0;
	}
}
