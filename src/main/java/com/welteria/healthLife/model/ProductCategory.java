/*
 * Node of a category tree: each category holds its children as further ProductCategory objects,
 * along with an order number and two pull-off flags. A check flag is the only field code can
 * change.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class ProductCategory {
	private String id;
	private String name;
	private int order;
	private boolean pullOff;
	private boolean appIsPullOff;
	private List<ProductCategory> children;
	private boolean check;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	public boolean isPullOff() {
		return pullOff;
	}

	public boolean isAppIsPullOff() {
		return appIsPullOff;
	}

	public List<ProductCategory> getChildren() {
		return children;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
