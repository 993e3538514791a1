/*
 * A favorited product: id, name, image, the regular price and the member price, both as floats.
 */
package com.welteria.healthLife.model;

public class Favorite {
	private String productId;
	private String productName;
	private String productImage;
	private float productPrice;
	private float memberPrice;

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductImage() {
		return productImage;
	}

	public float getProductPrice() {
		return productPrice;
	}

	public float getMemberPrice() {
		return memberPrice;
	}

}
