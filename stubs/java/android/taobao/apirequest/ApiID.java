// Stand-in for the vendor SDK's ApiID, written for this project: the handle of one
// asynchronous request made through ApiRequestMgr, so that it can be cancelled.
package android.taobao.apirequest;

import java.net.HttpURLConnection;

public class ApiID {
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile Thread thread;

    boolean isCancelled() {
        return cancelled;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    void setThread(Thread thread) {
        this.thread = thread;
    }

    void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }
}
