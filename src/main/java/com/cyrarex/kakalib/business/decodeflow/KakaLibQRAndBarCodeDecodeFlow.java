/*
 * Decodes a raw preview frame for all code types at once, using the base class's square crop.
 */
package com.cyrarex.kakalib.business.decodeflow;

import android.graphics.Rect;
import android.graphics.YuvImage;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.decode.CodeType;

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
		if (imageWrapper != null) {
			YuvImage yuv = imageWrapper.getYuvImageFromByteDatas();
			Rect rect = getDefaultRectForPicture(yuv.getWidth(), yuv.getHeight());
			// For a 1280x720 frame the crop is Rect(280, 0, 1000, 720). A null wrapper skips
			// decoding and yields null.
			return KakaDecode.yuvcodeDecode(yuv, rect, CodeType.ALLCODE);
		}
		return null;
	}
}
