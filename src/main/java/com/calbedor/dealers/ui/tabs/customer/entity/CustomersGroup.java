package com.calbedor.dealers.ui.tabs.customer.entity;

import java.util.List;

/**
 * One section of a customer list: a name (a letter, "#" or a day) and its customers. The list is
 * the one given to setCustomers, so callers change it in place.
 */
public class CustomersGroup {

	private String groupName;
	private List<Customer> customers;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<Customer> getCustomers() {
		return customers;
	}

	@SuppressWarnings("unchecked")
	public void setCustomers(List<? extends Customer> customers) {
		this.customers = (List<Customer>) customers;
	}
}
