/*
 * Plain holder that pairs a feature code with the image data and locating rectangle used in a logo
 * scan.
 */
package com.cyrarex.kaka.decode;

import android.graphics.Rect;

import com.cyrarex.kakalib.business.KakaLibImageWrapper;

public class ScanFeatureResult {
    //扫码特征码
    public String feature;

    //若进行logo扫码，下面透传识别使用的yuv数据，以及定位的框坐标
    public KakaLibImageWrapper imageWrapper;

    public Rect rect;
}
