/*
 * Reuses the success handling of KakaLibDecodeResultDefaultProcesser and overrides only the
 * failure path. Because that parent supplies no dialog helper to this class, it builds one of its
 * own from the scan controller.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper;

/**
 * Shows the QR code read from an album picture as raw text; a picture without one shows the no-QR
 * dialog, whose confirmation resumes scanning.
 */
public class KakaLibDecodeResultQrFromAlbumRawProcesser extends KakaLibDecodeResultDefaultProcesser {
    /**
     * Built once in the constructor and reused for every picture that fails to decode.
     */
    private KakaLibBarCodeDialogHelper noQRCodeDialogHelper;

    public KakaLibDecodeResultQrFromAlbumRawProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
        noQRCodeDialogHelper = new KakaLibBarCodeDialogHelper(scanController);
    }

    /**
     * Terminal: the dialog resumes scanning, so no new camera frame is asked for here.
     */
    @Override
    public boolean decodeFailed(Throwable throwable) {
        noQRCodeDialogHelper.showNoQRCodeFoundDialog(getFragmentActivity());
        return true;
    }
}
