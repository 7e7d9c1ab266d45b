/*
 * Adds a single unsynchronized barCode field to HttpRequstCallback; getBarCode returns whatever
 * setBarCode stored last, or null before any call.
 */
package com.cyrarex.kakalib.api;

/**
 * Callback that also remembers the scanned code, set before the request starts. One instance is
 * shared by all requests of a kind, so it holds the code set last.
 */
public abstract class KakaLibCodeHttpRequestCallBack<T> extends HttpRequstCallback<T> {
	private String barCode;

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getBarCode() {
		return barCode;
	}
}
