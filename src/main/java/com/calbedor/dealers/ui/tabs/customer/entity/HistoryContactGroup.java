/*
 * Pairs one day's timestamp with its contact list; the history view reads the entries through
 * getCount and getHistoryContact.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.util.ArrayList;

/**
 * The contacts of one day in a customer's contact history.
 */
public class HistoryContactGroup {

	private long dateTime;
	private ArrayList<HistoryContact> contacts;

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public ArrayList<HistoryContact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<HistoryContact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * An unset list counts as empty; getHistoryContact expects a set list and an index below
	 * getCount.
	 */
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	public HistoryContact getHistoryContact(int index) {
		return contacts.get(index);
	}
}
