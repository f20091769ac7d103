/*
 * Holds the signed-in user's profile as plain fields that AccountJsonParser fills in from the
 * login response. Every field has a getter and setter with no checks. Two derived flags are read
 * from single characters of the appSettings string. The msgMemos list is set by the parser from
 * the same response's template array.
 */
package com.calbedor.dealers.ui.login.entity;

import com.calbedor.dealers.im.model.MsgMemoEntity;

import java.util.List;

/**
 * 登录用户信息实体类
 */
public class Account {

	/**
	 * 销售顾问ID
	 */
	private int sid;

	private int did;
	private String sphone;
	private int ssex;
	private String sname;
	private String sposition;
	private String sphoto;
	private String stoken;
	private String spwd;
	private String dname;
	private String dshortname;
	private String stemplate;
	private long sloginDate;
	private String address;
	private String deviceToken;
	/**
	 * Read as a string of one-character flags: isPendingNotify looks at index 8 and
	 * isCalendarNotify at index 12, where '1' means on.
	 */
	private String appSettings;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getSphone() {
		return sphone;
	}

	public void setSphone(String sphone) {
		this.sphone = sphone;
	}

	public int getSsex() {
		return ssex;
	}

	public void setSsex(int ssex) {
		this.ssex = ssex;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSposition() {
		return sposition;
	}

	public void setSposition(String sposition) {
		this.sposition = sposition;
	}

	public String getSphoto() {
		return sphoto;
	}

	public void setSphoto(String sphoto) {
		this.sphoto = sphoto;
	}

	public String getStoken() {
		return stoken;
	}

	public void setStoken(String stoken) {
		this.stoken = stoken;
	}

	public String getSpwd() {
		return spwd;
	}

	public void setSpwd(String spwd) {
		this.spwd = spwd;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getDshortname() {
		return dshortname;
	}

	public void setDshortname(String dshortname) {
		this.dshortname = dshortname;
	}

	public String getStemplate() {
		return stemplate;
	}

	public void setStemplate(String stemplate) {
		this.stemplate = stemplate;
	}

	public long getSloginDate() {
		return sloginDate;
	}

	public void setSloginDate(long sloginDate) {
		this.sloginDate = sloginDate;
	}

	public String getAppSettings() {
		return appSettings;
	}

	public void setAppSettings(String appSettings) {
		this.appSettings = appSettings;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	/**
	 * Starts at true and becomes the result of comparing character 8 with '1'. If appSettings is
	 * null or shorter than 9 characters, charAt throws, the stack trace is printed and true is
	 * kept. For example, "000000001" gives true and "000000000" gives false.
	 */
	public boolean isPendingNotify() {

		boolean bf = true;
		try {
			bf = '1' == appSettings.charAt(8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bf;
	}

	/**
	 * Works like isPendingNotify but reads index 12, so it needs at least 13 characters. A null or
	 * shorter appSettings falls back to true after printing the stack trace.
	 */
	public boolean isCalendarNotify() {
		boolean bf = true;

		try {
			bf = '1' == appSettings.charAt(12);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bf;
	}

	/**
	 * Filled by AccountJsonParser with one entry per item in SalesTemplateList.
	 */
	private List<MsgMemoEntity> msgMemos;

	public List<MsgMemoEntity> getMsgMemos() {
		return msgMemos;
	}

	public void setMsgMemos(List<MsgMemoEntity> msgMemos) {
		this.msgMemos = msgMemos;
	}

	/**
	 * Lists the fields but leaves out deviceToken and msgMemos.
	 */
	@Override
	public String toString() {
		return "Account [sid=" + sid + ", did=" + did + ", sphone=" + sphone + ", ssex=" + ssex + ", sname=" + sname + ", sposition="
				+ sposition + ", sphoto=" + sphoto + ", stoken=" + stoken + ", spwd=" + spwd + ", dname=" + dname + ", dshortname="
				+ dshortname + ", stemplate=" + stemplate + ", sloginDate=" + sloginDate + ", address=" + address + ", appSettings="
				+ appSettings + "]";
	}

}
