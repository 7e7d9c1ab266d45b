/*
 * Decodes a picture picked outside the camera preview. It passes the picture's file path or Bitmap
 * straight to the QR picture decoder instead of using its parent's raw-frame path.
 */
package com.cyrarex.kakalib.business.decodeflow;

import android.text.TextUtils;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.KakaLibLog;

public class KakaLibQRCodeFromAlbumDecodeFlow extends
		KakaLibQRAndBarCodeDecodeFlow {

	public KakaLibQRCodeFromAlbumDecodeFlow() {
		super();
	}

	public KakaLibQRCodeFromAlbumDecodeFlow(String flowName,
			KakaLibScanController scanController) {
		super(flowName, scanController);
	}

	public KakaLibQRCodeFromAlbumDecodeFlow(String flowName) {
		super(flowName);
	}

	@Override
	public DecodeResult decode(KakaLibImageWrapper imageWrapper) {
		// A non-empty path wins over a bitmap when both are set.
		if (!TextUtils.isEmpty(imageWrapper.getImagePath())) {
			return KakaDecode
					.codeDecodePictureWithQr(imageWrapper.getImagePath());
		} else if (imageWrapper.getBitmapData() != null) {
			return KakaDecode
					.codeDecodePictureWithQr(imageWrapper.getBitmapData());
		}
		// With neither source present, it logs and returns null rather than falling back to the
		// raw bytes.
		KakaLibLog.Loge(TAG, "相册取图界面模式，传入的 图片路径或者bitmap均为空");
		return null;
	}
}
