/*
 * One ad entry: image, type and title, plus a generic URL and separate Android-specific page and
 * share URLs, all exposed only through getters.
 */
package com.welteria.healthLife.model;

public class Ad {
	private String image;
	private String type;
	private String url;
	private String androidUrl;
	private String androidShareUrl;
	private String title;

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}

	public String getAndroidShareUrl() {
		return androidShareUrl;
	}

	public String getTitle() {
		return title;
	}

}
