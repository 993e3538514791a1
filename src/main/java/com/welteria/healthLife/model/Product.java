/*
 * Product record holding identity, name, caption, main image, regular and member price, provider
 * name, address and phone, freight, tag ids, a list of ProductImage entries, two introduction
 * texts, category id, default SKU id, keyword and an app pull-off flag. It implements
 * Serializable, and no field has a setter, so values come only from defaults or from reflective
 * filling.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
	private String id;
	private String name;
	private String caption;
	private String image;
	private float price;
	private float memberPrice;
	private String sn;
	private String providerName;
	private float fright;
	private String address;
	private String telePhone;
	private String[] tagIds;
	/**
	 * Elements are ProductImage objects, which are themselves Serializable, so they do not break
	 * Product's Serializable contract for their contents.
	 */
	private List<ProductImage> productImages;
	private String introduction;
	private String introduction1;
	private String productCategoryId;
	private String defaultSkuId;
	private String keyword;
	private boolean appIsPullOff;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getImage() {
		return image;
	}

	public float getPrice() {
		return price;
	}

	public float getMemberPrice() {
		return memberPrice;
	}

	public String getSn() {
		return sn;
	}

	public String getProviderName() {
		return providerName;
	}

	public float getFright() {
		return fright;
	}

	public String getAddress() {
		return address;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public String[] getTagIds() {
		return tagIds;
	}

	public List<ProductImage> getProductImages() {
		return productImages;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getIntroduction1() {
		return introduction1;
	}

	public String getProductCategoryId() {
		return productCategoryId;
	}

	public String getDefaultSkuId() {
		return defaultSkuId;
	}

	public String getKeyword() {
		return keyword;
	}

	public boolean isAppIsPullOff() {
		return appIsPullOff;
	}

}
