// Stand-in for the vendor SDK's ApiRequestMgr, written for this project: performs HTTP
// requests with java.net.HttpURLConnection (which honours the JVM proxy settings), either on
// the calling thread or on a daemon thread of their own, with a number of attempts.
package android.taobao.apirequest;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ApiRequestMgr {
    private static final String TAG = "ApiRequestMgr";
    private static final ApiRequestMgr INSTANCE = new ApiRequestMgr();

    private volatile int connectTimeout = 10000;
    private volatile int retryInterval = 0;
    private volatile int readTimeout = 10000;

    public static ApiRequestMgr getInstance() {
        return INSTANCE;
    }

    public void setTimeout(int connectTimeout, int retryInterval, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.retryInterval = retryInterval;
        this.readTimeout = readTimeout;
    }

    public ApiID asyncConnect(String url, AsyncDataListener listener) {
        return asyncConnect(url, listener, null);
    }

    public ApiID asyncConnect(final String url, final AsyncDataListener listener,
            final ApiProperty property) {
        final ApiID id = new ApiID();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = new ApiResult();
                result.bytedata = fetch(url, property, id);
                if (!id.isCancelled() && listener != null) {
                    listener.onDataArrive(result);
                }
            }
        }, "ApiRequestMgr-async");
        thread.setDaemon(true);
        id.setThread(thread);
        thread.start();
        return id;
    }

    public void cancelConnect(ApiID id) {
        if (id != null) {
            id.cancel();
        }
    }

    public Object syncConnect(ConnectorHelper helper, ApiProperty property) {
        byte[] bytes = fetch(helper.getApiUrl(), property, null);
        return helper.syncPaser(bytes);
    }

    public ApiResult syncConnect(String url, ApiProperty property) {
        ApiResult result = new ApiResult();
        result.bytedata = fetch(url, property, null);
        return result;
    }

    // Returns the body of the first successful attempt, or null when all attempts failed
    // or the request was cancelled.
    private byte[] fetch(String url, ApiProperty property, ApiID id) {
        int attempts = property != null ? Math.max(1, property.getRetryTimes()) : 1;
        for (int i = 0; i < attempts; i++) {
            if (id != null && id.isCancelled()) {
                return null;
            }
            if (i > 0 && retryInterval > 0) {
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            try {
                return fetchOnce(url, property, id);
            } catch (IOException e) {
                if (id != null && id.isCancelled()) {
                    return null;
                }
                Log.w(TAG, "request failed (attempt " + (i + 1) + "/" + attempts + "): " + url
                        + ": " + e);
            }
        }
        return null;
    }

    private byte[] fetchOnce(String url, ApiProperty property, ApiID id) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (id != null) {
            id.setConnection(conn);
            if (id.isCancelled()) {
                conn.disconnect();
                throw new IOException("cancelled");
            }
        }
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (property != null && property.getConnectionHeader() != null) {
                for (Map.Entry<String, String> e : property.getConnectionHeader().entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (property != null && property.isPost()) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body = property.getPostData() != null ? property.getPostData() : new byte[0];
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return buf.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
