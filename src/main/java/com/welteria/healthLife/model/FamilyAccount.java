/*
 * Linked family account: id, relation label, name and mobile number, all read-only.
 */
package com.welteria.healthLife.model;

public class FamilyAccount {
	private String id;
	private String relation;
	private String name;
	private String mobile;

	public String getId() {
		return id;
	}

	public String getRelation() {
		return relation;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

}
