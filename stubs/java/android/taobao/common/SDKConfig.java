// Stand-in for the vendor SDK's SDKConfig, written for this project: keeps the global TTID
// and app secret the caller sets.
package android.taobao.common;

public class SDKConfig {
    private static final SDKConfig INSTANCE = new SDKConfig();

    private volatile String globalTTID;
    private volatile String globalAppSecret;

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public SDKConfig setGlobalTTID(String ttid) {
        this.globalTTID = ttid;
        return this;
    }

    public SDKConfig setGlobalAppSecret(String appSecret) {
        this.globalAppSecret = appSecret;
        return this;
    }
}
