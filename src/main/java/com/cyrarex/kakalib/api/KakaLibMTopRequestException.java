/*
 * Being a RuntimeException, it can leave request code without a throws clause; callers that want
 * to show the failure must catch it by type and read getErrorInfo, since getMessage also carries
 * the code.
 */
package com.cyrarex.kakalib.api;

/**
 * Unchecked failure of an mtop request. It carries the server's error code and error text, or a
 * local pair such as "KAKALIB_SERVER_RESULT_NOTHING" when no reply arrived. The processers show
 * getErrorInfo() to the user.
 */
public class KakaLibMTopRequestException extends RuntimeException {

	private static final long serialVersionUID = 2296751101263950691L;

	private final String errorInfo;

	/**
	 * The message is errorCode + ":" + errorInfo; a null part shows as "null".
	 */
	public KakaLibMTopRequestException(String errorCode, String errorInfo) {
		super(errorCode + ":" + errorInfo);
		this.errorInfo = errorInfo;
	}

	/**
	 * @return the errorInfo
	 */
	public String getErrorInfo() {
		return errorInfo;
	}
}
