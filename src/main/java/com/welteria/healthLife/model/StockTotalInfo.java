/*
 * Holds summary figures for one createDate and companyName, with every price and total kept as a
 * String. The class never computes avgTotalPrice, currentTotalPrice or gainPrice from the other
 * fields; each is whatever the caller set, so they can disagree unless filled together.
 */
package com.welteria.healthLife.model;

public class StockTotalInfo {

	/**
	 * Named createDate, not createdDate as in the sibling records, so accessor-based mappers see
	 * createDate.
	 */
	private long createDate;
	
	/**
	 * Every String field here starts as null until its setter runs.
	 */
	private String companyName;

	private String totalStock;

	private String avgPrice;

	private String avgTotalPrice;

	private String currentPrice;

	private String currentTotalPrice;

	private String gainPrice;

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTotalStock() {
		return totalStock;
	}

	public void setTotalStock(String totalStock) {
		this.totalStock = totalStock;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getAvgTotalPrice() {
		return avgTotalPrice;
	}

	public void setAvgTotalPrice(String avgTotalPrice) {
		this.avgTotalPrice = avgTotalPrice;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getCurrentTotalPrice() {
		return currentTotalPrice;
	}

	public void setCurrentTotalPrice(String currentTotalPrice) {
		this.currentTotalPrice = currentTotalPrice;
	}

	public String getGainPrice() {
		return gainPrice;
	}

	public void setGainPrice(String gainPrice) {
		this.gainPrice = gainPrice;
	}

}
