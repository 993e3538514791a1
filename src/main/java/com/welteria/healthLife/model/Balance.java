/*
 * Carries a set of balance figures: one float balance, an int manager value, and the rest as
 * Strings that the class never parses or checks. Its only behaviour is the getters and setters, so
 * any arithmetic on these values happens elsewhere, after the Strings are converted.
 */
package com.welteria.healthLife.model;

public class Balance {
	/**
	 * Kept as a float, so amounts with cents may not be exact in binary; rounding is left to
	 * whoever formats the value.
	 */
	private float balance;
	private String todayStock;
	private String productRebate;//直营交易返利积分
	private String todayRecharge;//充值
	private String allStock;
	private String allRebate;
	private String allProductRebate;
	private String allRecharge;
	private String rebate;
	/**
	 * The field and its accessors keep the spelling blanceDiscount, so the bean property that
	 * accessor-based mappers see is blanceDiscount.
	 */
	private String blanceDiscount;
	/**
	 * The only int among the fields; it is 0 when never set.
	 */
	private int manager;
	private String totalDiscount;
	private String totalRights;
	public float getBalance() {
		return balance;
	}
	public void setBalance(float balance) {
		this.balance = balance;
	}
	public String getTodayStock() {
		return todayStock;
	}
	public void setTodayStock(String todayStock) {
		this.todayStock = todayStock;
	}
	public String getProductRebate() {
		return productRebate;
	}
	public void setProductRebate(String productRebate) {
		this.productRebate = productRebate;
	}
	public String getTodayRecharge() {
		return todayRecharge;
	}
	public void setTodayRecharge(String todayRecharge) {
		this.todayRecharge = todayRecharge;
	}
	public String getAllStock() {
		return allStock;
	}
	public void setAllStock(String allStock) {
		this.allStock = allStock;
	}
	public String getAllRebate() {
		return allRebate;
	}
	public void setAllRebate(String allRebate) {
		this.allRebate = allRebate;
	}
	public String getAllProductRebate() {
		return allProductRebate;
	}
	public void setAllProductRebate(String allProductRebate) {
		this.allProductRebate = allProductRebate;
	}
	public String getAllRecharge() {
		return allRecharge;
	}
	public void setAllRecharge(String allRecharge) {
		this.allRecharge = allRecharge;
	}
	public String getRebate() {
		return rebate;
	}
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}
	public int getManager() {
		return manager;
	}
	public void setManager(int manager) {
		this.manager = manager;
	}
	public String getTotalDiscount() {
		return totalDiscount;
	}
	public void setTotalDiscount(String totalDiscount) {
		this.totalDiscount = totalDiscount;
	}
	public String getTotalRights() {
		return totalRights;
	}
	public void setTotalRights(String totalRights) {
		this.totalRights = totalRights;
	}
	public String getBlanceDiscount() {
		return blanceDiscount;
	}
	public void setBlanceDiscount(String blanceDiscount) {
		this.blanceDiscount = blanceDiscount;
	}

}
