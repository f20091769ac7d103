package com.calbedor.dealers.im.model;

/**
 * The chat account: phoneNumber is the XMPP user name ("b" + the sales phone), name the display name.
 * createDate and loginDate are kept by AccountDb.
 */
public class Account {

	private String phoneNumber;
	private String name;
	private long createDate;
	private long loginDate;

	public Account() {
	}

	public Account(String phoneNumber, String name) {
		this.phoneNumber = phoneNumber;
		this.name = name;
	}

	public Account(String phoneNumber, String name, long createDate, long loginDate) {
		this.phoneNumber = phoneNumber;
		this.name = name;
		this.createDate = createDate;
		this.loginDate = loginDate;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getLoginDate() {
		return loginDate;
	}

}
