/*
 * Id and title of an exchange project. BenefitAdapter shows the title and falls back to a generic
 * label when the project is null.
 */
package com.welteria.healthLife.model;

public class ExchangeProject {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
