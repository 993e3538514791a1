/*
 * Family-link message with id, status string, relation, names and the linked child's mobile. open
 * is the only field with a setter, for toggling per item.
 */
package com.welteria.healthLife.model;

public class FamilyMsg {
	private String id;
	private String status;
	private String relation;
	private String name;
	private String childName;
	private String childMobile;
	private boolean open;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getRelation() {
		return relation;
	}

	public String getName() {
		return name;
	}

	public String getChildName() {
		return childName;
	}

	public String getChildMobile() {
		return childMobile;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

}
