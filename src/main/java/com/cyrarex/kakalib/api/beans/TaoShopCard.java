package com.cyrarex.kakalib.api.beans;

/**
 * Taobao shop card with a link. The parser never creates it from a cardNo, so it only appears
 * when built directly; DBarcodeInfoResult shows its link as the content.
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

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}
}
