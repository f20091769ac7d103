package com.calbedor.dealers.ui.tabs.pending.entity;

import com.calbedor.dealers.ui.tabs.customer.entity.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending customers of one day (a list section).
 */
public class PendingGroup {

	private long groupDay;
	private List<Customer> pendingObjects = new ArrayList<Customer>();

	public long getGroupDay() {
		return groupDay;
	}

	public void setGroupDay(long groupDay) {
		this.groupDay = groupDay;
	}

	public List<Customer> getPendingObjects() {
		return pendingObjects;
	}

	public int getCount() {
		return pendingObjects.size();
	}

	public Customer getPendingObject(int index) {
		return pendingObjects.get(index);
	}

	/**
	 * Removes the customer at index and returns its id.
	 */
	public int remove(int index) {
		return pendingObjects.remove(index).getCustomerId();
	}
}
