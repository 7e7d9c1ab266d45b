/*
 * Declares only a getter; link stays null until something outside the class assigns the private
 * field.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Coupon card with a link; DBarcodeInfoResult shows its link as the content.
 */
public class TaoCouponCard extends BaseCard {

	private static final long serialVersionUID = 2797782968591908254L;
	private String link;

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
}
