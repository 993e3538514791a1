/*
 * Describes one coupon: its identity and code, usage state, a validity window as two long dates,
 * and price and quantity limits. The status flags are independent fields; nothing here compares
 * beginDate or endDate to the current time, so they hold only what a caller set.
 */
package com.welteria.healthLife.model;

/* 优惠券 */
public class Coupon {
	/* 优惠券 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/* 优惠券代码 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/* 是否已使用 */
	private boolean isUsed;

	/**
	 * Following JavaBeans naming for a boolean, isUsed() and setUsed() expose this as the property
	 * used, not isUsed.
	 */
	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	/* 使用日期 */
	private long usedDate;

	/**
	 * A long with no unit fixed here; it is 0 when never set, and the class cannot tell that apart
	 * from a real value.
	 */
	public long getUsedDate() {
		return usedDate;
	}

	public void setUsedDate(long usedDate) {
		this.usedDate = usedDate;
	}

	/** 优惠券名称 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 有效期至 */
	private long endDate;

	// 使用截止期限
	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/** 活动开始时间 */
	private long beginDate;

	// 使用开始日期
	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	/* 优惠券ID */
	private String couponId;

	// ID
	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	/* 是否已开始 */
	private boolean hasBegun;

	/**
	 * These accessors name the property hasBegun; it stays false until set, whatever beginDate
	 * holds.
	 */
	public boolean isHasBegun() {
		return hasBegun;
	}

	public void setHasBegun(boolean hasBegun) {
		this.hasBegun = hasBegun;
	}

	/* 是否过期 */
	private boolean hasExpired;

	public boolean isHasExpired() {
		return hasExpired;
	}

	public void setHasExpired(boolean hasExpired) {
		this.hasExpired = hasExpired;
	}

	/**
	 * 优惠面额
	 */
	private int privilegePrice;

	/**
	 * Stored as an int, so amounts are whole numbers; no setter rejects negatives or checks this
	 * against minimumPrice.
	 */
	public int getPrivilegePrice() {
		return privilegePrice;
	}

	public void setPrivilegePrice(int privilegePrice) {
		this.privilegePrice = privilegePrice;
	}

	/* 优惠券简介 */
	private String introduction;

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/* 使用条件：数量 */
	private int minimumQuantity;

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	/* 使用条件：金额 */
	private int minimumPrice;

	public int getMinimumPrice() {
		return minimumPrice;
	}

	public void setMinimumPrice(int minimumPrice) {
		this.minimumPrice = minimumPrice;
	}

}
