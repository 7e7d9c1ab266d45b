/*
 * Plain holder that KakaDecode.decode fills; the four box fields stay 0 when ZXing reports no
 * result points.
 */
package com.cyrarex.kaka.decode;

/**
 * One decoded code: its kind (CodeType.BAR, QR or Express), its text, and the box it was found in,
 * in pixels of the decoded frame or picture.
 */
public class DecodeResult {
    public int type;

    public String strCode;

    public int x;

    public int y;

    public int width;

    public int height;
}
