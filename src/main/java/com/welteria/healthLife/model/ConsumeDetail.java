/*
 * One consumption record: creation time as a long, an int type code, a float daily point total and
 * the related Order.
 */
package com.welteria.healthLife.model;

public class ConsumeDetail {
	private long createDate;
	private int type;
	private float totalPointOneDay;
	private Order order;

	public long getCreateDate() {
		return createDate;
	}

	public int getType() {
		return type;
	}

	public float getTotalPointOneDay() {
		return totalPointOneDay;
	}

	public Order getOrder() {
		return order;
	}

}
