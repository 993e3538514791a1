/*
 * Groups one date string with a set of float amounts for a monthly summary, storing each figure as
 * given and never computing one from another. The three month totals are plain fields that stay
 * unchanged when the per-entry amounts are set, so callers must fill them together to keep them
 * consistent.
 */
package com.welteria.healthLife.model;

/**
 * 贡献的效果反馈
 */
public class ContFeed {
    
    /**
     *   本月积分贡献： 消费日期
    */
	private String dateStr;
	
	/**
	 *  本月配比积分：消费金额
	 */
	private float consumeAmount;
	
	/**
	 * 本月配比积分：消费配比积分
	 */
	private float consumeFeedbackAmount;
	
	/**
	 * 本月流通积分：交易金额
	 */
	private float rechargeAmount;
	
	/**
	 * 本月流通积分：交易流通积分
	 */
	private float rechargeFeedbackAmount;
	
	/**
	 * 本月商家充值积分：充值
	 */
	private float feedbackAmount;
	
	/**
	 * 流通积分汇总
	 */
	private float monthcfAmount;
	/**
	 * 本月消费积分汇总
	 */
	
	private float monthrfAmount;
	/**
	 * 本月配比积分汇总
	 */
	private float monthfeedbackAmount;

	/**
	 * Returns the date exactly as stored; no format is parsed or enforced here, and it is null
	 * until set.
	 */
	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	/**
	 * All amounts are float and default to 0.0f; values such as 0.1 are not exact in binary, so
	 * sums of them can drift by small fractions.
	 */
	public float getConsumeAmount() {
		return consumeAmount;
	}

	public void setConsumeAmount(float consumeAmount) {
		this.consumeAmount = consumeAmount;
	}

	public float getConsumeFeedbackAmount() {
		return consumeFeedbackAmount;
	}

	public void setConsumeFeedbackAmount(float consumeFeedbackAmount) {
		this.consumeFeedbackAmount = consumeFeedbackAmount;
	}

	public float getRechargeAmount() {
		return rechargeAmount;
	}

	public void setRechargeAmount(float rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public float getRechargeFeedbackAmount() {
		return rechargeFeedbackAmount;
	}

	public void setRechargeFeedbackAmount(float rechargeFeedbackAmount) {
		this.rechargeFeedbackAmount = rechargeFeedbackAmount;
	}

	public float getFeedbackAmount() {
		return feedbackAmount;
	}

	public void setFeedbackAmount(float feedbackAmount) {
		this.feedbackAmount = feedbackAmount;
	}

	public float getMonthcfAmount() {
		return monthcfAmount;
	}

	public void setMonthcfAmount(float monthcfAmount) {
		this.monthcfAmount = monthcfAmount;
	}

	public float getMonthrfAmount() {
		return monthrfAmount;
	}

	public void setMonthrfAmount(float monthrfAmount) {
		this.monthrfAmount = monthrfAmount;
	}

	public float getMonthfeedbackAmount() {
		return monthfeedbackAmount;
	}

	public void setMonthfeedbackAmount(float monthfeedbackAmount) {
		this.monthfeedbackAmount = monthfeedbackAmount;
	}
	
	

}
