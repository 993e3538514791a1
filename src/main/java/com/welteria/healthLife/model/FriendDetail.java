/*
 * Detail view of one friend: identity fields, a signer flag, a creation time as a long, and float
 * order amounts, balances and bonuses. familySize is a String rather than a number.
 */
package com.welteria.healthLife.model;

public class FriendDetail {
	private String name;
	private String username;
	private String mobile;
	private boolean signer;
	private long createdDate;
	private float orderAmount;
	private String familySize;
	private float frozenBalance;
	private float totalSigningBonus;
	private float frozenSigningBonus;

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean isSigner() {
		return signer;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public String getFamilySize() {
		return familySize;
	}

	public float getFrozenBalance() {
		return frozenBalance;
	}

	public float getTotalSigningBonus() {
		return totalSigningBonus;
	}

	public float getFrozenSigningBonus() {
		return frozenSigningBonus;
	}

}
