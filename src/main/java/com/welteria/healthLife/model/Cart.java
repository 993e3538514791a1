/*
 * Cart line: id, product and two mutable values, quantity and item state. These are the only
 * fields callers can change after the object is filled.
 */
package com.welteria.healthLife.model;

public class Cart {
	private String id;
	private String cartItemState;
	/**
	 * Set through setQuantity; no range check is done here, so zero or negative values are stored
	 * as given.
	 */
	private int quantity;
	private Product product;

	public String getId() {
		return id;
	}

	public String getCartItemState() {
		return cartItemState;
	}

	public void setCartItemState(String cartItemState) {
		this.cartItemState = cartItemState;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Product getProduct() {
		return product;
	}

}
