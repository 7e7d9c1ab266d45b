/*
 * Bean that fastjson fills from the search reply; it adds no checks, so every getter can return
 * null when the reply leaves that field out, and the result code must be compared as a string.
 */
package com.cyrarex.kakalib.api.beans;

import java.util.List;

/**
 * Reply to a barcode search: a result code, the keyword and barcode found, and the cards to
 * show. All values are kept as sent; the result code is a string that callers parse.
 */
public class BarcodeResult extends BaseResult {

	private static final long serialVersionUID = 1923224027737315447L;
	// "0" found, "2" will be updated
	private String resultCode;
	private String keyword;
	private String barcode;
	// each element is the subclass chosen by its cardNo
	private List<BaseCard> cardList;

	/**
	 * @return the resultCode
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * @param resultCode
	 *            the resultCode to set
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * @param keyword
	 *            the keyword to set
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * @param barcode
	 *            the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @return the cardList
	 */
	public List<BaseCard> getCardList() {
		// Returns the stored list itself, not a copy, so changes to it show in this result; null
		// when the reply had no cards.
		return cardList;
	}

	/**
	 * @param cardList
	 *            the cardList to set
	 */
	public void setCardList(List<BaseCard> cardList) {
		// Stores the given list itself; later changes to that list show here.
		this.cardList = cardList;
	}
}
