/*
 * Bank card record, Serializable. BankCardAdapter shows its name, the last four characters of
 * bankNumber and its image, and posts its id to delete it.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;

public class BankCard implements Serializable {
	private String id;
	private String name;
	private String bankNumber;
	private String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public String getImage() {
		return image;
	}

}
