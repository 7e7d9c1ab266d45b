/*
 * Turns a camera frame or a picture into ZXing luminance data and runs one MultiFormatReader pass
 * over it. Both public entry points feed the private decode, which maps the CodeType bit mask onto
 * ZXing formats, sets the hints and turns ZXing's result points into a box. The YUV path passes
 * its crop corner so the box is in whole-frame pixels. The picture path decodes the whole bitmap
 * for QR codes only.
 */
package com.cyrarex.kaka.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.cyrarex.kakalib.util.decode.CodeType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes bar codes and QR codes with ZXing. Every method returns null when nothing is found.
 */
public final class KakaDecode {

    /**
     * Parallel to FORMATS: the bit at index i enables the ZXing format at the same index, so the
     * two arrays must change together.
     */
    private static final int[] FORMAT_BITS = { CodeType.EAN13, CodeType.EAN8, CodeType.UPCA, CodeType.UPCE,
            CodeType.CODE39, CodeType.CODE128, CodeType.ITF, CodeType.QRCODE };

    private static final BarcodeFormat[] FORMATS = { BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE };

    private KakaDecode() {
    }

    /**
     * Decodes the part of an NV21 frame inside rect, trying only the formats whose CodeType bits
     * are set in mask (CodeType.ALLCODE, 639, is all of them). The box is in frame pixels.
     */
    public static DecodeResult yuvcodeDecode(YuvImage yuv, Rect rect, int mask) {
        if (yuv == null || rect == null) {
            return null;
        }
        // Only the luminance plane is read, limited to rect; ZXing requires the rectangle to fit
        // inside the frame and throws IllegalArgumentException otherwise.
        LuminanceSource source = new PlanarYUVLuminanceSource(yuv.getYuvData(), yuv.getWidth(), yuv.getHeight(),
                rect.left, rect.top, rect.width(), rect.height(), false);
        // The crop corner is passed so that the result points, which are relative to the crop, can
        // be moved back into frame coordinates.
        return decode(source, mask, rect.left, rect.top);
    }

    public static DecodeResult codeDecodePictureWithQr(String path) {
        return codeDecodePictureWithQr(BitmapFactory.decodeFile(path));
    }

    public static DecodeResult codeDecodePictureWithQr(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels), CodeType.QRCODE, 0, 0);
    }

    private static DecodeResult decode(LuminanceSource source, int mask, int left, int top) {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // Every entry whose bit overlaps the mask is kept; bits of mask that match no entry are
        // ignored.
        for (int i = 0; i < FORMAT_BITS.length; i++) {
            if ((mask & FORMAT_BITS[i]) != 0) {
                formats.add(FORMATS[i]);
            }
        }
        // When no format is selected, no decode is tried at all.
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        Result result;
        try {
            // A new reader per call means nothing is shared between threads; any ReaderException,
            // such as not found, checksum or format failure, ends in null.
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
        DecodeResult decodeResult = new DecodeResult();
        // Every format but QR_CODE, express numbers included, is reported as CodeType.BAR.
        decodeResult.type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? CodeType.QR : CodeType.BAR;
        decodeResult.strCode = result.getText();
        ResultPoint[] points = result.getResultPoints();
        if (points != null && points.length > 0) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -1, maxY = -1;
            for (ResultPoint point : points) {
                minX = Math.min(minX, point.getX());
                minY = Math.min(minY, point.getY());
                maxX = Math.max(maxX, point.getX());
                maxY = Math.max(maxY, point.getY());
            }
            // Example: points (10,20), (110,20) and (10,120) in a crop at left 50, top 30 give x
            // 60, y 50, width 100, height 100; two points on one row give height 0.
            decodeResult.x = left + (int) minX;
            decodeResult.y = top + (int) minY;
            decodeResult.width = (int) (maxX - minX);
            decodeResult.height = (int) (maxY - minY);
        }
        return decodeResult;
    }
}
