/*
 * Pairs one User with a list of Contribute records; the setter keeps the given list itself, so
 * edits made through either reference are shared.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class Point {
	private User member;

	private List<Contribute> pointTree;

	public User getMember() {
		return member;
	}

	public void setMember(User member) {
		this.member = member;
	}

	public List<Contribute> getPointTree() {
		return pointTree;
	}

	public void setPointTree(List<Contribute> pointTree) {
		this.pointTree = pointTree;
	}

}
