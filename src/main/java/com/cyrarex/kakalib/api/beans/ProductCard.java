/*
 * Two text fields, title and pic, with getters and setters; either is null when the reply leaves
 * it out, and the setters store the value unchanged.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Product detail card (cardNo 1). ProductInfo copies its title and picture.
 */
public class ProductCard extends BaseCard {

	private static final long serialVersionUID = -4844048950276927891L;
	private String title;
	private String pic;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the pic
	 */
	public String getPic() {
		return pic;
	}

	/**
	 * @param pic
	 *            the pic to set
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}
}
