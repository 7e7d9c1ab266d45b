/*
 * Checks the scanner screen's own controls on Robolectric's camera shadow: the opening dialog and
 * preview, the tip text, the torch, seekbar and pinch zoom, the help dialog and the switch between
 * cameras. setUp only starts the server. Each test that needs a working camera offers one first,
 * and the camera-failure test leaves it out. Most steps wait with DeviceHost.runUntil, because the
 * camera and the views change only after the actions that cause them.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

@RunWith(KakaLibTestRunner.class)
public class ScannerScreenTest {

    @Before
    public void setUp() {
        DeviceHost.startServer();
    }

    @Test
    public void scannerShowsOpeningDialogThenPreviewScanBoxTipAndZoomBarThatHides() {
        DeviceHost.offerBackCamera();
        final CaptureBarcodeActivity activity = Robolectric.buildActivity(CaptureBarcodeActivity.class).setup().get();
        // While the camera opens, a loading dialog fragment is shown under DIALOG_ID_CAMERA. It
        // has been removed by the time the preview runs.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_ID_CAMERA") instanceof KakaLibLoadingDialogFragment);
        assertNotNull(DeviceHost.shownDialog());

        assertTrue(DeviceHost.runUntil(() -> activity.findViewById(R.id.barCodeScanView) != null));
        // The preview starts only after the surface exists, so the test creates the surface once
        // the scan view is in place.
        DeviceHost.createSurface(activity);
        assertTrue(DeviceHost.runUntil(() -> activity.findViewById(R.id.barCodeScanView).getVisibility() == View.VISIBLE));

        CaptureCodeFragment scanner = (CaptureCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("scanFragment");
        ShadowCamera camera = shadowOf(scanner.getCameraManager().getCamera());
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_ID_CAMERA"));
        assertEquals(activity.getString(R.string.kakalib_bar_qr_code), ((TextView) activity.findViewById(R.id.textViewTopTip)).getText().toString());

        final View zoomBar = activity.findViewById(R.id.seekbarComponent);
        assertEquals(View.VISIBLE, zoomBar.getVisibility());
        // The zoom bar shows first and then hides by itself, becoming INVISIBLE rather than GONE.
        assertTrue(DeviceHost.runUntil(() -> zoomBar.getVisibility() == View.INVISIBLE));
    }

    @Test
    public void tipTextComesFromTheHostsExtra() {
        DeviceHost.offerBackCamera();
        // The ExtraTipMsg extra of the host's intent replaces the default tip text.
        CaptureCodeFragment scanner = DeviceHost.startScanner(new Intent().putExtra("ExtraTipMsg", "扫描商品条码"));
        assertEquals("扫描商品条码", ((TextView) scanner.getActivity().findViewById(R.id.textViewTopTip)).getText().toString());
    }

    @Test
    public void cameraThatFailsToOpenShowsTheErrorDialog() {
        // No camera is offered here, so opening fails. The error dialog shows and the camera
        // manager reports that it is not open.
        final CaptureBarcodeActivity activity = Robolectric.buildActivity(CaptureBarcodeActivity.class).setup().get();
        assertTrue(DeviceHost.runUntil(() -> activity.findViewById(R.id.barCodeScanView) != null));
        DeviceHost.createSurface(activity);
        final String error = activity.getString(R.string.kakalib_open_camera_error);
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.describe(activity).contains("dialog: [" + error + "]")));
        assertFalse(scannerOf(activity).getCameraManager().isOpen());
    }

    @Test
    public void torchButtonTogglesTheFlashAndItsPicture() {
        DeviceHost.offerBackCamera();
        final CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        final ImageButton torch = (ImageButton) scanner.getActivity().findViewById(R.id.imageButtonScanTorch);
        assertEquals(View.VISIBLE, torch.getVisibility());
        assertEquals(R.drawable.kakalib_scan_flashlight_normal, shadowOf(torch.getDrawable()).getCreatedFromResId());

        torch.performClick();
        // A click has finished when the tag holds the new state and the button is enabled again.
        // The flash mode and the picture follow that state.
        assertTrue(DeviceHost.runUntil(() -> Boolean.TRUE.equals(torch.getTag()) && torch.isEnabled()));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, scanner.getCameraManager().getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.kakalib_scan_flashlight_effect, shadowOf(torch.getDrawable()).getCreatedFromResId());

        torch.performClick();
        assertTrue(DeviceHost.runUntil(() -> Boolean.FALSE.equals(torch.getTag()) && torch.isEnabled()));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, scanner.getCameraManager().getCamera().getParameters().getFlashMode());
    }

    @Test
    public void seekbarPinchAndDragChangeTheCameraZoom() {
        DeviceHost.offerBackCamera();
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        Camera camera = scanner.getCameraManager().getCamera();
        SeekBar seekBar = (SeekBar) scanner.getActivity().findViewById(R.id.kakalib_seekbar);
        // 30 camera steps on a bar of 7: 4 a step, starting at 7 * 2 / 5 = 2.
        assertEquals(7, seekBar.getMax());
        assertEquals(2, seekBar.getProgress());

        // Setting the bar moves the zoom. The top step 7 gives the camera's maximum of 30 rather
        // than 7 times 4 = 28, and step 3 gives 3 times 4 = 12.
        seekBar.setProgress(7);
        assertEquals(30, camera.getParameters().getZoom());
        seekBar.setProgress(3);
        assertEquals(12, camera.getParameters().getZoom());

        SurfaceView preview = DeviceHost.find(scanner.getView(), SurfaceView.class);
        // A pinch is measured in units of a seventh of the screen width. The fingers start one
        // unit apart and end three units plus a pixel apart, so the spread grows by a little over
        // two units. The bar therefore moves from 3 to 5, which gives a zoom of 5 times 4 = 20.
        int unit = scanner.getResources().getDisplayMetrics().widthPixels / 7;
        touch(preview, MotionEvent.ACTION_DOWN, 100, 400);
        touch(preview, MotionEvent.ACTION_POINTER_DOWN, 100, 400, 100 + unit, 400);
        touch(preview, MotionEvent.ACTION_MOVE, 100, 400, 100 + 3 * unit + 1, 400);
        assertEquals(5, seekBar.getProgress());
        assertEquals(20, camera.getParameters().getZoom());
        touch(preview, MotionEvent.ACTION_POINTER_UP, 100, 400, 100 + 3 * unit + 1, 400);
        touch(preview, MotionEvent.ACTION_UP, 100, 400);

        // A single finger dragged 600 pixels down lowers the bar to its bottom, 0, and the zoom
        // drops to 0 with it.
        touch(preview, MotionEvent.ACTION_DOWN, 100, 400);
        touch(preview, MotionEvent.ACTION_MOVE, 100, 1000);
        assertEquals(0, seekBar.getProgress());
        assertEquals(0, camera.getParameters().getZoom());
    }

    @Test
    public void helpButtonShowsTheHelpDialog() {
        DeviceHost.offerBackCamera();
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        scanner.getActivity().findViewById(R.id.imageButtonInfo).performClick();
        final String help = scanner.getString(R.string.kakalib_scan_help);
        final CaptureBarcodeActivity activity = (CaptureBarcodeActivity) scanner.getActivity();
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.describe(activity).contains("dialog: [" + help + "]")));
    }

    @Test
    public void changeCameraFacingClosesOneCameraAndOpensTheOther() {
        DeviceHost.offerBackCamera();
        // A second camera, id 1 facing front, gives changeCameraFacing a camera to switch to.
        DeviceHost.offerCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        // The boxed Booleans stay null until each callback has run, so a callback that hasn't been
        // called yet can be told apart from one that reported false.
        final Boolean[] results = new Boolean[2];
        scanner.setChangeCameraFacingCallback(new CaptureCodeFragment.ChangeCameraFacingCallback() {
            public void closeOldCameraFinish(boolean success) {
                results[0] = success;
            }

            public void startNewCameraFinish(boolean success) {
                results[1] = success;
            }
        });
        Camera back = scanner.getCameraManager().getCamera();

        scanner.changeCameraFacing(true);

        // Waiting on the new camera's callback is enough, because the old camera's result is
        // already set once the new one reports.
        assertTrue(DeviceHost.runUntil(() -> results[1] != null));
        assertEquals(Boolean.TRUE, results[0]);
        assertEquals(Boolean.TRUE, results[1]);
        // The back camera object is released, not just stopped, and the last camera opened is id
        // 1.
        assertTrue(shadowOf(back).isReleased());
        assertTrue(scanner.isUseFrontCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    static CaptureCodeFragment scannerOf(CaptureBarcodeActivity activity) {
        return (CaptureCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("scanFragment");
    }

    /** One touch event with pointers at (x, y) pairs. */
    private static void touch(View view, int action, float... xy) {
        // Builds one MotionEvent with a pointer for each (x, y) pair, giving the pointers ids 0, 1
        // and so on in order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // For pointer down and pointer up, the action also carries pointer index 1, so the event
        // refers to the second finger, as in a pinch.
        int fullAction = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP
                ? action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same. Meta state, button state, device, edge flags,
        // source and flags are 0, and both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, fullAction, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
