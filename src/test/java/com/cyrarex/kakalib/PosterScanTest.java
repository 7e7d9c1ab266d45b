package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.posterscanning.KakaLibPosterScanningResActivity;
import com.cyrarex.kakalib.posterscanning.KakaLibPosterTestActivity;
import com.cyrarex.kakalib.views.KaDialogFragment;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KakaLibTestRunner.class)
public class PosterScanTest {

    private KakaLibPosterTestActivity camera;

    @Before
    public void setUp() {
        DeviceHost.startServer();
        DeviceHost.offerBackCamera();
        camera = Robolectric.buildActivity(KakaLibPosterTestActivity.class).setup().get();
        DeviceHost.createSurface(camera);
    }

    @After
    public void tearDown() {
        PictureCamera.picture = null;
    }

    private void takePicture(byte[] picture) {
        PictureCamera.picture = picture;
        camera.findViewById(R.id.buttonPosterScan).performClick();
    }

    private static byte[] poster() throws Exception {
        InputStream in = PosterScanTest.class.getClassLoader().getResourceAsStream("stubserver/pics/poster.jpg");
        return in.readAllBytes();
    }

    @Test
    public void posterPictureOpensItsPageWithTitleLinksVideoAndBack() throws Exception {
        takePicture(poster());
        Intent result = ProductScanTest.nextStarted(camera);
        final KakaLibPosterScanningResActivity page = Robolectric.buildActivity(KakaLibPosterScanningResActivity.class, result).setup().get();
        final ViewGroup hud = (ViewGroup) page.findViewById(R.id.layout_posterscanning_hud);
        ViewGroup root = (ViewGroup) page.findViewById(R.id.layout_posterscanning_actioncontainer);
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.shownDialog() == null && hud.getChildCount() == 3
                && hud.getChildAt(1).isClickable() && hud.getChildAt(2).isClickable()));
        assertEquals("冬季新品发布会", ((TextView) hud.getChildAt(0)).getText().toString());
        assertEquals(1, root.getChildCount());
        assertNotNull(root.getChildAt(0).getBackground());
        assertNotNull(hud.getChildAt(1).getBackground());

        hud.getChildAt(1).performClick();
        assertEquals("http://m.shop.example/poster/1", shadowOf(page).getNextStartedActivity().getDataString());
        hud.getChildAt(2).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("http://img.portal.example/video/trailer.mp4", video.getDataString());
    }

    @Test
    public void unknownPictureShowsNotMatchAndAnotherPictureCanBeTaken() throws Exception {
        byte[] picture = poster();
        picture[picture.length / 2] ^= 1;
        takePicture(picture);
        final String notMatch = camera.getString(R.string.kakalib_poster_not_match);
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.describe(camera).contains("dialog: [" + notMatch + "]")));
        assertNull(shadowOf(camera).getNextStartedActivity());

        camera.getSupportFragmentManager().findFragmentByTag("PosterNotMath").getView().performClick();
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.shownDialog() == null));
        takePicture(poster());
        assertEquals(KakaLibPosterScanningResActivity.class.getName(), ProductScanTest.nextStarted(camera).getComponent().getClassName());
    }

    @Test
    public void cancellingTheLoadingDialogStopsTheScan() throws Exception {
        takePicture(poster());
        camera.getSupportFragmentManager().executePendingTransactions();
        KaDialogFragment loading = (KaDialogFragment) camera.getSupportFragmentManager().findFragmentByTag("loadding");
        loading.onCancel(loading.getDialog());
        assertTrue(DeviceHost.runUntil(() -> camera.getSupportFragmentManager().findFragmentByTag("loadding") == null));
        assertFalse(DeviceHost.runUntil(1000, () -> shadowOf(camera).getNextStartedActivity() != null));
    }
}
