/*
 * A product picture given as a source and a thumbnail. It is Serializable so it can sit inside a
 * serialized Product.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;

public class ProductImage implements Serializable {
	private String source;
	private String thumbnail;

	public String getSource() {
		return source;
	}

	public String getThumbnail() {
		return thumbnail;
	}

}
