/*
 * Receives one request's lifecycle events; only onHttpLoadingEnded must be overridden, and the
 * other hooks do nothing by default.
 */
package com.cyrarex.kakalib.api;

public abstract class HttpRequstCallback<T> {
	public void onHttpLoadingStarted() {}
	public void onProgress(String desc,int size,int total) {}
	public abstract void onHttpLoadingEnded(T data,String rawJson);
	public void onHttpLoadingFailed(Throwable throwable) {}
	public void onHttpLoadingCancelled() {}
}
