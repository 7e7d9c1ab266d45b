package com.cyrarex.kakalib.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 读取门户页面内容，使用共享的http客户端
 */
public class HttpPostUtils {

	/**
	 * Posts the form params to the url, or gets it when params is null, with the extra headers,
	 * and returns the body as UTF-8 text. A status outside 2xx throws HttpResponseException.
	 */
	public static String getUrlContent(String url, List<NameValuePair> params, Map<String, String> headers)
			throws HttpResponseException, ClientProtocolException, IOException {
		HttpUriRequest request;
		if (params == null) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
		}
		HttpResponse response = SharedHttpClient.getSingleHttpClient().execute(request);
		int status = response.getStatusLine().getStatusCode();
		String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (status < 200 || status >= 300) {
			throw new HttpResponseException(status, "read " + url + " failed");
		}
		return body;
	}
}
