/*
 * Read-only pair of a title and a content string.
 */
package com.welteria.healthLife.model;

public class Article {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
