/*
 * Carries the outcome of a barcode lookup as a security code plus one card, on top of what
 * BaseResult holds; the SECURITY_ constants name the expected codes, but setSecurity stores any
 * string unchecked.
 */
package com.cyrarex.kakalib.api.beans;

public class DBarcodeResult extends BaseResult {
	
    private static final long serialVersionUID = 6303089067769377628L;

    /**
     * security for whitelist
     */
    public static final String SECURITY_WHITE = "W";
    
    /**
     * security for blacklist
     */
    public static final String SECURITY_BLACK = "B";
    
    /**
     * security for unknown url
     */
    public static final String SECURITY_UNKNOWN = "U";
	
    // security
    private String security; 
    // card info
    private BaseCard card;
    
    public String getSecurity() {
        return security;
    }
    public void setSecurity(String security) {
        this.security = security;
    }
    /**
     * Returns null until setCard has been called.
     */
    public BaseCard getCard() {
        return card;
    }
    public void setCard(BaseCard card) {
        this.card = card;
    }
}
