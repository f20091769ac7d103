/*
 * Serializable detail record that CustomerDetailJsonParser fills with fastjson and also passes to
 * DetailCacheDB. Apart from setCName, which swaps a null or empty name for a fixed placeholder,
 * its getters and setters store and return fields unchanged, including null. getCantactTimes adds
 * up the counts of the contact-history groups.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @注释：为展现客户详情而设计的实体类，包含了联系历史和订单历史记录
 * 
 * @访问类型：public class
 * 
 */
public class CustomerDetail implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int cid;// 客户ID
	private String cname;// 客户姓名
	private long datetime;
	private int orderid;// 订单ID
	private int ordertype;
	private String phoneattribute;// 电话归属地
	private String spec;
	private String cnotename;// 客户昵称
	private String cphone;// 客户电话
	private String cphoto; 	// 客户头像URL
	private int ctype; // 客户类型
	private boolean hasim;// 是否可以发IM消息
	private String contactinfo;
	private long deadline;

	/**
	 * Can be null when it was never set; getCantactTimes treats null as zero contacts.
	 */
	private ArrayList<HistoryContactGroup> contacthistory;
	private ArrayList<HistoryOrder> orderhistory;

	private String cintention;

	private String remark;

	private String intentionarea;

	public int getCId() {
		return cid;
	}

	public void setCId(int cId) {
		cid = cId;
	}

	public String getCName() {
		return cname;
	}

	public void setCName(String cName) {
		// Applies the same placeholder rule as Customer.setCustomerName. getCName still returns
		// null if this setter was never called.
		if (cName != null && cName.length() > 0)
			cname = cName;
		else
			cname = "匿名";
	}

	public long getDateTime() {
		return datetime;
	}

	public void setDateTime(long dateTime) {
		datetime = dateTime;
	}

	public int getOrderId() {
		return orderid;
	}

	public void setOrderId(int orderId) {
		orderid = orderId;
	}

	public int getOrderType() {
		return ordertype;
	}

	public void setOrderType(int orderType) {
		ordertype = orderType;
	}

	/**
	 * Unlike Customer's getters, this returns null rather than "" when unset.
	 */
	public String getPhoneAttribute() {
		return phoneattribute;
	}

	public void setPhoneAttribute(String phoneAttribute) {
		phoneattribute = phoneAttribute;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getCNoteName() {
		return cnotename;
	}

	public void setCNoteName(String cNoteName) {
		cnotename = cNoteName;
	}

	public String getCPhone() {
		return cphone;
	}

	public void setCPhone(String cPhone) {
		cphone = cPhone;
	}

	public String getCPhoto() {
		return cphoto;
	}

	public void setCPhoto(String cPhoto) {
		cphoto = cPhoto;
	}

	public int getCType() {
		return ctype;
	}

	public void setCType(int cType) {
		ctype = cType;
	}

	public String getContactInfo() {
		return contactinfo;
	}

	public void setContactInfo(String contactInfo) {
		contactinfo = contactInfo;
	}

	public long getDeadLine() {
		return deadline;
	}

	public void setDeadLine(long deadLine) {
		deadline = deadLine;
	}

	public boolean isHasIM() {
		return hasim;
	}

	public void setHasIM(boolean hasIM) {
		hasim = hasIM;
	}

	public ArrayList<HistoryContactGroup> getContactHistory() {
		return contacthistory;
	}

	public void setContactHistory(ArrayList<HistoryContactGroup> contactHistory) {
		contacthistory = contactHistory;
	}

	public ArrayList<HistoryOrder> getOrderHistory() {
		return orderhistory;
	}

	public void setOrderHistory(ArrayList<HistoryOrder> orderHistory) {
		orderhistory = orderHistory;
	}

	/**
	 * Adds g.getCount() over every group; groups with counts 2 and 3 give 5. A null or empty
	 * history gives 0.
	 */
	public int getCantactTimes(){
		int count = 0;
		if(contacthistory != null)
		{
			for(HistoryContactGroup g : contacthistory)
			{
				count += g.getCount();
			}
			
			return count;
		}
		else {
			return count;
		}
	}

	public String getCintention() {
		return cintention;
	}

	public void setCintention(String cintention) {
		this.cintention = cintention;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIntentionarea() {
		return intentionarea;
	}

	public void setIntentionarea(String intentionarea) {
		this.intentionarea = intentionarea;
	}
}
