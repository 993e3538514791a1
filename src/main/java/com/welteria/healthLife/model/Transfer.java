/*
 * A transfer record: creation time, status text, a float amount and the associated BankCard.
 */
package com.welteria.healthLife.model;

public class Transfer {
	private long createdDate;
	private String statusStr;
	private float amount;
	private BankCard bank;

	public long getCreatedDate() {
		return createdDate;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public float getAmount() {
		return amount;
	}

	public BankCard getBank() {
		return bank;
	}

}
