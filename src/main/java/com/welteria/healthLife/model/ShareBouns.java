/*
 * One bonus entry with creation time, memo, balance, credit, total and available balance. The open
 * flag is the only settable field and is separate from the amounts.
 */
package com.welteria.healthLife.model;

public class ShareBouns {
	private long createdDate;
	private String memo;
	private float balance;
	private float credit;
	private float totalBalance;
	private float enableBalance;
	private boolean open;

	public long getCreatedDate() {
		return createdDate;
	}

	public String getMemo() {
		return memo;
	}

	public float getBalance() {
		return balance;
	}

	public float getCredit() {
		return credit;
	}

	public float getTotalBalance() {
		return totalBalance;
	}

	public float getEnableBalance() {
		return enableBalance;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

}
