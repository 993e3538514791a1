/*
 * Product line in a cart, keyed by cart item, SKU and product ids, with name, image and unit
 * price. num and check are the two mutable fields: quantity and selection state.
 */
package com.welteria.healthLife.model;

public class CartProduct {
	private String cartItemId;
	private String skuId;
	private String productId;
	private String productName;
	private String img;
	private float price;
	/**
	 * Stored as given by setNum; this class checks no range.
	 */
	private int num;
	private boolean check;

	public String getCartItemId() {
		return cartItemId;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImg() {
		return img;
	}

	public float getPrice() {
		return price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
