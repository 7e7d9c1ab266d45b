/*
 * Extends BarcodeResult with a success flag, a picture and two price strings, plus two checks that
 * read them. hasKeyWord tests the inherited keyword. hasAnyPrice runs both prices through
 * parsePrice, which cuts the unit character and maps anything unreadable to 0, so callers get a
 * plain yes or no without handling exceptions.
 */
package com.cyrarex.kakalib.api.beans;

import android.text.TextUtils;

/**
 * Reply to the barcode search for the client: the keyword and code of BarcodeResult with the
 * product's picture and prices. It travels as an Intent extra to
 * KakaLibProductResultActivity, so every field stays serializable. The prices arrive as text with
 * a trailing unit character, such as "38.00元".
 */
public class TBBarcodeResult extends BarcodeResult {

	private static final long serialVersionUID = -5026289152437580750L;
	private boolean success;
	private String pic;
	// 线下价, e.g. "38.00元"
	private String offline;
	// 线上价, same format
	private String online;

	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param success
	 *            the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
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

	/**
	 * @return the offline
	 */
	public String getOffline() {
		return offline;
	}

	/**
	 * @param offline
	 *            the offline to set
	 */
	public void setOffline(String offline) {
		this.offline = offline;
	}

	/**
	 * @return the online
	 */
	public String getOnline() {
		return online;
	}

	/**
	 * @param online
	 *            the online to set
	 */
	public void setOnline(String online) {
		this.online = online;
	}

	/**
	 * Same test as ProductInfo: a null or empty keyword means the code is unknown.
	 */
	public boolean hasKeyWord() {
		return !TextUtils.isEmpty(getKeyword());
	}

	/**
	 * True when the offline or the online price is above 0, read the way
	 * Product4TaobaoDialogFragment reads them. A missing or unparsable price counts as none.
	 */
	public boolean hasAnyPrice() {
		// The || short-circuits, so the online price is parsed only when the offline one is 0 or
		// less; for example, "0.00元" with "12.50元" gives 0, then 12.5, so the result is true.
		return parsePrice(getOffline()) > 0 || parsePrice(getOnline()) > 0;
	}

	/**
	 * Drops the trailing unit character before parsing, so "38.00元" gives 38.0. Null, empty or
	 * unparsable prices give 0.
	 */
	private static float parsePrice(String price) {
		// Covers null and empty; a one-character price such as "元" gets past this check, becomes
		// empty after the cut and is caught below as 0.
		if (TextUtils.isEmpty(price)) {
			return 0;
		}
		try {
			// The last character is always dropped, so the text must end in exactly one unit
			// character; "38" would read as 3.0.
			return Float.parseFloat(price.substring(0, price.length() - 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
