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

	/**
	 * Removes the customer from whichever of the groups holds it now, so an index taken before a
	 * reload can't pick the wrong group; a group left empty is dropped.
	 */
	public static void removeCustomer(List<CustomersGroup> groups, Customer customer) {
		for (CustomersGroup group : groups) {
			if (group.customers.remove(customer)) {
				if (group.customers.size() == 0) {
					groups.remove(group);
				}
				return;
			}
		}
	}
}
