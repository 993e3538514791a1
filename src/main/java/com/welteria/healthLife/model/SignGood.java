/*
 * A product row with name, sn and category name, plus price and rebate scale already held as
 * strings; all fields are read-only.
 */
package com.welteria.healthLife.model;

public class SignGood {
	private String name;
	private String sn;
	private String price;
	private String rebateScaleStr;
	private String categoryName;

	public String getName() {
		return name;
	}

	public String getSn() {
		return sn;
	}

	public String getPrice() {
		return price;
	}

	public String getRebateScaleStr() {
		return rebateScaleStr;
	}

	public String getCategoryName() {
		return categoryName;
	}

}
