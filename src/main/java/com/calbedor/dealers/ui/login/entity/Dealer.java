package com.calbedor.dealers.ui.login.entity;

/**
 * A dealer (4S shop) found by the register search.
 */
public class Dealer {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
