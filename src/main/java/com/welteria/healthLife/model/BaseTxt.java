/*
 * Tree node: each BaseTxt holds an id, texts and an image, plus a children list of the same type,
 * so the nesting depth is not bounded here.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class BaseTxt {
	private String id;
	private String title;
	private String subTitle;
	private String image;
	private List<BaseTxt> children;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getImage() {
		return image;
	}

	public List<BaseTxt> getChildren() {
		return children;
	}

}
