/*
 * Serializable order record. It holds identity and status strings, a display status, an expiry
 * flag and a creation time as a long. It also has buyer, store and delivery details, payment and
 * shipping method names, a consumption code and a list of its OrderItems. Money values are floats,
 * while rewardPoint is a String. All fields are read through getters only, so an Order is not
 * changed after it is filled.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private String sn;
	private String status;
	private String orderStatusShow;
	private String type;
	/**
	 * The getter is isHasExpired, following the boolean "is" prefix over the field name.
	 */
	private boolean hasExpired;
	/**
	 * A long creation time; other classes in this document that format such values treat them as
	 * epoch milliseconds.
	 */
	private long createDate;
	private String name;
	private String memberName;
	private String storeName;
	private String consignee;
	private String phone;
	private String areaName;
	private String address;
	private String paymentMethodName;
	private String shippingMethodName;
	private String consumptionCode;
	/**
	 * Kept as a String, unlike the float money fields below, so callers must parse it before doing
	 * arithmetic.
	 */
	private String rewardPoint;
	/**
	 * Money values are binary floats, e.g. 0.1f is not exact, so sums of them can differ slightly
	 * from the decimal amount and should be formatted for display.
	 */
	private float amount;
	private float amountPaid;
	private float amountPayable;
	private float localProductPrice;
	private float serveProductPrice;
	private float capital;
	private float couponDiscount;
	private float tax;
	private float freight;
	/**
	 * The items that make up this order, in the order the list holds them; the same OrderItem type
	 * feeds ReturnProductAdapter.
	 */
	private List<OrderItem> orderItems;

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public String getOrderStatusShow() {
		return orderStatusShow;
	}

	public String getType() {
		return type;
	}

	public boolean isHasExpired() {
		return hasExpired;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getName() {
		return name;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getPhone() {
		return phone;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public String getShippingMethodName() {
		return shippingMethodName;
	}

	public String getConsumptionCode() {
		return consumptionCode;
	}

	public String getRewardPoint() {
		return rewardPoint;
	}

	public float getAmount() {
		return amount;
	}

	public float getAmountPaid() {
		return amountPaid;
	}

	public float getAmountPayable() {
		return amountPayable;
	}

	public float getLocalProductPrice() {
		return localProductPrice;
	}

	public float getServeProductPrice() {
		return serveProductPrice;
	}

	public float getCapital() {
		return capital;
	}

	public float getCouponDiscount() {
		return couponDiscount;
	}

	public float getTax() {
		return tax;
	}

	public float getFreight() {
		return freight;
	}

	public List<OrderItem> getOrderItems() {
		return orderItems;
	}

}
