/*
 * Serializable summary of a product awaiting review: product id, name, image and the id of the
 * order item it belongs to.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;

public class EvaluateProduct implements Serializable {
	private String id;
	private String name;
	private String image;
	private String orderItemId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getOrderItemId() {
		return orderItemId;
	}

}
