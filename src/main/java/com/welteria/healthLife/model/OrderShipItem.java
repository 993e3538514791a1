/*
 * A shipped item identified by name and image; both fields are read-only.
 */
package com.welteria.healthLife.model;

public class OrderShipItem {
	private String name;
	private String image;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

}
