/*
 * A delivery address: consignee, phone, area id and name, street address, zip code and a default
 * flag. It must stay Serializable because AddrManagerActivity returns a chosen Receiver as an
 * Intent extra. The default flag is the only field code can set.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;

public class Receiver implements Serializable {
	private String id;
	private String consignee;
	private String phone;
	private String areaId;
	private String areaName;
	private String address;
	private String zipCode;
	private boolean isDefault;

	public String getId() {
		return id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getPhone() {
		return phone;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

}
