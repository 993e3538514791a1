/*
 * Per-product breakdown of a performance record: product name, price, quantity, rebate scale as
 * text, two float amounts, and a status given both as a display string and as an integer code.
 * Every field is read-only from code.
 */
package com.welteria.healthLife.model;

public class PerformanceDetail {
	private String productName;
	private float price;
	private String rebateScale;
	private float oamount;
	private int quantity;
	private float amount;
	private String statusStr;
	private int status;

	public String getProductName() {
		return productName;
	}

	public float getPrice() {
		return price;
	}

	public String getRebateScale() {
		return rebateScale;
	}

	public float getOamount() {
		return oamount;
	}

	public int getQuantity() {
		return quantity;
	}

	public float getAmount() {
		return amount;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public int getStatus() {
		return status;
	}

}
