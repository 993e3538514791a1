/*
 * Order summary: a default receiver, the order list, price, freight, amount payable and a cart
 * tag. Only cartTag can be set from code; the other fields keep their defaults unless filled
 * reflectively.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class OrderInfo {
	private Receiver defaultReceiver;
	private List<Order> order;
	private float price;
	private float freight;
	private float amountPayable;
	private String cartTag;

	public Receiver getDefaultReceiver() {
		return defaultReceiver;
	}

	public List<Order> getOrder() {
		return order;
	}

	public float getPrice() {
		return price;
	}

	public float getFreight() {
		return freight;
	}

	public float getAmountPayable() {
		return amountPayable;
	}

	public String getCartTag() {
		return cartTag;
	}

	public void setCartTag(String cartTag) {
		this.cartTag = cartTag;
	}

}
