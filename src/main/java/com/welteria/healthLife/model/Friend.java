/*
 * Friend entry with id, username and mobile. The id accessors are named getmId and setmId as
 * written, and mobile has no setter.
 */
package com.welteria.healthLife.model;

public class Friend {
	private String mId;
	private String username;
	private String mobile;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

}
