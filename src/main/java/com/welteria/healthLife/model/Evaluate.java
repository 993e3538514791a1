/*
 * A product review: the reviewing member, an int score, text content, a creation time as a long
 * and a list of attached review images.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class Evaluate {
	private User member;
	private int score;
	private String content;
	private long createdDate;
	private List<ProductImage> reviewImages;

	public User getMember() {
		return member;
	}

	public int getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public List<ProductImage> getReviewImages() {
		return reviewImages;
	}

}
