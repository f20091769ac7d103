/*
 * Serializable customer record filled by ContactCustomer's converters and by
 * ContactCustomerJsonParser. Most String getters return "" instead of null, and setCustomerName
 * replaces a null or empty name with a fixed placeholder. The pinyin and intentionarea getters
 * return the stored value, which can be null. equals and hashCode depend only on customerId and
 * the runtime class.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.io.Serializable;

public class Customer implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps already serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int contactnum;
	/**
	 * Raw contact timestamp; contactday holds the same time cut down to a multiple of
	 * Constants.DAY by the shown converters and parser.
	 */
	private long contacttime;
	private int customerId;
	private String customerName;
	private int orderId;
	private int orderType;
	private String phoneAttribute;
	private String spec;
	private String intention;
	private String customerNoteName;
	private String customerPhone;
	private String customerPhoto;
	private int customerType;
	private boolean hasIM;
	private long contactday;
	private String pinyinfirt; // 联系人姓名拼音第一个字母
	private String pinyinad; // 联系人姓名每个字的拼音首字母
	/**
	 * Filled from PinyinUtil.toPinyinAll of the customer name in the shown converters and parser.
	 */
	private String pinyinall;

	/**
	 * Search keys built from the note name when it is valid; otherwise they are copies of the name
	 * keys.
	 */
	private String notepinyinfirt;
	private String notepinyinad;
	private String notepinyinall;

	private boolean fromLocalContacts;

	private String intentionarea;

	public int getContactnum() {
		return contactnum;
	}

	public void setContactnum(int contactnum) {
		this.contactnum = contactnum;
	}

	public long getContacttime() {
		return contacttime;
	}

	public void setContacttime(long contacttime) {
		this.contacttime = contacttime;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		// Returns "" only when the setter was never called, because setCustomerName itself never
		// stores null.
		return customerName != null ? customerName : "";
	}

	public void setCustomerName(String customerName) {
		// A null or empty name is stored as a fixed placeholder, so every customer has a non-empty
		// display name.
		if (customerName == null || customerName.length() < 1)
			this.customerName = "匿名";
		else
			this.customerName = customerName;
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
		return phoneAttribute != null ? phoneAttribute : "";
	}

	public void setPhoneAttribute(String phoneAttribute) {
		this.phoneAttribute = phoneAttribute;
	}

	public String getSpec() {
		return spec != null ? spec : "";
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getIntention() {
		return intention != null ? intention : "";
	}

	public void setIntention(String intention) {
		this.intention = intention;
	}

	public String getCustomerNoteName() {
		return customerNoteName != null ? customerNoteName : "";
	}

	public void setCustomerNoteName(String customerNoteName) {
		this.customerNoteName = customerNoteName;
	}

	public String getCustomerPhone() {
		return customerPhone != null ? customerPhone : "";
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getCustomerPhoto() {
		return customerPhoto != null ? customerPhoto : "";
	}

	public void setCustomerPhoto(String customerPhoto) {
		this.customerPhoto = customerPhoto;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public boolean isHasIM() {
		return hasIM;
	}

	public void setHasIM(boolean hasIM) {
		this.hasIM = hasIM;
	}

	public long getContactday() {
		return contactday;
	}

	public void setContactday(long contactday) {
		this.contactday = contactday;
	}

	/**
	 * Unlike the String getters above, the pinyin getters return null when the field was never
	 * set.
	 */
	public String getPinyinfirt() {
		return pinyinfirt;
	}

	public void setPinyinfirt(String pinyinfirt) {
		this.pinyinfirt = pinyinfirt;
	}

	public String getPinyinad() {
		return pinyinad;
	}

	public void setPinyinad(String pinyinad) {
		this.pinyinad = pinyinad;
	}

	public String getPinyinall() {
		return pinyinall;
	}

	public void setPinyinall(String pinyinall) {
		this.pinyinall = pinyinall;
	}

	public String getNotepinyinfirt() {
		return notepinyinfirt;
	}

	public void setNotepinyinfirt(String notepinyinfirt) {
		this.notepinyinfirt = notepinyinfirt;
	}

	public String getNotepinyinad() {
		return notepinyinad;
	}

	public void setNotepinyinad(String notepinyinad) {
		this.notepinyinad = notepinyinad;
	}

	public String getNotepinyinall() {
		return notepinyinall;
	}

	public void setNotepinyinall(String notepinyinall) {
		this.notepinyinall = notepinyinall;
	}

	public boolean isFromLocalContacts() {
		return fromLocalContacts;
	}

	public void setFromLocalContacts(boolean fromLocalContacts) {
		this.fromLocalContacts = fromLocalContacts;
	}

	/**
	 * Returns the stored value unchanged, which is null when never set.
	 */
	public String getIntentionarea() {
		return intentionarea;
	}

	public void setIntentionarea(String intentionarea) {
		this.intentionarea = intentionarea;
	}

	@Override
	public int hashCode() {
		// 31 + customerId, so id 5 hashes to 36. This agrees with equals, which also compares only
		// the id.
		final int prime = 31;
		return prime + customerId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so a Customer and a ContactCustomer with the same id are
		// not equal even though their hash codes match.
		if (getClass() != obj.getClass())
			return false;
		Customer other = (Customer) obj;
		// Only the id decides equality, so two records with the same id but different names count
		// as one in a HashSet.
		if (customerId != other.customerId)
			return false;
		return true;
	}
}
