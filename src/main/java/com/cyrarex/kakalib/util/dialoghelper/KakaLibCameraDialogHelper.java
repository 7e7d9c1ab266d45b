/*
 * Shows and removes the scanner's camera dialogs. The static methods take a FragmentManager and
 * act at once, so they must run on the UI thread. dismissOpenCameraDialog posts the same work
 * there from any thread. Because every dialog here shares one tag, finding a fragment by that tag
 * may return an error or help dialog, so removal checks the type before dismissing.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.KaDialogFragment;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;
import com.cyrarex.kakalib.views.KakaLibScanHelpDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;

/**
 * The scanner's own dialogs: opening the camera, the camera error and the scan help. They share one
 * tag, so the error or the help replaces the opening-camera dialog.
 */
public class KakaLibCameraDialogHelper extends KakaLibBaseDialogHelper {

    /**
     * Used both to show and to find these dialogs; every check in this class depends on all of
     * them using it.
     */
    private static final String DIALOG_ID_CAMERA = "DIALOG_ID_CAMERA";

    public KakaLibCameraDialogHelper(KakaLibScanController scanController) {
        super(scanController);
    }

    /**
     * Shows the opening-camera dialog unless a camera dialog is already there.
     */
    public static void showOpenCameraDialog(FragmentManager fragmentManager) {
        // The lookup stops a second loading dialog from stacking when the camera is opened again;
        // it also means none is shown while an error or help dialog holds the tag.
        if (fragmentManager != null && fragmentManager.findFragmentByTag(DIALOG_ID_CAMERA) == null) {
            KakaLibLoadingDialogFragment.newInstance().show(fragmentManager, DIALOG_ID_CAMERA);
        }
    }

    /**
     * Removes the opening-camera dialog at once.
     */
    public static void dismissOpenCameraDialogWithOutAnim(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Fragment dialog = fragmentManager.findFragmentByTag(DIALOG_ID_CAMERA);
        // Only a loading dialog is removed here; an error or help dialog under the same tag stays
        // up.
        if (dialog instanceof KakaLibLoadingDialogFragment) {
            ((KaDialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Removes the opening-camera dialog on the UI thread; callable from the camera's worker thread.
     */
    public void dismissOpenCameraDialog(final FragmentActivity activity) {
        if (activity != null) {
            // Fragment transactions must run on the UI thread, hence the post to it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissOpenCameraDialogWithOutAnim(activity.getSupportFragmentManager());
                }
            });
        }
    }

    public void showOpenCameraErrorDialog(FragmentActivity activity) {
        if (activity != null) {
            // The message is the string resource kakalib_open_camera_error, found by name.
            showDialogFragment(activity, KakaLibTextDialogFragment.newInstance(activity.getString(
                    KakaLibResourceUtil.getStringIdByName(activity, "kakalib_open_camera_error"))), DIALOG_ID_CAMERA);
        }
    }

    public void showScanHelpDialog(FragmentActivity activity) {
        showDialogFragment(activity, KakaLibScanHelpDialogFragment.newInstance(), DIALOG_ID_CAMERA);
    }
}
