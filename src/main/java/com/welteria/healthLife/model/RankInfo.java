/*
 * A rank with a name and content text, both read-only.
 */
package com.welteria.healthLife.model;

public class RankInfo {
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
