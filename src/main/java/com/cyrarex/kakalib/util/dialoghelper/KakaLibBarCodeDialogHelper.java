/*
 * Shows the two dialogs of a plain barcode scan: a message that no code was found, and the decoded
 * text of a result. Both go through the base class under the one tag DIALOG_ID_BARCODE, so showing
 * either removes any dialog already shown under that tag and pauses camera frames until the dialog
 * is closed.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;

public class KakaLibBarCodeDialogHelper extends KakaLibBaseDialogHelper {

    /**
     * Shared tag for both dialogs; the base class removes the fragment holding this tag before
     * showing a new one.
     */
    private static final String DIALOG_ID_BARCODE = "DIALOG_ID_BARCODE";

    public KakaLibBarCodeDialogHelper(KakaLibScanController scanController) {
        super(scanController);
    }

    public void showNoQRCodeFoundDialog(final FragmentActivity context){

        // The message text is looked up by resource name through KakaLibResourceUtil, with the
        // numeric id passed along with the name.
        KakaLibTextDialogFragment kakaLibTextDialogFragment = KakaLibTextDialogFragment.newInstance(context.getString(KakaLibResourceUtil.getStringIdByName(context, "kakalib_no_qr_obtain", 2131165212)));
        kakaLibTextDialogFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the dialog restarts the preview and requests one frame so scanning
                // resumes; with no controller the click does nothing.
                if (getScanController() != null) {
                    getScanController().restartPreviewModeAndRequestOneFrame();
                }
            }
        });
        showDialogFragment(context, kakaLibTextDialogFragment, DIALOG_ID_BARCODE);
    }

    public void showQRText(final FragmentActivity context, DecodeResult result) {

        // Shows result.strCode as given; with no click listener, closing it relies on the base
        // class's default dismiss and cancel callbacks.
        KakaLibQrTextDialogFragment dialogFragment = KakaLibQrTextDialogFragment.newInstance(result.strCode);
        showDialogFragment(context, dialogFragment, DIALOG_ID_BARCODE);
    }

}
