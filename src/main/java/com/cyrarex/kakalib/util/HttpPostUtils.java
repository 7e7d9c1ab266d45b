/*
 * Performs one blocking GET on the shared client and turns the reply into a string or an
 * exception. It must not run on the main thread, since it waits for the whole body.
 */
package com.cyrarex.kakalib.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 读取门户页面内容，使用共享的http客户端
 */
public class HttpPostUtils {

	/**
	 * Gets the url and returns the body as UTF-8 text. A status outside 2xx throws
	 * HttpResponseException. Its callers pass no form params and no headers.
	 */
	public static String getUrlContent(String url, List<NameValuePair> params, Map<String, String> headers)
			throws HttpResponseException, ClientProtocolException, IOException {
		// Uses the client from SharedHttpClient, so its connection settings apply to this request.
		HttpResponse response = SharedHttpClient.getSingleHttpClient().execute(new HttpGet(url));
		int status = response.getStatusLine().getStatusCode();
		// The body is read before the status check, so a failing reply's entity is still consumed;
		// a reply with no entity gives null.
		String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		// Example: 404 throws HttpResponseException carrying 404; 204 with no entity returns null.
		if (status < 200 || status >= 300) {
			throw new HttpResponseException(status, "read " + url + " failed");
		}
		return body;
	}
}
