/*
 * Subclass of KakaLibAbsDecodeFlow that decodes with the CodeType.FASTMAIL mask through
 * decodeInDefaultRect, then relabels any result so later steps can tell an express number from an
 * ordinary bar code.
 */
package com.cyrarex.kakalib.business.decodeflow;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.decode.CodeType;

/**
 * Decodes only express numbers (CODE39 and CODE128 bar codes) in the default square crop of the
 * preview frame; its results are of type CodeType.Express.
 */
public class KakaLibDecodeExpressOnlyFlow extends KakaLibAbsDecodeFlow {

	public KakaLibDecodeExpressOnlyFlow(String flowName, KakaLibScanController scanController) {
		super(flowName, scanController);
	}

	@Override
	public DecodeResult decode(KakaLibImageWrapper imageWrapper) {
		DecodeResult decodeResult = decodeInDefaultRect(imageWrapper, CodeType.FASTMAIL);
		if (decodeResult != null) {
			// The null check is needed because a frame without a code gives null; otherwise the
			// type is overwritten whatever decodeInDefaultRect set.
			decodeResult.type = CodeType.Express;
		}
		return decodeResult;
	}
}
