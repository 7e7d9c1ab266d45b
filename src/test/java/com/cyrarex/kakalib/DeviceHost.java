/*
 * Sets up the device and host side that the SDK's tests run against, and reads back what the
 * screen shows. startServer must run first, because it points the SDK's settings and the JVM's
 * HTTP proxy at the server. offerBackCamera or offerCamera registers a camera before an activity
 * opens it, and startScanner then builds the scanner, creates its surface with createSurface and
 * waits with runUntil. Pictures become NV21 preview frames through frameOf and reach the camera's
 * preview callback through scan and deliverFrame. describe, texts, find and shownDialog walk view
 * trees to report visible text and hold no state of their own.
 */
package com.cyrarex.kakalib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.stubs.StubServer;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host app's and the device's part around the SDK: the stand-in server and the settings
 * that point the SDK at it, the camera, the preview surface, camera frames, and reading what the
 * screen shows.
 */
public final class DeviceHost {

    /** Robolectric's default preview size. */
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    private DeviceHost() {
    }

    /**
     * Starts the stand-in server and points the SDK at it: the gateway by KaKaLibConfig, the fixed
     * portal and picture addresses by the JVM's proxy settings. Call before the SDK's first request.
     */
    public static StubServer startServer() {
        StubServer server = StubServer.start();
        // Gateway calls go straight to the server, since the host is taken from its base URL.
        KaKaLibConfig.setMTOP_HOST(server.getBaseUrl());
        // http.proxyHost and http.proxyPort are the JDK's standard proxy properties for plain http
        // addresses. They send requests for any other http host to the same local port, and they
        // stay set for the rest of the JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        KaKaLibApiProcesser.initHttpConfig(RuntimeEnvironment.getApplication(), "hostAppKey", "hostAppSecret");
        return server;
    }

    /** Offers a back camera with autofocus, a torch and 30 zoom steps. */
    public static void offerBackCamera() {
        // Camera id 0 faces back. The feature flags below report flash and autofocus to anything
        // that queries the package manager.
        offerCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
    }

    /**
     * Registers a camera with the given id and facing, then opens it once to write its parameters
     * as flat key/value strings: zoom steps 0 to 30 starting at 0, and flash modes off and torch
     * with off selected. The camera is released at the end, which leaves the id free to be opened
     * again.
     */
    public static void offerCamera(int cameraId, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(cameraId, info);
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        parameters.set("zoom", "0");
        parameters.set("flash-mode-values", "off,torch");
        parameters.set("flash-mode", "off");
        camera.setParameters(parameters);
        camera.release();
    }

