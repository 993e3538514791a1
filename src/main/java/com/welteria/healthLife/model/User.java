/*
 * Member profile: username, name, mobile, email, icon, code, type, a signer flag, rights rank and
 * two float totals. It is Serializable so a whole User can be serialized. Only type and signer can
 * be changed from code; the other fields keep whatever was loaded.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;

public class User implements Serializable {
	private String username;
	private String name;
	private String mobile;
	private String email;
	private String icon;
	private String attributeValue0;
	private String code;
	private String type;
	private boolean signer;
	private String rightsRank;
	private float totalDiscount;
	private float totalRights;

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getIcon() {
		return icon;
	}

	public String getAttributeValue0() {
		return attributeValue0;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSigner() {
		return signer;
	}

	public void setSigner(boolean signer) {
		this.signer = signer;
	}

	public String getRightsRank() {
		return rightsRank;
	}

	public float getTotalDiscount() {
		return totalDiscount;
	}

	public float getTotalRights() {
		return totalRights;
	}

}
