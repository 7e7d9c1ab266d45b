/*
 * Shows tagged dialog fragments over the scanner and keeps the camera in step with them. Each show
 * posts to the UI thread, removes any fragment already under the same tag, stops camera frames,
 * attaches a dismiss/cancel callback and shows the dialog; the default callback restarts the
 * preview when the dialog closes. The scan controller may be null, and every forwarding method
 * then does nothing.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KaDialogFragment;

public class KakaLibBaseDialogHelper {

    private static final String TAG = "KakaLibBaseDialogHelper";
    /**
     * Set once by the constructor; may be null.
     */
    private KakaLibScanController scanController;

    public KakaLibScanController getScanController() {
        return scanController;
    }

    public KakaLibBaseDialogHelper(KakaLibScanController scanController) {
        this.scanController = scanController;
    }

    public void showDialogFragment(final FragmentActivity context, final KaDialogFragment dialogFragment, final String tag) {

        // Default behaviour: dismissing restarts the preview, and cancelling also requests one
        // frame so a new scan starts.
        IKaDialogCallback dialogCallback = new IKaDialogCallback() {

            @Override
            public void onDismiss() {

                restartPreviewMode();
            }

            @Override
            public void onCancel() {

                restartPreviewModeAndRequestOneFrame();
            }
        };
        showDialogFragment(context, dialogFragment, tag, dialogCallback);
    }

    public void showDialogFragment(final FragmentActivity context, final KaDialogFragment dialogFragment, final String tag, final IKaDialogCallback dialogCallback) {

        // A null activity or fragment returns at once, with nothing shown and the camera left
        // running.
        if (context == null || dialogFragment == null) {
            return;
        }
        // Fragment work runs on the UI thread. The order matters: the old dialog under this tag is
        // removed first so two do not stack, and frames are stopped before the dialog appears.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {

                    dismissDialog(context, tag);
                    stopCameraFrame();
                    // The callback is attached before show, so it is in place before the dialog
                    // can be dismissed or cancelled.
                    dialogFragment.setKaCallback(dialogCallback);
                    dialogFragment.show(context.getSupportFragmentManager(), tag);
                }
            }
        });
    }

    /**
     * Removes prev in the given transaction and commits it; when prev is null nothing is removed
     * and the transaction is not committed.
     */
    protected static void removeDialog(FragmentTransaction ft, Fragment prev) {

        if (prev != null) {
            KakaLibLog.Logd(TAG, "#####find fragment" + prev);
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
    }

    protected void dismissDialog(FragmentActivity mContext, String dialogTag) {

        if (mContext == null || dialogTag == null) {
            return;
        }
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag(dialogTag);    //返回找到的Fragment,没找到的话返回null
        if (prev != null) {
            KakaLibLog.Logd(TAG, "#####find dialog" + dialogTag);
            ft.remove(prev);  //移除一个dialog
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit would throw.
            ft.commitAllowingStateLoss();  //提交
        }
    }

    /**
     * 重新开启扫描没有定格的预览
     */
    protected void restartPreviewMode() {

        if (scanController != null) {
            scanController.restartPreviewMode();
        }
    }

    /**
     * 重新开启扫描定格
     */
    protected void restartPreviewModeAndRequestOneFrame() {

        if (scanController != null) {
            scanController.restartPreviewModeAndRequestOneFrame();
        }
    }

    /**
     * Like the other forwarding methods here, this does nothing when there is no scan controller.
     */
    protected void requestCameraFrame() {
        if (scanController != null) {
            scanController.requestCameraFrame();
        }
    }

    protected void stopCameraFrame() {
        if (scanController != null) {
            scanController.stopCameraFrame();
        }
    }

    protected void playLockAnim(DecodeResult dr) {
        if (scanController != null) {
            scanController.playLockAnim(dr);
        }
    }

    protected void playScanSuccessSound() {
        if (scanController != null) {
            scanController.playScanSuccessSound();
        }
    }
}
