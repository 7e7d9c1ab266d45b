// Stand-in for the vendor SDK's TBSAE (instance form of the analytics service), written for
// this project: like TBS it only logs each event with Log.i("TBS", ...); page, adv and ext
// are the TBS.Page, TBS.Adv and TBS.Ext loggers.
package com.taobao.statistic;

import android.content.Context;

public class TBSAE {
    public final TBS.Page page = new TBS.Page();
    public final TBS.Adv adv = new TBS.Adv();
    public final TBS.Ext ext = new TBS.Ext();
    public final CrashHandler crashHandler = new CrashHandler();

    private final String appName;

    public TBSAE(Context context, String appName) {
        this.appName = appName;
        TBS.log("TBSAE " + appName);
    }

    public void setKey(String appKey, String secret) {
        TBS.log("setKey " + appKey + " (secret not logged)");
    }

    public void setChannel(String channel) {
        TBS.log("setChannel " + channel);
    }

    public void turnDebug() {
        TBS.log("turnDebug");
    }

    public void init() {
        TBS.log("init " + appName);
    }

    public void uninit() {
        TBS.log("uninit " + appName);
    }

    public void updateUserAccount(String account) {
        TBS.log("updateUserAccount " + account);
    }

    public static class CrashHandler {
        public void turnOn() {
            TBS.log("crashHandler.turnOn");
        }
    }
}