    /** Creates the preview surface of the first SurfaceView on the screen, as the window system does. */
    public static void createSurface(Activity activity) {
        // Searches the whole window from the decor view, using the first SurfaceView in
        // depth-first order, so the screen must hold one. Only callbacks already registered on the
        // fake holder are told, so call this after the view has attached its callback.
        SurfaceView surfaceView = find(activity.getWindow().getDecorView(), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Starts the scanner screen as a host app would, creates its preview surface and runs until the
     * camera is open and a frame has been asked for.
     */
    public static CaptureCodeFragment startScanner(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The intent may be
        // null, as HostFlowsTest passes it.
        final CaptureBarcodeActivity activity = Robolectric.buildActivity(CaptureBarcodeActivity.class, intent).setup().get();
        // The scan view can appear after setup returns, so the surface is created only once the
        // view exists.
        runUntil(() -> activity.findViewById(R.id.barCodeScanView) != null);
        createSurface(activity);
        // runUntil gives up after ten seconds, and its result is not checked here.
        runUntil(() -> activity.findViewById(R.id.barCodeScanView).getVisibility() == View.VISIBLE);
        // This is null when no fragment carries the tag.
        return (CaptureCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("scanFragment");
    }

    /** Shows the picture to the scanner's camera, as its next preview frame. */
    public static void scan(CaptureCodeFragment scanner, BufferedImage picture) {
        // The frame goes to whatever camera the fragment's camera manager holds at this moment, at
        // the default 640×480 size.
        deliverFrame(scanner.getCameraManager().getCamera(), frameOf(picture));
    }

    /** Hands one preview frame to whoever asked the camera for one. */
    public static void deliverFrame(Camera camera, byte[] nv21) {
        // Robolectric calls the preview callback currently set on that camera, if there is one,
        // with these bytes.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * An NV21 preview frame showing the picture on white, scaled to fill the square at the frame's
     * centre, which is what the scanner decodes.
     */
    public static byte[] frameOf(BufferedImage picture) {
        return frameOf(picture, PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    /** The same for a frame of the given size, such as a portrait one. */
    public static byte[] frameOf(BufferedImage picture, int frameWidth, int frameHeight) {
        BufferedImage frame = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, frameWidth, frameHeight);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Worked example for a 400×200 picture in a 640×480 frame: side is 480 and scale is
        // min(1.2, 2.4) = 1.2, so the picture is drawn 480×240 at (80, 120). The aspect ratio is
        // kept, and the longer side fills the centred square.
        int side = Math.min(frameWidth, frameHeight);
        double scale = Math.min((double) side / picture.getWidth(), (double) side / picture.getHeight());
        int width = (int) (picture.getWidth() * scale);
        int height = (int) (picture.getHeight() * scale);
        g.drawImage(picture, (frameWidth - width) / 2, (frameHeight - height) / 2, width, height, null);
        g.dispose();
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // a 640×480 frame needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[frameWidth * frameHeight * 3 / 2];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int rgb = frame.getRGB(x, y);
                // Luma is 0.299 R + 0.587 G + 0.114 B, worked in integer thousandths: white gives
                // 255 and black gives 0. Values above 127 become negative Java bytes but keep the
                // same bits.
                nv21[y * frameWidth + x] = (byte) ((299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000);
            }
        }
        // Every chroma byte is set to 128, the neutral value, so the frame is pure grey and only
        // the luma plane carries the picture.
        java.util.Arrays.fill(nv21, frameWidth * frameHeight, nv21.length, (byte) 128);
        return nv21;
    }

    /** A black-on-white picture of an encoded code. */
    public static BufferedImage pictureOf(BitMatrix matrix) {
        // Each module becomes one pixel, black for set bits and white for clear ones. The picture
        // is therefore exactly matrix-sized, and frameOf does the scaling.
        BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        return picture;
    }

    /**
     * Runs the main looper, letting its clock and the SDK's worker threads move, until done says so;
     * false when it did not within ten seconds (or the given time).
     */
    public static boolean runUntil(BooleanSupplier done) {
        return runUntil(10000, done);
    }

    public static boolean runUntil(long millis, BooleanSupplier done) {
        // The deadline is wall-clock time, while idleFor moves the looper's own clock 50 ms per
        // round. done is checked only after an idle, so a zero or negative time returns false
        // without checking it.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to post their results to the main
                // looper before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports that the condition was not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The dialog on top, while it shows. */
    public static Dialog shownDialog() {
        // Only the most recently created dialog is looked at. Once it is dismissed, this returns
        // null even if an older dialog still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What a user sees: the activity's texts, the dialog on top with its texts, and the last toast. */
    public static String describe(Activity activity) {
        // The output reads like "CaptureBarcodeActivity: [a] [b]", followed by a new line with
        // "dialog: [c]" and one with "toast: d". Tests match it by substring.
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        texts(activity.getWindow().getDecorView(), screen);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            screen.append("\ndialog:");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        // The latest toast is still reported after it has gone away, until another toast replaces
        // it.
        if (ShadowToast.getTextOfLatestToast() != null) {
            screen.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return screen.toString();
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE hides its whole subtree, and
     * TextViews with empty text add nothing. Buttons and other TextView subclasses are reported as
     * well.
     */
    private static void texts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    /**
     * Pre-order depth-first search that returns the first view that is an instance of type, the
     * root included, or null when none matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
