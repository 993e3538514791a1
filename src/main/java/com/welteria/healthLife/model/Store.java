/*
 * Groups CartProduct entries under a store name and id, with a settable check flag. getProducts
 * returns the held list itself, so edits made through it change this Store.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class Store {
	private String storeName;
	private String sorteId;
	private boolean check;
	private List<CartProduct> products;

	public String getStoreName() {
		return storeName;
	}

	public String getSorteId() {
		return sorteId;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public List<CartProduct> getProducts() {
		return products;
	}

}
