/*
 * Holds one record's figures: a long creation date and nine values kept as Strings, which the
 * class never parses, sums or checks. Because every value is stored independently, any relation
 * between them, such as between useCapital and surPlusCapital, is kept only by the code that fills
 * them.
 */
package com.welteria.healthLife.model;

public class Feedback {

	/**
	 * A long with no unit or epoch fixed here; it is 0 until set.
	 */
	private long createdDate;

	private String totalPointOneDay;

	private String totalCapitalOneDay;

	private String todayPoint;

	private String todayDiscount;

	private String totalDiscountOneDay;

	private String todayRights;

	private String totalRightsOneDay;

	private String useCapital;

	private String surPlusCapital;

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getTotalPointOneDay() {
		return totalPointOneDay;
	}

	public void setTotalPointOneDay(String totalPointOneDay) {
		this.totalPointOneDay = totalPointOneDay;
	}

	public String getTotalCapitalOneDay() {
		return totalCapitalOneDay;
	}

	public void setTotalCapitalOneDay(String totalCapitalOneDay) {
		this.totalCapitalOneDay = totalCapitalOneDay;
	}

	public String getTodayPoint() {
		return todayPoint;
	}

	public void setTodayPoint(String todayPoint) {
		this.todayPoint = todayPoint;
	}

	public String getTodayDiscount() {
		return todayDiscount;
	}

	public void setTodayDiscount(String todayDiscount) {
		this.todayDiscount = todayDiscount;
	}

	public String getTotalDiscountOneDay() {
		return totalDiscountOneDay;
	}

	public void setTotalDiscountOneDay(String totalDiscountOneDay) {
		this.totalDiscountOneDay = totalDiscountOneDay;
	}

	public String getTodayRights() {
		return todayRights;
	}

	public void setTodayRights(String todayRights) {
		this.todayRights = todayRights;
	}

	public String getTotalRightsOneDay() {
		return totalRightsOneDay;
	}

	public void setTotalRightsOneDay(String totalRightsOneDay) {
		this.totalRightsOneDay = totalRightsOneDay;
	}

	public String getUseCapital() {
		return useCapital;
	}

	public void setUseCapital(String useCapital) {
		this.useCapital = useCapital;
	}

	/**
	 * The property name follows the accessor spelling surPlusCapital, with the capital P, for
	 * accessor-based mappers.
	 */
	public String getSurPlusCapital() {
		return surPlusCapital;
	}

	public void setSurPlusCapital(String surPlusCapital) {
		this.surPlusCapital = surPlusCapital;
	}

}
