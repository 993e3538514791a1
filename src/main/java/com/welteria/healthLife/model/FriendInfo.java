/*
 * Friend spending record shown by AllFriendAdapter. createdDate is formatted as epoch milliseconds
 * there, and status 1 means settled while any other value means unsettled.
 */
package com.welteria.healthLife.model;

public class FriendInfo {
	private String username;
	private long createdDate;
	private float oamount;
	private float amount;
	private int status;

	public String getUsername() {
		return username;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public float getOamount() {
		return oamount;
	}

	public float getAmount() {
		return amount;
	}

	public int getStatus() {
		return status;
	}
}
