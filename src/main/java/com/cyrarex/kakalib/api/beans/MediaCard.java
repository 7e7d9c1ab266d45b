/*
 * Declares only a getter; link stays null until something outside the class assigns the private
 * field.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Media card with a link; DBarcodeInfoResult shows its link as the content.
 */
public class MediaCard extends BaseCard {

	private static final long serialVersionUID = 8802315306290557277L;
	private String link;

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
}
