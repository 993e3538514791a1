/*
 * Holds a set of stock figures for one createdDate: most counts and amounts are Strings, while
 * totalAmount and the three signer amounts are floats. The class only stores and returns values;
 * it never parses the Strings or adds the floats, so totals such as totalAmount are whatever the
 * caller last set.
 */
package com.welteria.healthLife.model;

public class StockInfo {

	/**
	 * Unlike the long dates in the sibling classes, this date is a String, so its format is
	 * whatever the filler supplies.
	 */
	private String createdDate;
	private String orderAmount;
	private String num;
	private String dateNum;
	private String amount;
	/**
	 * A float total that is not summed from amount or dateAmount; those stay Strings and are never
	 * read here.
	 */
	private float totalAmount;
	private String dateAmount;
	private String dateUnAmount;
	private String dateOrderAmount;
	/**
	 * Held as text, with no limit enforced by any setter here.
	 */
	private String feeLimit;
	private String signerNum;
	private String signerDateNum;
	/**
	 * The three signer amounts are floats that default to 0.0f; none is derived from signerNum or
	 * signerDateNum, which are Strings.
	 */
	private float signerDateAmount;
	private float signerYearAmount;
	private float signerAmount;

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDateNum() {
		return dateNum;
	}

	public void setDateNum(String dateNum) {
		this.dateNum = dateNum;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public float getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getDateAmount() {
		return dateAmount;
	}

	public void setDateAmount(String dateAmount) {
		this.dateAmount = dateAmount;
	}

	public String getDateUnAmount() {
		return dateUnAmount;
	}

	public void setDateUnAmount(String dateUnAmount) {
		this.dateUnAmount = dateUnAmount;
	}

	public String getDateOrderAmount() {
		return dateOrderAmount;
	}

	public void setDateOrderAmount(String dateOrderAmount) {
		this.dateOrderAmount = dateOrderAmount;
	}

	public String getFeeLimit() {
		return feeLimit;
	}

	public void setFeeLimit(String feeLimit) {
		this.feeLimit = feeLimit;
	}

	public String getSignerNum() {
		return signerNum;
	}

	public void setSignerNum(String signerNum) {
		this.signerNum = signerNum;
	}

	public String getSignerDateNum() {
		return signerDateNum;
	}

	public void setSignerDateNum(String signerDateNum) {
		this.signerDateNum = signerDateNum;
	}

	public float getSignerDateAmount() {
		return signerDateAmount;
	}

	public void setSignerDateAmount(float signerDateAmount) {
		this.signerDateAmount = signerDateAmount;
	}

	public float getSignerYearAmount() {
		return signerYearAmount;
	}

	public void setSignerYearAmount(float signerYearAmount) {
		this.signerYearAmount = signerYearAmount;
	}

	public float getSignerAmount() {
		return signerAmount;
	}

	public void setSignerAmount(float signerAmount) {
		this.signerAmount = signerAmount;
	}

}
