/*
 * Gives out one lazily created HTTP client that all callers share, and separate fresh clients on
 * request. Both methods lock on the class, so only one shared instance is ever created, even when
 * threads race on the first call.
 */
package com.cyrarex.kakalib.util;

import android.net.http.AndroidHttpClient;

/**
 * 可以共享的http客户端，注意，它是共用的，所以注意它的状态是否是想要的，如果需要重新加载资源，用新的http客户端
 */
public class SharedHttpClient {

    private static AndroidHttpClient singleInstance = null;
    public synchronized static AndroidHttpClient getSingleHttpClient() {
        // Created on first use and kept for the life of the process; nothing here resets or closes
        // it.
        if(singleInstance == null) {
            singleInstance = getNewHttpClient();
        }
        return singleInstance;
    }
    
    public synchronized static AndroidHttpClient getNewHttpClient() {
        // Each call builds a new client with this user agent; the caller owns it, and this class
        // keeps no reference to it.
        return AndroidHttpClient.newInstance("apehills-android");
    }

}
