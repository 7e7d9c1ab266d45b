package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.KakaLibScanController;

/**
 * Shows the QR code read from an album picture as raw text; a picture without one shows the no-QR
 * dialog, whose confirmation resumes scanning.
 */
public class KakaLibDecodeResultQrFromAlbumRawProcesser extends KakaLibDecodeResultDefaultProcesser {
    public KakaLibDecodeResultQrFromAlbumRawProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
    }

    /**
     * Terminal: the dialog resumes scanning, so no new camera frame is asked for here.
     */
    @Override
    public boolean decodeFailed(Throwable throwable) {
        barCodeDialogHelper.showNoQRCodeFoundDialog(getFragmentActivity());
        return true;
    }
}
