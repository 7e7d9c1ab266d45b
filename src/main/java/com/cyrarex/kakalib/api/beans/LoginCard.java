package com.cyrarex.kakalib.api.beans;

/**
 * Card holding a token and a direct value. Both are stored as unparsed strings with no checks.
 */
public class LoginCard extends BaseCard {

	private static final long serialVersionUID = -3071998694887797290L;
	private String token;
	private String direct;

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the direct
	 */
	public String getDirect() {
		return direct;
	}

	/**
	 * @param direct
	 *            the direct to set
	 */
	public void setDirect(String direct) {
		this.direct = direct;
	}

}
