/*
 * Drives poster scanning from the camera screen to the result page. setUp starts the server,
 * offers a back camera, opens KakaLibPosterTestActivity and creates its preview surface.
 * takePicture then sets the bytes PictureCamera hands over and presses the scan button. Tests
 * check the intent the camera screen starts, build KakaLibPosterScanningResActivity from it or
 * from a hand-made reply, and inspect the HUD and action views it lays out.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.taobao.apirequest.ApiResult;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kakalib.posterscanning.KakaLibPosterDecodeManager;
import com.cyrarex.kakalib.posterscanning.KakaLibPosterScanningResActivity;
import com.cyrarex.kakalib.posterscanning.KakaLibPosterTestActivity;
import com.cyrarex.kakalib.views.KaDialogFragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        // The picture must be set before the click, because PictureCamera reads the field when a
        // picture is taken.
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
        // The result page is built from the intent the camera screen started, as the system would
        // build it.
        final KakaLibPosterScanningResActivity page = Robolectric.buildActivity(KakaLibPosterScanningResActivity.class, result).setup().get();
        final ViewGroup hud = (ViewGroup) page.findViewById(R.id.layout_posterscanning_hud);
        ViewGroup root = (ViewGroup) page.findViewById(R.id.layout_posterscanning_actioncontainer);
        // Waits until the loading dialog is gone and the HUD holds three children with the last
        // two clickable: title, link and video, in that order.
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.shownDialog() == null && hud.getChildCount() == 3
                && hud.getChildAt(1).isClickable() && hud.getChildAt(2).isClickable()));
        assertEquals("冬季新品发布会", ((TextView) hud.getChildAt(0)).getText().toString());
        assertEquals(1, root.getChildCount());
        assertNotNull(root.getChildAt(0).getBackground());
        assertNotNull(hud.getChildAt(1).getBackground());

        hud.getChildAt(1).performClick();
        // Clicking the link starts an intent whose data is the poster's page address.
        assertEquals("http://m.shop.example/poster/1", shadowOf(page).getNextStartedActivity().getDataString());
        hud.getChildAt(2).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("http://img.portal.example/video/trailer.mp4", video.getDataString());
    }

    @Test
    public void posterWithoutBackBuildsItsControlsOnceAndHandsBackItsResultCode() throws Exception {
        JSONArray actions = new JSONArray();
        actions.add(action("tit:春季新品", null));
        actions.add(action("web:http://m.shop.example/poster/2", "http://img.portal.example/pics/poster_link.png"));
        actions.add(action("x", null));
        JSONObject content = new JSONObject();
        content.put("imgId", "poster-2");
        content.put("title", "春季海报");
        content.put("actionList", actions);
        ApiResult reply = new ApiResult();
        // The content object is serialised once and then encoded as a JSON string again, so the
        // reply's content field is a quoted string holding JSON, not a nested object.
        reply.bytedata = ("{\"ret\":[\"SUCCESS::调用成功\"],\"data\":{\"card\":{\"cardNo\":50,\"content\":"
                + JSON.toJSONString(content.toJSONString()) + "}}}").getBytes(StandardCharsets.UTF_8);
        Intent intent = new Intent(camera, KakaLibPosterScanningResActivity.class)
                .putExtra("kakaPosterScanningModel", KakaLibPosterDecodeManager.parsePosterApiResult(reply));

        ActivityController<KakaLibPosterScanningResActivity> page = Robolectric.buildActivity(KakaLibPosterScanningResActivity.class, intent).setup();
        final ViewGroup hud = (ViewGroup) page.get().findViewById(R.id.layout_posterscanning_hud);
        // Only the title and link actions become HUD children; the action "x" adds none.
        assertTrue(DeviceHost.runUntil(() -> hud.getChildCount() == 2 && hud.getChildAt(1).isClickable()));
        // A pause and resume must not rebuild the controls, so the count stays at two.
        page.pause().resume();
        assertEquals(2, hud.getChildCount());

        page.get().findViewById(R.id.btn_posterscanning_back).performClick();
        assertTrue(page.get().isFinishing());
        assertEquals(19, shadowOf(page.get()).getResultCode());
    }

    private static JSONObject action(String action, String picture) {
        JSONObject json = new JSONObject();
        // Timing fields are zero and every action sits at (40, 100); pics holds one address or
        // none.
        json.put("cycle", 0);
        json.put("time", 0);
        json.put("delay", 0);
        json.put("x", 40);
        json.put("y", 100);
        json.put("pics", picture == null ? new JSONArray() : Collections.singletonList(picture));
        json.put("action", action);
        return json;
    }

    @Test
    public void unknownPictureShowsNotMatchAndAnotherPictureCanBeTaken() throws Exception {
        byte[] picture = poster();
        // Flipping the lowest bit of the middle byte makes the bytes differ from the poster's
        // while keeping their length.
        picture[picture.length / 2] ^= 1;
        takePicture(picture);
        final String notMatch = camera.getString(R.string.kakalib_poster_not_match);
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.describe(camera).contains("dialog: [" + notMatch + "]")));
        // No result page is started for an unmatched picture.
        assertNull(shadowOf(camera).getNextStartedActivity());

        // Clicking the not-match fragment's view closes its dialog, after which the next picture
        // goes through normally.
        camera.getSupportFragmentManager().findFragmentByTag("PosterNotMath").getView().performClick();
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.shownDialog() == null));
        takePicture(poster());
        assertEquals(KakaLibPosterScanningResActivity.class.getName(), ProductScanTest.nextStarted(camera).getComponent().getClassName());
    }

    @Test
    public void cancellingTheLoadingDialogStopsTheScan() throws Exception {
        takePicture(poster());
        // Runs the queued fragment transactions, so the loading fragment can be found right after
        // the click.
        camera.getSupportFragmentManager().executePendingTransactions();
        KaDialogFragment loading = (KaDialogFragment) camera.getSupportFragmentManager().findFragmentByTag("loadding");
        // Cancels the dialog as if the user had dismissed it.
        loading.onCancel(loading.getDialog());
        assertTrue(DeviceHost.runUntil(() -> camera.getSupportFragmentManager().findFragmentByTag("loadding") == null));
        // This is expected to time out: no result page is started within a second.
        assertFalse(DeviceHost.runUntil(1000, () -> shadowOf(camera).getNextStartedActivity() != null));
    }
}
