package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.LogoDecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.decode.CodeType;

/**
 * Processer of the logo flow: the content the server matched to a logo is handled like the text of
 * a QR code, so a URL shows the URL dialog (or opens when white-listed) and other text shows the
 * text dialog. A frame without a match keeps scanning.
 */
public class KakaLibScanProcesser extends KakaLibDecodeResultAccessMtopProcesser {

    public KakaLibScanProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
    }

    @Override
    public <T> boolean handleDecodeResult(T result, KakaLibImageWrapper wrapper) {
        if (result instanceof LogoDecodeResult && !TextUtils.isEmpty(((LogoDecodeResult) result).getContent())) {
            DecodeResult decodeResult = new DecodeResult();
            decodeResult.type = CodeType.QR;
            decodeResult.strCode = ((LogoDecodeResult) result).getContent();
            handleQRCodeDecodeResult(decodeResult);
        } else {
            getScanController().restartPreviewModeAndRequestOneFrame();
        }
        return false;
    }
}
