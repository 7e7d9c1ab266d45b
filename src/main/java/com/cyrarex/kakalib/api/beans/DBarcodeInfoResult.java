package com.cyrarex.kakalib.api.beans;

/**
 * Flattened view of a barcode result: a content string, a type and a security code.
 */
public class DBarcodeInfoResult extends BaseResult {

	private static final long serialVersionUID = 6528861001043473361L;

	/** type for plain text */
	public static final String TYPE_TXT = "TXT";

	/** type for url */
	public static final String TYPE_WEB = "WEB";

	public static final String TYPE_CRD = "CRD";

	/** security for white */
	public static final String SECURITY_WHITE = "W";

	/** security for black */
	public static final String SECURITY_BLACK = "B";

	/** security for unknown */
	public static final String SECURITY_UNKNOWN = "U";

	// content
	private String content;
	// type
	private String type;
	// security
	private String security;

	public DBarcodeInfoResult() {

	}
	
	/**
	 * The link of any of the listed card classes becomes the content. A null card or any other
	 * class leaves the content as the empty string, but the type is still TYPE_WEB. The result
	 * itself must not be null.
	 */
	public DBarcodeInfoResult(DBarcodeResult result) {
		
		String url = "";
		BaseCard card = result.getCard();
		if(card instanceof SiteCard) {
			SiteCard mCard = (SiteCard) card;
			url = mCard.getLink();
		}
		else if(card instanceof TaoShopCard) {
			TaoShopCard mCard = (TaoShopCard) card;
			url = mCard.getLink();
		}
		else if(card instanceof TaoItemCard) {
			TaoItemCard mCard = (TaoItemCard) card;
			url = mCard.getLink();
		}
		else if(card instanceof TaoWeCard) {
			TaoWeCard mCard = (TaoWeCard) card;
			url = mCard.getLink();
		}
		else if(card instanceof ExtensionCard) {
			ExtensionCard mCard = (ExtensionCard) card;
			url = mCard.getLink();
		}
		else if(card instanceof MediaCard) {
			MediaCard mCard = (MediaCard) card;
			url = mCard.getLink();
		}
		else if(card instanceof TaoCouponCard) {
			TaoCouponCard mCard = (TaoCouponCard) card;
			url = mCard.getLink();
		}
		
		setContent(url);
		setType(TYPE_WEB);
		// Copied as-is. DBarcodeResult uses the same "W", "B" and "U" codes, so the isUrl checks
		// work on it.
		setSecurity(result.getSecurity());
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the security
	 */
	public String getSecurity() {
		return security;
	}

	/**
	 * @param security
	 *            the security to set
	 */
	public void setSecurity(String security) {
		this.security = security;
	}

	/**
	 * @return true if safe
	 */
	public boolean isUrlWhite() {
		// The constant is the receiver of equals, so a null security makes all three checks return
		// false instead of throwing.
		return SECURITY_WHITE.equals(getSecurity());
	}

	/**
	 * @return true if unsafe
	 */
	public boolean isUrlBlack() {
		return SECURITY_BLACK.equals(getSecurity());
	}

	/**
	 * @return true if unknow
	 */
	public boolean isUrlUnknow() {
		return SECURITY_UNKNOWN.equals(getSecurity());
	}

}
