/*
 * One line of an order: product and SKU ids, name, thumbnail, unit price, quantity, subtotal, a
 * sale flag and a return id. It is Serializable so instances can be passed as Serializable extras,
 * and only quantity and the sale flag can be changed from code.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;

public class OrderItem implements Serializable {
	private String id;
	private long productId;
	private String skuId;
	private String name;
	private String thumbnail;
	private float price;
	private int quantity;
	private float subtotal;
	/**
	 * Defaults to true, so an item counts as on sale unless setSale(false) is called or the field
	 * is filled otherwise.
	 */
	private boolean isSale = true;
	private String returnId;

	public String getId() {
		return id;
	}

	public String getReturnId() {
		return returnId;
	}

	public long getProductId() {
		return productId;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getName() {
		return name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public float getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public float getSubtotal() {
		return subtotal;
	}

	public boolean isSale() {
		return isSale;
	}

	public void setSale(boolean isSale) {
		this.isSale = isSale;
	}

}
