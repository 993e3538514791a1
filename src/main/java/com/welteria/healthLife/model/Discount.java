/*
 * One point-flow entry: a type label, creation time, points in and points out as floats, and a
 * memo. open is the only value callers can change after the object is filled.
 */
package com.welteria.healthLife.model;

public class Discount {
	private String typeStr;
	private long createdDate;
	private float inputPoint;
	private float outputPoint;
	private String memo;
	private boolean open;

	public String getTypeStr() {
		return typeStr;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public float getInputPoint() {
		return inputPoint;
	}

	public float getOutputPoint() {
		return outputPoint;
	}

	public String getMemo() {
		return memo;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

}
