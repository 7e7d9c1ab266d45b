/*
 * Declares only a getter; link stays null until something outside the class assigns the private
 * field, such as a reflective setter.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Taobao shop card with a link; DBarcodeInfoResult shows its link as the content.
 */
public class TaoShopCard extends BaseCard {

	private static final long serialVersionUID = -2775765810976197429L;
	private String link;

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
}
