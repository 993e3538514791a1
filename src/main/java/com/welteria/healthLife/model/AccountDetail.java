/*
 * One account entry: type strings, credit, debit and other amounts as floats, a creation time as a
 * long, and a frozen flag. open is the only field with a setter, so it is the only value callers
 * can change after the object is filled.
 */
package com.welteria.healthLife.model;

public class AccountDetail {
	private String typeStr;
	private String type;
	private long createdDate;
	private float credit;
	private float debit;
	private String balance;
	private float huikui;
	private String memo;
	private boolean frozen;
	/**
	 * Mutable per-item flag, separate from the account data itself.
	 */
	private boolean open;

	public String getTypeStr() {
		return typeStr;
	}

	public String getType() {
		return type;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public float getCredit() {
		return credit;
	}

	public float getDebit() {
		return debit;
	}

	public String getBalance() {
		return balance;
	}

	public float getHuikui() {
		return huikui;
	}

	public String getMemo() {
		return memo;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

}
