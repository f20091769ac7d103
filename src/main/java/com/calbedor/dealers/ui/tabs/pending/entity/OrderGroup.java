/*
 * Collects the orders of one list section under a single day value and gives the adapter
 * index-based access, counting and removal over the list it holds.
 */
package com.calbedor.dealers.ui.tabs.pending.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The public orders of one day (a list section).
 */
public class OrderGroup {

	private long dateTime;
	/**
	 * Starts as an empty list, so getCount gives 0 before setOrders is called.
	 */
	private List<Order> orders = new ArrayList<Order>();

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public List<Order> getOrders() {
		return orders;
	}

	/**
	 * Keeps the given list itself, so later removals change the caller's list too; a null list
	 * makes getCount and getOrder throw.
	 */
	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public int getCount() {
		return orders.size();
	}

	public Order getOrder(int index) {
		return orders.get(index);
	}

	/**
	 * Because index is an int, this calls List.remove(int) and shifts later orders down by one.
	 */
	public void remove(int index) {
		orders.remove(index);
	}
}
