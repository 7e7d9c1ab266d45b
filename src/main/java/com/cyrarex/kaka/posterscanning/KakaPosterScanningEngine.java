/*
 * A separate copy of the poster path. A static block loads the PosterScanning native library.
 * getPosterFeature sends image bytes to the native imgTest routine, copies the number of bytes it
 * reports from a fixed buffer, and returns them Base64-encoded. Null or empty input, or a link
 * failure, yields an empty string.
 */
package com.cyrarex.kaka.posterscanning;

import android.text.TextUtils;
import android.util.Base64;

import com.cyrarex.kakalib.util.KakaLibLog;

public final class KakaPosterScanningEngine  {

    static {
        try {
            System.loadLibrary("PosterScanning");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            KakaLibLog.Logd("cm_", "failed to load static lib poster scanning");
        }
    }

    private static final String TAG = "KakaPosterScanningEngine";

    private static native int imgTest(byte[] jpgstream, int imgWidth, int imgHeight, byte[] des);

    private static native int initAr();

    private static native int destroyAr();

    /**
     * Blocks for the whole native call; the elapsed time is logged with the outcome.
     */
    public static String getPosterFeature(byte[] jpgstream, int imgWidth, int imgHeight) {
        String strfeature = "";
        if (jpgstream != null && jpgstream.length >= 1) {
            long time = System.currentTimeMillis();
            byte[] buffer = new byte[9216];
            try {
                int bufSize = imgTest(jpgstream, imgWidth, imgHeight, buffer);
                byte[] des = new byte[bufSize];
                for(int i = 0;i < bufSize; i++)
                {
                    des[i] = buffer[i];
                }

                buffer = null;

                // Base64.DEFAULT inserts line breaks in long output, so the returned string may
                // contain newlines.
                strfeature = Base64.encodeToString(des, Base64.DEFAULT);
                des = null;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                KakaLibLog.Logd("cm_", "failed to load static lib poster scanning");
                return strfeature;
            }
            time = (System.currentTimeMillis() - time);
            // Success is judged only by a non-empty encoding, so a zero-length native result is
            // logged as a failure.
            if (!TextUtils.isEmpty(strfeature) && strfeature.length() > 0) {
                KakaLibLog.Logi(TAG,
                        "getPosterFeature\u89e3\u6790\u6d77\u62a5\u7279\u5f81\u7801\u6210\u529ftime=" + time + "----" + strfeature);
            } else {
                KakaLibLog.Logi(TAG, "getPosterFeature\u89e3\u6790\u6d77\u62a5\u7279\u5f81\u7801\u5931\u8d25\uff0ctime" + time);
            }
        }
        return strfeature;
    }
}
