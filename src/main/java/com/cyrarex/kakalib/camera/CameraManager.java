/*
 * Wraps the android.hardware.Camera API around a single nullable camera field. openDriver must run
 * first: it picks a camera by facing, attaches the preview surface, sets rotation and focus, and
 * only then stores the camera. The preview, frame, zoom, torch and picture calls act on that
 * camera and do nothing while it is closed, except startPreviewRetry, which throws. closeDriver
 * releases it and resets the field so the manager can be opened again.
 */
package com.cyrarex.kakalib.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KakaLibLog;

import java.io.IOException;
import java.util.List;

/**
 * Opens one camera, runs its preview on a surface and hands single preview frames to a callback.
 * The methods are synchronized because the scan fragment calls them from worker threads too.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";

    /** Pause before the second try of a preview start that failed. */
    private static final int PREVIEW_RETRY_DELAY = 300;

    /**
     * Used only for the autofocus feature check in openDriver.
     */
    private final Context context;

    private Camera camera;

    /**
     * Reflects the camera actually opened, which can differ from the requested facing.
     */
    private boolean useFrontCamera;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera facing the asked way (the first camera when none faces that way) and shows
     * its preview on the holder, turned by KaKaLibConfig.getCameraDisplayOrientation().
     */
    public synchronized void openDriver(SurfaceHolder holder, boolean front) throws IOException {
        // A second open while a camera is held returns at once, so the holder and facing of the
        // new call are ignored; close first to switch cameras.
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count < 1) {
            throw new IOException("no camera on this device");
        }
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Stays 0 when no camera faces the wanted way, so the first camera is used, for example
        // when the front camera is asked for on a device that only has a back camera.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                cameraId = i;
                break;
            }
        }
        // Read again because after an unmatched loop info holds the last camera's data, not camera
        // 0's.
        Camera.getCameraInfo(cameraId, info);
        Camera theCamera = Camera.open(cameraId);
        if (theCamera == null) {
            throw new IOException("camera " + cameraId + " did not open");
        }
        // Any failure during setup releases the camera before rethrowing, so the device is not
        // left held and the field stays null.
        try {
            theCamera.setPreviewDisplay(holder);
            theCamera.setDisplayOrientation(KaKaLibConfig.getCameraDisplayOrientation());
            Camera.Parameters parameters = theCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when the device has autofocus and lists the
            // mode; otherwise the camera keeps its default mode.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
                    && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                theCamera.setParameters(parameters);
            }
        } catch (IOException e) {
            theCamera.release();
            throw e;
        } catch (RuntimeException e) {
            theCamera.release();
            throw e;
        }
        // Assigned only after setup succeeds, so isOpen stays false on any failure above.
        camera = theCamera;
        useFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        KakaLibLog.Logd(TAG, "openDriver camera " + cameraId + " front=" + useFrontCamera);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            // Clearing the field lets openDriver open again.
            camera = null;
        }
    }

    /**
     * Starts the preview, trying a second time after a short pause when the first start fails.
     */
    public synchronized void startPreviewRetry() throws Exception {
        if (camera == null) {
            throw new IllegalStateException("camera is not open");
        }
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            KakaLibLog.Loge(TAG, "startPreview failed, retrying: " + e.getLocalizedMessage());
            // The pause runs while this object's lock is held, so every other call on the manager
            // waits for it.
            Thread.sleep(PREVIEW_RETRY_DELAY);
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void updatePreviewDisplayHolder(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    /**
     * Hands the next preview frame, and only that one, to the callback.
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            // Each request delivers at most one frame; to keep receiving frames, ask again after
            // each callback.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized Point getCameraPreviewSize() {
        if (camera == null) {
            return null;
        }
        // Reports the size the camera currently uses.
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Point(size.width, size.height);
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * Sets the camera zoom, kept within 0 and the camera's maximum.
     */
    public synchronized void changeZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        // Clamping example: with a maximum of 30, zoom 45 gives 30 and zoom -3 gives 0.
        parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
        camera.setParameters(parameters);
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Devices without a flash return null or lack the mode, and then the call does nothing.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public synchronized boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public synchronized void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, raw, jpeg);
        }
    }
}
