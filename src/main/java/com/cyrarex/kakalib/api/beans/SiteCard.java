/*
 * Declares only a getter; link stays null until something outside the class assigns the private
 * field.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Web site card with a link; DBarcodeInfoResult shows its link as the content.
 */
public class SiteCard extends BaseCard {

	private static final long serialVersionUID = 6899964698080125633L;
	private String link;

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
}
