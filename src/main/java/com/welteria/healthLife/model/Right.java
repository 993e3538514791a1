/*
 * Holds a date string and a set of float figures; every value is stored as given, and the class
 * computes none of them from the others.
 */
package com.welteria.healthLife.model;

public class Right {

    private String dateStr;
    
    
	/**
	 * 权益值
	 */
	private float rightsAmount; 
    /**
     * 上月签约金额（贡献资金）
     */
	private float lastMonthfeedbackAmount; //应返还积分
	
	/**
	 * 本月返利应得金额
	 */
	
    private float monthFeedbackAmount;  
	
   /* *
	 * 权益值
	 */
	
	private float monthRights; 
	
	/**
	 * 本月已兑现权益值
	 */
	private float cashedRights;
	
	/**
	 * 本月剩余权益值
	 */
	private float restRights;
	
	/**
	 * 本月剩余权益值占当月应返还权益值的百分比
	 */
	private float restRightsValue;
	
	
	private float cashedFeedbackAmount;

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public float getLastMonthfeedbackAmount() {
		return lastMonthfeedbackAmount;
	}

	public void setLastMonthfeedbackAmount(float lastMonthfeedbackAmount) {
		this.lastMonthfeedbackAmount = lastMonthfeedbackAmount;
	}

	public float getMonthFeedbackAmount() {
		return monthFeedbackAmount;
	}

	public void setMonthFeedbackAmount(float monthFeedbackAmount) {
		this.monthFeedbackAmount = monthFeedbackAmount;
	}

	/**
	 * monthRights and rightsAmount are two separate fields; setting one leaves the other
	 * unchanged.
	 */
	public float getMonthRights() {
		return monthRights;
	}

	public void setMonthRights(float monthRights) {
		this.monthRights = monthRights;
	}

	public float getRightsAmount() {
		return rightsAmount;
	}

	public void setRightsAmount(float rightsAmount) {
		this.rightsAmount = rightsAmount;
	}

	/**
	 * cashedRights and restRights are not tied together here; a caller that updates one must
	 * update the other itself if they are meant to match.
	 */
	public float getCashedRights() {
		return cashedRights;
	}

	public void setCashedRights(float cashedRights) {
		this.cashedRights = cashedRights;
	}

	public float getRestRights() {
		return restRights;
	}

	public void setRestRights(float restRights) {
		this.restRights = restRights;
	}

	/**
	 * The class does not derive this from restRights or any other field, so it goes stale if
	 * restRights changes and this is not set again.
	 */
	public float getRestRightsValue() {
		return restRightsValue;
	}

	public void setRestRightsValue(float restRightsValue) {
		this.restRightsValue = restRightsValue;
	}

	public float getCashedFeedbackAmount() {
		return cashedFeedbackAmount;
	}

	public void setCashedFeedbackAmount(float cashedFeedbackAmount) {
		this.cashedFeedbackAmount = cashedFeedbackAmount;
	}

	

	
}
