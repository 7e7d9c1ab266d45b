/*
 * Overrides only handleDecodeResult of the network processer and sorts the logo content three
 * ways: empty, an http URL, or plain text. The URL branch reuses the inherited dialog helper and
 * request callback.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.LogoDecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.KaKaLibUtils;

/**
 * Processer of the logo flow: the content the server matched to a logo is shown, a URL in the URL
 * dialog with the server's safety check, other text in the text dialog. A frame without a match
 * keeps scanning.
 */
public class KakaLibScanProcesser extends KakaLibDecodeResultAccessMtopProcesser {

    public KakaLibScanProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
    }

    @Override
    public <T> boolean handleDecodeResult(T result, KakaLibImageWrapper wrapper) {
        // Any other result type, null included, gives null content and so counts as no match.
        String content = result instanceof LogoDecodeResult ? ((LogoDecodeResult) result).getContent() : null;
        if (TextUtils.isEmpty(content)) {
            getScanController().restartPreviewModeAndRequestOneFrame();
        } else if (KaKaLibUtils.isHttpUrl(content)) {
            // The safety check is started with the inherited qrHttpRequestCallBack, and its return
            // value goes to the dialog together with the URL.
            barCodeProductDialogHelper.showQRUrlDialog(getFragmentActivity(),
                    KaKaLibApiProcesser.asyncCheckUrlIsSafe(getFragmentActivity(), content, qrHttpRequestCallBack), content);
        } else {
            // The text dialog takes a DecodeResult, so the content is wrapped in a fresh one whose
            // type and box stay 0.
            DecodeResult text = new DecodeResult();
            text.strCode = content;
            barCodeProductDialogHelper.showQRText(getFragmentActivity(), text);
        }
        // Returns false on every branch, even the one that already asked for a new frame.
        return false;
    }
}
