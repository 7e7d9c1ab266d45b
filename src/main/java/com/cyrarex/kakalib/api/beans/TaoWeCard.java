/*
 * Declares only a getter; link stays null until something outside the class assigns the private
 * field.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Card with a link; DBarcodeInfoResult shows its link as the content.
 */
public class TaoWeCard extends BaseCard {

	private static final long serialVersionUID = 4734283328986762721L;
	private String link;

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
}
