/*
 * Hosts the barcode scan screen. onCreate keeps the screen on, inflates the capture layout, shows
 * the open-camera dialog and posts a delayed message whose handler builds the scan fragment. That
 * handler gives a KakaLibScanController a preview flow that decodes QR and barcodes into the
 * product result processor, plus an album flow for QR images. It then adds the fragment under the
 * tag "scanFragment". onRestart repeats the dialog-and-post steps when that tag is absent, and
 * onStop drops pending messages so no fragment is added once the activity has stopped.
 */
package com.cyrarex.kakalib;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.decodeflow.KakaLibQRCodeFromAlbumDecodeFlow;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultProcesserBuilder;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibCameraDialogHelper;

public class CaptureBarcodeActivity extends BaseFragmentActivity {

    private static final String TAG = "CaptureBarcodeActivity";

    private static final int WHAT_SHOW_OPEN_CAMERA = 1;

    private static final int WHAT_SHOW_START_SCAN_PAGE = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the fragment transaction below runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_SHOW_START_SCAN_PAGE:
                CaptureCodeFragment captureCodeFragment = new CaptureCodeFragment();
                KakaLibScanController kakaLibScanController = new KakaLibScanController(captureCodeFragment,
                        CaptureBarcodeActivity.this);
                KakaLibAbsDecodeResultProcesser taobaoProductProcesser = KakaLibDecodeResultProcesserBuilder
                        .builderTaobaoProductProcesser(kakaLibScanController, CaptureBarcodeActivity.this);
                KakaLibAbsDecodeFlow decodeFlow = KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(
                        kakaLibScanController, taobaoProductProcesser);
                // The same decode flow is both registered as the result processer and set as the
                // current preview flow, so preview frames and their results go through one object.
                kakaLibScanController.registerDecodeResultProcesser(decodeFlow);
                kakaLibScanController.setCurrentPreviewDecodeFlow(decodeFlow);

                // The album flow has its own raw QR processer and is kept apart from the preview
                // flow.
                KakaLibQRCodeFromAlbumDecodeFlow albumDecodeFlow = KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(
                        kakaLibScanController, KakaLibDecodeResultProcesserBuilder.builderQrFromAlbumRawProcesser(
                                kakaLibScanController, CaptureBarcodeActivity.this));
                kakaLibScanController.setmAlbumDecodeFlow(albumDecodeFlow);

                // The controller is attached before the fragment is added, so it is already set
                // when the fragment's lifecycle starts.
                captureCodeFragment.setScanController(kakaLibScanController);
                // The container id is looked up by name, with R.id.container as the fallback. The
                // "scanFragment" tag is what onRestart searches for.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(KakaLibResourceUtil.getIdByName(CaptureBarcodeActivity.this, "container", R.id.container),
                                captureCodeFragment, "scanFragment").commit();
                break;
            // Any other message, including WHAT_SHOW_OPEN_CAMERA, is ignored here.
            default:
                break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KakaLibLog.Logd("time", "@_@火眼MainActivity create " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);

        // ECLAIR_MR1 is API level 7. On those devices the activity shows a toast and finishes
        // before any layout or handler message is set up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            Toast.makeText(getApplicationContext(), "对不起！您的手机系统版本过低，扫描功能不可用！", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            Window window = getWindow();
            // The screen stays on while this window is visible, so the camera preview is not cut
            // off by the display timeout.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_activity_capture",
                    R.layout.kakalib_activity_capture));

            KakaLibLog.Logd("time", "@_@火眼MainActivity start showDialog " + System.currentTimeMillis());
            KakaLibCameraDialogHelper.showOpenCameraDialog(getSupportFragmentManager());
            // The scan fragment is built 100 ms after the dialog is shown. If the activity stops
            // within that time, onStop cancels the message and onRestart posts it again.
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW_START_SCAN_PAGE, 100);
            KakaLibLog.Logd("time", "@_@火眼MainActivity create end " + System.currentTimeMillis());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KakaLibLog.Logi(TAG, "@_@ Activity onReStart");
        // The fragment is missing when the delayed message was cancelled before it ran. In that
        // case the dialog-and-post steps are redone; an existing fragment is kept as it is.
        Fragment scanFragment = getSupportFragmentManager().findFragmentByTag("scanFragment");
        if (null == scanFragment) {
            KakaLibCameraDialogHelper.showOpenCameraDialog(getSupportFragmentManager());
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW_START_SCAN_PAGE, 100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        KakaLibLog.Logi(TAG, "@_@ Activity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        KakaLibLog.Logi(TAG, "@_@ Activity Resume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        KakaLibLog.Logi(TAG, "@_@Activity onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps the handler from committing a fragment transaction while the
        // activity is stopped.
        mHandler.removeMessages(WHAT_SHOW_OPEN_CAMERA);
        mHandler.removeMessages(WHAT_SHOW_START_SCAN_PAGE);
        KakaLibLog.Logi(TAG, "@_@onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KakaLibLog.Logi(TAG, "@_@onDestroy");
    }

    /**
     * Because super is not called, no view or fragment state is written to outState. A recreated
     * activity therefore has no old scan fragment, and onCreate builds a new one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    /**
     * This returns true without adding any items, so the options menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
