package com.cyrarex.kakalib.business.decodeflow;

import android.graphics.Rect;
import android.graphics.YuvImage;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;

public class KakaLibQRAndBarCodeDecodeFlow extends KakaLibAbsDecodeFlow {

	public KakaLibQRAndBarCodeDecodeFlow(String flowName) {
		super(flowName);
	}
	
	public KakaLibQRAndBarCodeDecodeFlow() {
		super();
	}

	public KakaLibQRAndBarCodeDecodeFlow(String flowName,
			KakaLibScanController scanController) {
		super(flowName, scanController);
	}

	@Override
	public DecodeResult decode(KakaLibImageWrapper imageWrapper) {
		// A null wrapper gives null. Otherwise the cached YUV image from raw bytes is decoded
		// inside the default square crop.
		DecodeResult decodeResult = null;
		if (imageWrapper != null) {
			YuvImage yuv = imageWrapper.getYuvImageFromByteDatas();
			Rect rect = getDefaultRectForPicture(yuv.getWidth(), yuv.getHeight());
			// 639: code type mask passed to the native decoder
			decodeResult = KakaDecode.yuvcodeDecode(yuv, rect, 639);
			return decodeResult;
		}
		return null;
	}
}
