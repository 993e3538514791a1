/*
 * Holds one record's figures: a long creation date and seven values kept as Strings, so the class
 * does no arithmetic, parsing or range checks. Callers convert the Strings before computing and
 * must expect null for any field never set.
 */
package com.welteria.healthLife.model;

public class Contribute {

	/**
	 * Stored as a bare long with no unit or epoch fixed by this class; it is 0 when never set.
	 */
	private long createdDate;

	/**
	 * Each String field starts as null until its setter runs, and the setters accept any text.
	 */
	private String inputPoint;

	private String unChangePointToday;

	private String totalPointOneDay;

	private String totalCapitalOneDay;

	private String todayPointToCapital;

	private String todayRefunds;

	private String totalRightsOneDay;

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getInputPoint() {
		return inputPoint;
	}

	public void setInputPoint(String inputPoint) {
		this.inputPoint = inputPoint;
	}

	public String getUnChangePointToday() {
		return unChangePointToday;
	}

	public void setUnChangePointToday(String unChangePointToday) {
		this.unChangePointToday = unChangePointToday;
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

	public String getTodayPointToCapital() {
		return todayPointToCapital;
	}

	public void setTodayPointToCapital(String todayPointToCapital) {
		this.todayPointToCapital = todayPointToCapital;
	}

	public String getTodayRefunds() {
		return todayRefunds;
	}

	public void setTodayRefunds(String todayRefunds) {
		this.todayRefunds = todayRefunds;
	}

	public String getTotalRightsOneDay() {
		return totalRightsOneDay;
	}

	public void setTotalRightsOneDay(String totalRightsOneDay) {
		this.totalRightsOneDay = totalRightsOneDay;
	}

}
