/*
 * A single string field with a getter and setter; it is null when the reply has no cardNo, and
 * nothing here checks that the value is a number.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Base of all cards in a result. The server sends cardNo as a number; fastjson converts it to
 * a string, so readers must parse it (ProductInfo.parseCards treats a non-number as 0). The
 * KakaLibMTopParserHelper deserializer picks the subclass from the same number.
 */
public class BaseCard extends BaseResult {

	private static final long serialVersionUID = 1136463463247266432L;
	// card type number, see KakaProtocal.CardType
	private String cardNo;

	/**
	 * @return the cardNo
	 */
	public String getCardNo() {
		return cardNo;
	}

	/**
	 * @param cardNo
	 *            the cardNo to set
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
