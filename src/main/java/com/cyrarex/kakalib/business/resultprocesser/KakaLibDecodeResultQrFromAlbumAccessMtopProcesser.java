/*
 * Reuses all success handling of KakaLibDecodeResultAccessMtopProcesser and changes only what
 * happens when the album picture yields no code, which ends the attempt with a dialog and returns
 * true.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.KakaLibScanController;

/**
 * Handles the QR code read from an album picture through the network processer; a picture
 * without one shows the no-QR dialog, whose confirmation resumes scanning.
 */
public class KakaLibDecodeResultQrFromAlbumAccessMtopProcesser extends KakaLibDecodeResultAccessMtopProcesser {

    public KakaLibDecodeResultQrFromAlbumAccessMtopProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
    }

    /**
     * Terminal: the dialog resumes scanning, so no new camera frame is asked for here.
     */
    @Override
    public boolean decodeFailed(Throwable throwable) {
        // barCodeProductDialogHelper is inherited from the parent processer, so no helper of its
        // own is built here.
        barCodeProductDialogHelper.showNoQRCodeFoundDialog(getFragmentActivity());
        return true;
    }
}
