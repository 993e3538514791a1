/*
 * A message with title, content and a creation time held as a long.
 */
package com.welteria.healthLife.model;

public class Msg {
	private String title;
	private long createDate;
	private String content;

	public String getTitle() {
		return title;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getContent() {
		return content;
	}

}
