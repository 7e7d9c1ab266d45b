package com.cyrarex.kakalib.business.decodeflow;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;

/**
 * Base of all decode flows. Name, scan controller and result processor are all optional. Each
 * subclass picks its result type by overriding decode.
 */
public abstract class KakaLibAbsDecodeFlow {
	protected final static String TAG = "KakaLibDecodeFlow";
	private String flowName;
	private KakaLibScanController scanController;
	private KakaLibAbsDecodeResultProcesser decodeResultProcesser;
	
	public KakaLibAbsDecodeFlow() {
	}

	public KakaLibAbsDecodeFlow(String flowName) {
		this.flowName = flowName;
	}

	public KakaLibAbsDecodeFlow(String flowName,
			KakaLibScanController scanController) {
		this.flowName = flowName;
		this.scanController = scanController;
	}
	
	public KakaLibAbsDecodeFlow(String flowName,
			KakaLibScanController scanController,
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		this.flowName = flowName;
		this.scanController = scanController;
		this.decodeResultProcesser = decodeResultProcesser;
	}

	public KakaLibAbsDecodeResultProcesser getDecodeResultProcesser() {
		return decodeResultProcesser;
	}

	public void setDecodeResultProcesser(
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		this.decodeResultProcesser = decodeResultProcesser;
	}

	public KakaLibScanController getScanController() {
		return scanController;
	}

	public void setScanController(KakaLibScanController scanController) {
		this.scanController = scanController;
	}

	public String getFlowName() {
		// A null or empty name reads back as "flowNoName".
		if (TextUtils.isEmpty(flowName)) {
			return "flowNoName";
		}
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	/**
	 * 
	 * @param imageWrapper
	 *            input image raw data
	 * @return the decode result of this flow
	 */
	public abstract <T> T decode(KakaLibImageWrapper imageWrapper);

	/**
	 * Decodes the codes whose CodeType bits are set in mask inside the default crop of the preview
	 * frame; null for a null wrapper or when nothing is found.
	 */
	protected DecodeResult decodeInDefaultRect(KakaLibImageWrapper imageWrapper, int mask) {
		if (imageWrapper == null) {
			return null;
		}
		YuvImage yuv = imageWrapper.getYuvImageFromByteDatas();
		return KakaDecode.yuvcodeDecode(yuv, getDefaultRectForPicture(yuv.getWidth(), yuv.getHeight()), mask);
	}

	/**
	 * Square crop with side min(w, h) rounded down to a multiple of 8, shifted by half the size
	 * difference along the longer side: right with top 0 for a landscape frame, down with left 0
	 * for a portrait one. Example: 1280x720 gives x = 280 and side 720, so Rect(280, 0, 1000, 720);
	 * 720x1280 gives Rect(0, 280, 720, 1000).
	 */
	protected Rect getDefaultRectForPicture(final int previewWidth,
			final int previewHeigth) {
		int x = Math.max((previewWidth - previewHeigth) / 2, 0);
		int y = Math.max((previewHeigth - previewWidth) / 2, 0);// 横图时top为0
		int scanCropWidth = Math.min(previewWidth, previewHeigth) / 8 * 8;
		int scanCropHeight = scanCropWidth;
		return new Rect(x, y, x + scanCropWidth, y + scanCropHeight);
	}
}
