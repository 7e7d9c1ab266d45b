// Stand-in for android.net.http.AndroidHttpClient (gone from the SDK 35 framework), written
// for this project: hands requests on to an Apache httpclient 4.5 client that uses the JVM's
// system properties (including the proxy settings) and the given user agent.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(
                HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build());
    }

    /**
     * Unlike the framework class, which refuses requests made on the main thread, this stub sends
     * requests from any thread.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
