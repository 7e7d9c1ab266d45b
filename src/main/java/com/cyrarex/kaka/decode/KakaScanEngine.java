/*
 * Wraps native feature extraction from the PosterScanning library. A static block loads the
 * library once, when the class initializes. Each public method passes image bytes to a native
 * routine, which writes a feature code into a fixed-size buffer and returns its length. The method
 * copies that many bytes out, Base64-encodes them, logs the elapsed time and returns the string.
 * Both methods return an empty string on null or empty input, or when the native method cannot be
 * linked, so callers test for emptiness rather than catch errors.
 */
package com.cyrarex.kaka.decode;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.cyrarex.kakalib.util.KakaLibLog;

public class KakaScanEngine {

    static {
        // A failed load is only logged, so the class still initializes; the native calls below
        // then throw UnsatisfiedLinkError, which each method catches.
        try {
            System.loadLibrary("PosterScanning");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            KakaLibLog.Logd("cm_", "failed to load static lib poster scanning");
        }
    }

    public static final String TAG = "KakaScanEngine";

    private static native int imgTest(byte[] jpgstream, int imgWidth, int imgHeight, byte[] des);

    private static native int initAr();

    private static native int destroyAr();

    private static native int GetLogoFeature(byte[] src, int width, int height, int left, int top, int rectWidth, int rectHeight,
                                             byte[] des);


    /**
     * pic点扫描结果
     */
    public static String getPosterFeature(byte[] jpgstream, int imgWidth, int imgHeight) {
        String strfeature = "";
        if (jpgstream != null && jpgstream.length >= 1) {
            long time = System.currentTimeMillis();
            byte[] buffer = new byte[9216];
            try {
                // The native call writes into buffer and returns the count of valid bytes; only
                // that prefix is copied and encoded below.
                int bufSize = imgTest(jpgstream, imgWidth, imgHeight, buffer);
                byte[] des = new byte[bufSize];
                for (int i = 0; i < bufSize; i++) {
                    des[i] = buffer[i];
                }
                buffer = null;
                strfeature = Base64.encodeToString(des, Base64.DEFAULT);
                des = null;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                KakaLibLog.Logd("cm_", "failed to load static lib poster scanning");
                return strfeature;
            }
            time = (System.currentTimeMillis() - time);
            if (!TextUtils.isEmpty(strfeature) && strfeature.length() > 0) {
                KakaLibLog.Logi(TAG,
                        "getPosterFeature解析海报特征码成功time=" + time + "----" + strfeature);
            } else {
                KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码失败，time" + time);
            }
        }
        return strfeature;

    }


    /**
     * logo扫码识别，传入左上角x，y坐标以及长宽
     */
    public static String getLogoFeature(byte[] jpgstream, int width, int height, Rect logoRect) {

        String strfeature = "";
        if (jpgstream != null && jpgstream.length >= 1) {
            long time = System.currentTimeMillis();
            byte[] buffer = new byte[9216];
            try {
                byte[] des;
                // Converts the rectangle to the native call's origin-plus-size form: a Rect with
                // left 10, top 20, right 110, bottom 70 is passed as 10, 20, 100, 50.
                int ret = GetLogoFeature(jpgstream, width, height, logoRect.left, logoRect.top, logoRect.right - logoRect.left,
                        logoRect.bottom - logoRect.top, buffer);
                // Unlike the poster path, a zero or negative return leaves the result empty.
                if (ret > 0) {
                    des = new byte[ret];
                    for (int i = 0; i < ret; i++) {
                        des[i] = buffer[i];
                    }
                    buffer = null;
                    strfeature = Base64.encodeToString(des, Base64.DEFAULT);
                }
                des = null;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                KakaLibLog.Logd("cm_", "failed to load static lib poster scanning");
                return strfeature;
            }
            time = (System.currentTimeMillis() - time);
            if (!TextUtils.isEmpty(strfeature) && strfeature.length() > 0) {
                KakaLibLog.Logi(TAG,
                        "getPosterFeature解析海报特征码成功time=" + time + "----" + strfeature);
            } else {
                KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码失败，time" + time);
            }
        }
        return strfeature;
    }
}
