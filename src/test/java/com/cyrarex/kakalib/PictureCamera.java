/*
 * Replaces Robolectric's camera shadow so that takePicture hands the bytes in the static picture
 * field to the JPEG callback.
 */
package com.cyrarex.kakalib;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera taking a picture: Robolectric's camera hands over no bytes, so this one hands
 * over the picture set here (none set: Robolectric's empty picture).
 */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {

    /**
     * The field is static and shared by every camera, so a test must set it back to null
     * afterwards, as PosterScanTest's tearDown does.
     */
    public static byte[] picture;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (picture == null) {
            super.takePicture(shutter, raw, jpeg);
        } else {
            // Only the JPEG callback is called, at once on the calling thread; the shutter and raw
            // callbacks are skipped.
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
