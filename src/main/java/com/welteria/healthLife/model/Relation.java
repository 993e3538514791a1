/*
 * Small holder of an id, a nameParenet string, an int orders value that defaults to 0, and a
 * boolean flag.
 */
package com.welteria.healthLife.model;

public class Relation {
	private String id;
	private String nameParenet;
	private int orders;
	private boolean isCheck;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNameParenet() {
		return nameParenet;
	}

	public void setNameParenet(String nameParenet) {
		this.nameParenet = nameParenet;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	/**
	 * As bean accessors, isCheck() and setCheck() name this property check.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
