// Stand-in for the vendor SDK's TaoSDK, written for this project: init() only keeps the
// values it is given.
package android.taobao.common;

import android.app.Application;

public class TaoSDK {
    private static Application application;
    private static String apiBaseUrl;
    private static String appKey;
    private static String appName;
    private static String protocol;

    public static synchronized void init(Application app, String apiBaseUrl, String appKey,
            String appName, String protocol) {
        TaoSDK.application = app;
        TaoSDK.apiBaseUrl = apiBaseUrl;
        TaoSDK.appKey = appKey;
        TaoSDK.appName = appName;
        TaoSDK.protocol = protocol;
    }
}
