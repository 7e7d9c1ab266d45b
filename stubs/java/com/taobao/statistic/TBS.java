// Stand-in for the vendor SDK's TBS analytics entry point, written for this project: it sends
// nothing anywhere and only logs each event it is given with Log.i("TBS", ...).
package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

public class TBS {
    private static final String TAG = "TBS";

    static void log(String what) {
        Log.i(TAG, what);
    }

    public static void updateUserAccount(String account) {
        log("updateUserAccount " + account);
    }

    public static void uninit() {
        log("uninit");
    }

    public static class Page {
        public Page() {
        }

        public static void create(String page) {
            log("Page.create " + page);
        }

        public static void enter(String page) {
            log("Page.enter " + page);
        }

        public static void leave(String page) {
            log("Page.leave " + page);
        }

        public static void destroy(String page) {
            log("Page.destroy " + page);
        }

        public static void goBack() {
            log("Page.goBack");
        }

        public static void ctrlClicked(CT type, String name) {
            log("Page.ctrlClicked " + type + " " + name);
        }

        public static void itemSelected(CT type, String name, int index) {
            log("Page.itemSelected " + type + " " + name + " " + index);
        }
    }

    public static class Adv {
        public Adv() {
        }

        public static void ctrlClicked(String page, CT type, String name) {
            log("Adv.ctrlClicked " + page + " " + type + " " + name);
        }

        public static void ctrlClicked(CT type, String name, String... attributes) {
            log("Adv.ctrlClicked " + type + " " + name + " " + Arrays.toString(attributes));
        }
    }

    public static class Ext {
        public Ext() {
        }

        public static void commitEvent(String page, int eventId, Object arg1, Object arg2,
                Object arg3, String... args) {
            log("Ext.commitEvent " + page + " " + eventId + " " + arg1 + " " + arg2 + " " + arg3
                    + " " + Arrays.toString(args));
        }
    }
}
