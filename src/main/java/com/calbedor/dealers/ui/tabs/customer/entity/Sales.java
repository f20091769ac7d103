package com.calbedor.dealers.ui.tabs.customer.entity;

/**
 * A salesperson of the dealer, to whom a customer can be forwarded.
 */
public class Sales {

	private int sId;
	private String sName;

	public int getSId() {
		return sId;
	}

	public void setSId(int sId) {
		this.sId = sId;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}
}
