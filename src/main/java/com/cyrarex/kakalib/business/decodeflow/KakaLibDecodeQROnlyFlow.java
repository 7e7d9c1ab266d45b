/*
 * Subclass of KakaLibAbsDecodeFlow that overrides only decode, passing the CodeType.QRCODE mask to
 * the base class's decodeInDefaultRect and returning its result unchanged, null included.
 */
package com.cyrarex.kakalib.business.decodeflow;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.decode.CodeType;

/**
 * Decodes only QR codes in the default square crop of the preview frame.
 */
public class KakaLibDecodeQROnlyFlow extends KakaLibAbsDecodeFlow {

	public KakaLibDecodeQROnlyFlow(String flowName, KakaLibScanController scanController) {
		super(flowName, scanController);
	}

	@Override
	public DecodeResult decode(KakaLibImageWrapper imageWrapper) {
		return decodeInDefaultRect(imageWrapper, CodeType.QRCODE);
	}
}
