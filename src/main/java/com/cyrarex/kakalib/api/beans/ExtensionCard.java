/*
 * Bean with a getter and setter for link, which stays null when the reply leaves it out; cardNo
 * comes from BaseCard.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Extension card (cardNo 41). Only its link is kept; DBarcodeInfoResult shows it as the content.
 */
public class ExtensionCard extends BaseCard {

	private static final long serialVersionUID = 8952489978422870544L;
	private String link;

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}
}
