/*
 * Pairs one User with a list of Order objects; both start null, and the setter keeps the caller's
 * list itself, so later changes to that list show through.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class ConsumeDetail2 {
	private User member;

	private List<Order> orderTree;

	public User getMember() {
		return member;
	}

	public void setMember(User member) {
		this.member = member;
	}

	public List<Order> getOrderTree() {
		return orderTree;
	}

	public void setOrderTree(List<Order> orderTree) {
		this.orderTree = orderTree;
	}

}
