/*
 * One shipment of an order: delivery company, tracking number, creation time as a long, an integer
 * type code, the items it carries and its Logistic entries; every field is read-only from code.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class OrderShip {
	private String deliveryCorp;
	private String trackingNo;
	private long createdDate;
	private List<OrderShipItem> orderShippingItems;
	private int type;
	private List<Logistic> logistics;

	public String getDeliveryCorp() {
		return deliveryCorp;
	}

	public String getTrackingNo() {
		return trackingNo;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public List<OrderShipItem> getOrderShippingItems() {
		return orderShippingItems;
	}

	public int getType() {
		return type;
	}

	public List<Logistic> getLogistics() {
		return logistics;
	}

}
