package com.cyrarex.kakalib.api.beans;

/**
 * Card with an uploader and a price, both strings. Nothing here parses or checks the price.
 */
public class UGCPriceCard extends BaseCard {

	private static final long serialVersionUID = 6413197919879016251L;
	private String uploader;
	private String price;

	/**
	 * @return the uploader
	 */
	public String getUploader() {
		return uploader;
	}

	/**
	 * @param uploader
	 *            the uploader to set
	 */
	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

}
