/*
 * Describes one stock record: an id, a long creation date, five values held as Strings, and a
 * reference to an ExchangeProject. Nothing here parses the Strings or relates sumQuantity to
 * quantity.
 */
package com.welteria.healthLife.model;

public class StockRecordInfo {

	private String id;

	/**
	 * Stored as a long with no unit fixed here; it is 0 until set.
	 */
	private long createdDate;

	private String quantity;

	private String sumQuantity;

	private String num;

	private String rights;

	private String surplusRights; // 剩余权益值

	private ExchangeProject exchangeProject;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSumQuantity() {
		return sumQuantity;
	}

	public void setSumQuantity(String sumQuantity) {
		this.sumQuantity = sumQuantity;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public String getSurplusRights() {
		return surplusRights;
	}

	public void setSurplusRights(String surplusRights) {
		this.surplusRights = surplusRights;
	}

	public ExchangeProject getExchangeProject() {
		return exchangeProject;
	}

	/**
	 * Stores the reference passed in, so later changes to that object show through this record.
	 */
	public void setExchangeProject(ExchangeProject exchangeProject) {
		this.exchangeProject = exchangeProject;
	}

}
