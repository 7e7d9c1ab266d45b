/*
 * Shows any decoded DecodeResult as plain QR text through KakaLibBarCodeDialogHelper, with no
 * network lookup. Every decode result and every failure is reported as non-terminal by returning
 * false. Anything that is not a DecodeResult, null included, makes the controller restart the
 * preview and request one frame.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper;

public class KakaLibDecodeResultDefaultProcesser extends KakaLibAbsDecodeResultProcesser {
    private KakaLibBarCodeDialogHelper barCodeDialogHelper;

    public KakaLibDecodeResultDefaultProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
        barCodeDialogHelper = new KakaLibBarCodeDialogHelper(scanController);
    }

    @Override
    public <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper wrapper) {
        if (barCodeDialogHelper != null) {
            if (!(decodeResult instanceof DecodeResult)) {
                getScanController().restartPreviewModeAndRequestOneFrame();
                return false;
            }

            barCodeDialogHelper.showQRText(getFragmentActivity(), (DecodeResult)decodeResult);

        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser
     * #decodeFailed(java.lang.Throwable)
     */
    @Override
    public boolean decodeFailed(Throwable throwable) {
        // Failures are ignored, and returning false marks them as not terminal.
        return false;
    }

}
