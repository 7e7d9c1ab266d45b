/*
 * Runs the SDK once on a given picture so that a person can check the result. It starts the server
 * and a back camera as the tests do, then feeds the picture either as a camera frame or as the
 * poster scanner's photo. It waits for the screen to settle, follows a started screen of the same
 * package, and prints the final screen text.
 */
package com.cyrarex.kakalib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyrarex.kakalib.posterscanning.KakaLibPosterTestActivity;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start: does the host app's and the device's part around the SDK and prints what the screen
 * shows. mvn -q test -Dtest=ScanHost -Dimage=picture.png scans the picture as a camera frame;
 * add -Dscreen=poster to take it as the poster scanner's photo.
 */
@RunWith(KakaLibTestRunner.class)
public class ScanHost {

    @Test
    public void run() throws Exception {
        // Without -Dimage the name is empty, and an empty name is never a file, so the run stops
        // with a hint instead of failing later.
        String image = System.getProperty("image", "");
        if (!new File(image).isFile()) {
            throw new IllegalArgumentException("name a picture file: -Dimage=path/to/picture.png");
        }
        DeviceHost.startServer();
        DeviceHost.offerBackCamera();
        Activity activity;
        if ("poster".equals(System.getProperty("screen"))) {
            activity = Robolectric.buildActivity(KakaLibPosterTestActivity.class).setup().get();
            // The poster screen gets its surface and the photo bytes before the scan button is
            // pressed.
            DeviceHost.createSurface(activity);
            PictureCamera.picture = Files.readAllBytes(new File(image).toPath());
            activity.findViewById(R.id.buttonPosterScan).performClick();
        } else {
            CaptureCodeFragment scanner = DeviceHost.startScanner(null);
            activity = scanner.getActivity();
            DeviceHost.scan(scanner, ImageIO.read(new File(image)));
        }
        settle(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only screens of the SDK's own package can be built here. Such a screen is created from
        // the started intent and then settled in turn.
        if (started != null && started.getComponent() != null
                && started.getComponent().getPackageName().equals(activity.getPackageName())) {
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                    started).setup().get();
            settle(activity);
        } else if (started != null) {
            // another app's screen, such as the client's item page: the host shows only the intent
            System.out.println("started: " + started);
        }
        System.out.println(DeviceHost.describe(activity));
    }

    /** Runs until what the screen shows has stayed the same for a second. */
    private static void settle(final Activity activity) {
        // last starts empty, so the first description always counts as a change and restarts the
        // clock. The wait ends once a full second passes without a change, as when a dialog stays
        // up.
        final String[] last = { "" };
        final long[] since = { System.currentTimeMillis() };
        DeviceHost.runUntil(() -> {
            String now = DeviceHost.describe(activity);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
    }
}
