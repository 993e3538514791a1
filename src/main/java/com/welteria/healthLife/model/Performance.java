/*
 * One performance record: creation and done times as longs, two amounts kept as strings, and an
 * integer status code, all read-only from code.
 */
package com.welteria.healthLife.model;

public class Performance {
	private long createdDate;
	private String oamount;
	private String amount;
	private long doneDate;
	private int status;

	public long getCreatedDate() {
		return createdDate;
	}

	public String getOamount() {
		return oamount;
	}

	public String getAmount() {
		return amount;
	}

	public long getDoneDate() {
		return doneDate;
	}

	public int getStatus() {
		return status;
	}

}
