/*
 * Exercises the decode flows and result processers that a host builds and installs on the
 * scanner's controller. Each test starts the server, a back camera and the scanner afresh, then
 * reads the fragment's private scanController by reflection, because flows are registered and
 * chosen there. Flows are installed with use, then fed through DeviceHost.scan or decoded directly
 * from wrapped NV21 frames, and results are checked through the text DeviceHost.describe reports.
 * tearDown clears the logo business type, which is global configuration that would otherwise carry
 * into later tests.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultProcesserBuilder;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.decode.CodeType;
import com.google.zxing.BarcodeFormat;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The flows and processers a host app builds with the SDK's builders and hands to the scan
 * controller.
 */
@RunWith(KakaLibTestRunner.class)
public class HostFlowsTest {

    private CaptureCodeFragment scanner;
    private Activity activity;
    private KakaLibScanController controller;

    @Before
    public void setUp() throws Exception {
        DeviceHost.startServer();
        DeviceHost.offerBackCamera();
        scanner = DeviceHost.startScanner(null);
        activity = scanner.getActivity();
        // The name must match the field declared in CaptureCodeFragment, or getDeclaredField
        // throws NoSuchFieldException.
        Field field = CaptureCodeFragment.class.getDeclaredField("scanController");
        field.setAccessible(true);
        controller = (KakaLibScanController) field.get(scanner);
    }

    @After
    public void tearDown() {
        // Setting null resets the global business type, so a logo search fails again as the
        // no-business-type test expects.
        KaKaLibConfig.setLogoSearchBusinessType(null);
    }

    /** Registers the flow and switches the preview to it by its name. */
    private void use(KakaLibAbsDecodeFlow flow) {
        // Both steps must succeed, because switching by name finds only flows that are already
        // registered, as the first test shows.
        assertTrue(controller.registerDecodeResultProcesser(flow));
        assertTrue(controller.setCurrentPreviewDecodeFlowByTag(flow.getFlowName()));
    }

    private KakaLibAbsDecodeResultProcesser accessMtop() {
        // Each call builds a new processer bound to this controller and activity.
        return KakaLibDecodeResultProcesserBuilder.builderAccessMtopProcesser(controller, (FragmentActivity) activity);
    }

    private static BufferedImage picture(String name) throws Exception {
        return ImageIO.read(HostFlowsTest.class.getClassLoader().getResource("stubserver/pics/" + name));
    }

    @Test
    public void controllerRegistersUnregistersAndSwitchesFlowsByName() {
        KakaLibAbsDecodeFlow qrOnly = KakaLibDecodeFlowBuilder.buildDecodeQROnlyFlow(controller, accessMtop());
        // An unregistered flow can be selected neither directly nor by its name.
        assertFalse(controller.setCurrentPreviewDecodeFlow(qrOnly));
        assertFalse(controller.setCurrentPreviewDecodeFlowByTag(KakaLibDecodeFlowBuilder.FLOW_NAME_PREVIEW_DECODE_QR_ONLY));
        use(qrOnly);
        assertSame(qrOnly, controller.getCurrentPreviewDecodeFlow());
        // The QR-and-barcode flow is found by name without being registered here, so the scanner
        // already holds it.
        assertTrue(controller.setCurrentPreviewDecodeFlowByTag(KakaLibDecodeFlowBuilder.FLOW_NAME_PREVIEW_DECODE_QR_AND_BARCODE));
        assertEquals(KakaLibDecodeFlowBuilder.FLOW_NAME_PREVIEW_DECODE_QR_AND_BARCODE, controller.getCurrentPreviewDecodeFlow().getFlowName());
        assertTrue(controller.unRegisterDecodeResultProcesser(qrOnly));
        // After unregistering, the QR-only name is no longer found.
        assertFalse(controller.setCurrentPreviewDecodeFlowByTag(KakaLibDecodeFlowBuilder.FLOW_NAME_PREVIEW_DECODE_QR_ONLY));
    }

    @Test
    public void logoFlowShowsTheMatchedContent() throws Exception {
        use(KakaLibDecodeFlowBuilder.buildScanLogoFlow(null, controller, null, null,
                KakaLibDecodeResultProcesserBuilder.builderScanProcesser(controller, (FragmentActivity) activity)));
        // The business type is set after the flow is installed but before the first scan.
        KaKaLibConfig.setLogoSearchBusinessType("kakalib-test");
        DeviceHost.scan(scanner, picture("logo2.png"));
        assertTrue(QrScanTest.shows(activity, "dialog: [卡卡 logo 文本]"));

        // The first logo's dialog is cancelled so that the second result can show.
        QrScanTest.cancelDialog();
        DeviceHost.scan(scanner, picture("logo.png"));
        // The second logo's content is shown together with the white-list label.
        assertTrue(QrScanTest.shows(activity, "[http://m.shop.example/logo/1] [" + activity.getString(R.string.kakalib_url_white) + "]"));
    }

    @Test
    public void logoSearchWithoutBusinessTypeThrowsAndTheScanGoesOn() throws Exception {
        try {
            // Called directly on the API, the search throws a RuntimeException whose message names
            // the setter to call.
            KaKaLibApiProcesser.syncScanLogo(activity, "feature");
            fail("a logo search needs a business type");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("setLogoSearchBusinessType"));
        }
        use(KakaLibDecodeFlowBuilder.buildScanLogoFlow(null, controller, null, null,
                KakaLibDecodeResultProcesserBuilder.builderScanProcesser(controller, (FragmentActivity) activity)));
        DeviceHost.scan(scanner, picture("logo2.png"));
        // This is expected to time out: no dialog appears for two seconds, and the fragment is
        // still scanning afterwards.
        assertFalse(DeviceHost.runUntil(2000, () -> DeviceHost.describe(activity).contains("dialog:")));
        assertTrue(scanner.isInScanning());
    }

    @Test
    public void accessMtopProcesserShowsProductWillUpdateAndNoPriceDialogs() throws Exception {
        use(KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(controller, accessMtop()));
        // The 400×200 EAN-13 picture ends up 480×240 at the centre of the 640×480 frame.
        DeviceHost.scan(scanner, ProductScanTest.code(ProductScanTest.PRODUCT, BarcodeFormat.EAN_13, 400, 200));
        assertTrue(QrScanTest.shows(activity, "dialog: [清泉 天然矿泉水 550ml×24瓶 整箱装]"));
        String screen = DeviceHost.describe(activity);
        // Both prices must show in the same dialog.
        assertTrue(screen, screen.contains("[￥38.0]") && screen.contains("[￥25.0]"));
        final ImageView picture = (ImageView) DeviceHost.shownDialog().findViewById(R.id.product_loadingImageView);
        // The product picture loads after the dialog appears, so the test waits until the image
        // view holds a bitmap.
        assertTrue(DeviceHost.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable));

        // Each further code gets its own dialog, and the previous one is cancelled first.
        QrScanTest.cancelDialog();
        DeviceHost.scan(scanner, ProductScanTest.code("6920000000029", BarcodeFormat.EAN_13, 400, 200));
        assertTrue(QrScanTest.shows(activity, "dialog: [条码: 6920000000029]"));

        QrScanTest.cancelDialog();
        DeviceHost.scan(scanner, ProductScanTest.code("6920000000012", BarcodeFormat.EAN_13, 400, 200));
        assertTrue(QrScanTest.shows(activity, "dialog: [云岭普洱熟茶]"));

        QrScanTest.cancelDialog();
        DeviceHost.scan(scanner, ProductScanTest.code("ABC-123", BarcodeFormat.CODE_128, 400, 200));
        // A non-numeric CODE_128 value is reported as a bad barcode format, with the raw text
        // shown.
        assertTrue(QrScanTest.shows(activity, "dialog: [条码格式不正确] [ABC-123]"));
    }

    @Test
    public void accessMtopProcesserOpensWhiteListedUrlsInTheBrowser() throws Exception {
        // Global init fetches the safe-URL list in the background, so the scan waits until the
        // shop address counts as safe.
        KaKaLibConfig.sdkGlobalInit(activity);
        assertTrue(DeviceHost.runUntil(() -> KaKaLibUtils.isSafeUrl("http://m.shop.example/", activity)));
        use(KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(controller, accessMtop()));
        DeviceHost.scan(scanner, QrScanTest.qr("http://m.shop.example/item/2"));
        // The white-listed address is started as an ACTION_VIEW intent with the address as its
        // data.
        Intent browser = ProductScanTest.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.shop.example/item/2", browser.getDataString());
    }

    @Test
    public void expressNumberShowsTheExpressDialogWithItsTraces() throws Exception {
        use(KakaLibDecodeFlowBuilder.buildDecodeExpressOnlyFlow(controller, accessMtop()));
        DeviceHost.scan(scanner, ProductScanTest.code("668801234567", BarcodeFormat.CODE_128, 400, 200));
        // The dialog starts with the express number followed by its first trace line.
        assertTrue(QrScanTest.shows(activity, "dialog: [668801234567] [2026-12-01 10:00"));

        QrScanTest.cancelDialog();
        DeviceHost.scan(scanner, ProductScanTest.code("123456789012", BarcodeFormat.CODE_128, 400, 200));
        // A number with no traces shows the no-trace text instead.
        assertTrue(QrScanTest.shows(activity, "dialog: [123456789012] [" + activity.getString(R.string.kakalib_express_no_trace) + "]"));
    }

    @Test
    public void singleKindFlowsDecodeOnlyTheirKind() throws Exception {
        KakaLibImageWrapper ean = frame(ProductScanTest.code(ProductScanTest.PRODUCT, BarcodeFormat.EAN_13, 400, 200));
        KakaLibImageWrapper qr = frame(QrScanTest.qr("http://m.shop.example/"));
        KakaLibImageWrapper express = frame(ProductScanTest.code("668801234567", BarcodeFormat.CODE_128, 400, 200));

        // A null processer is enough here, because decode is called directly and nothing is shown
        // or requested.
        KakaLibAbsDecodeFlow qrOnly = KakaLibDecodeFlowBuilder.buildDecodeQROnlyFlow(controller, null);
        assertEquals(CodeType.QR, ((DecodeResult) qrOnly.decode(qr)).type);
        // decode returns null when the frame holds no code of the flow's kind.
        assertNull(qrOnly.decode(ean));

        KakaLibAbsDecodeFlow barcodeOnly = KakaLibDecodeFlowBuilder.buildBarCodeDecodeFlow(controller, null);
        assertEquals(ProductScanTest.PRODUCT, ((DecodeResult) barcodeOnly.decode(ean)).strCode);
        assertNull(barcodeOnly.decode(qr));

        KakaLibAbsDecodeFlow expressOnly = KakaLibDecodeFlowBuilder.buildDecodeExpressOnlyFlow(controller, null);
        DecodeResult number = expressOnly.decode(express);
        assertEquals(CodeType.Express, number.type);
        assertEquals("668801234567", number.strCode);
        assertNull(expressOnly.decode(ean));
    }

    @Test
    public void portraitFrameIsDecodedInsideTheFrame() throws Exception {
        // Swapping width and height makes a 480×640 frame, whose centred square is 480×480 and
        // starts 80 rows down. The wrapper is given the same swapped size, so rows are read with
        // the right stride.
        byte[] portrait = DeviceHost.frameOf(QrScanTest.qr("http://m.shop.example/"), DeviceHost.PREVIEW_HEIGHT, DeviceHost.PREVIEW_WIDTH);
        KakaLibAbsDecodeFlow flow = KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(controller, null);
        DecodeResult result = flow.decode(new KakaLibImageWrapper(portrait, DeviceHost.PREVIEW_HEIGHT, DeviceHost.PREVIEW_WIDTH, ImageFormat.NV21));
        assertEquals("http://m.shop.example/", result.strCode);
    }

    @Test
    public void destroyedProcessersDropTheReplyToTheirLookup() throws Exception {
        String unknown = activity.getString(R.string.kakalib_unknow_code);
        // This EAN-13 code is looked up with the processer of the flow the scanner started with.
        DeviceHost.scan(scanner, ProductScanTest.code("6934567890122", BarcodeFormat.EAN_13, 400, 200));
        // The unknown-code text must never appear, because the processer is destroyed before the
        // reply reaches it.
        destroyBeforeTheReplyIsHandled(controller.getCurrentPreviewDecodeFlow().getDecodeResultProcesser());
        assertFalse(DeviceHost.describe(activity).contains(unknown));

        QrScanTest.cancelDialog();
        KakaLibAbsDecodeResultProcesser accessMtop = accessMtop();
        // The same check is repeated with an access-mtop processer installed as the current flow.
        use(KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(controller, accessMtop));
        DeviceHost.scan(scanner, ProductScanTest.code("6934567890122", BarcodeFormat.EAN_13, 400, 200));
        destroyBeforeTheReplyIsHandled(accessMtop);
        assertFalse(DeviceHost.describe(activity).contains(unknown));
    }

    /**
     * Destroys the processer, as a host app may when it leaves, after the request's thread has
     * handed the reply to the main thread and before the main thread handles it; then lets it.
     */
    private static void destroyBeforeTheReplyIsHandled(final KakaLibAbsDecodeResultProcesser processer) throws Exception {
        // Takes a baseline count of the marker log line, so that only a new one is noticed.
        int sent = sentLookups();
        // One ten-second wall-clock deadline covers both waits below.
        long end = System.currentTimeMillis() + 10000;
        // One main-thread task at a time, so that none runs after the one that sends the lookup.
        while (sentLookups() == sent && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Fails when the marker did not appear in time.
        assertTrue(sentLookups() > sent);
        // The main looper is not advanced while the thread finishes, so anything the thread posted
        // is still queued.
        while (requestRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Posting at the front of the queue makes destory run before the reply already queued, and
        // idle then runs both.
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(processer::destory);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int sentLookups() {
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Counts every log message that ends in this marker, whatever its tag.
            if (item.msg.endsWith("#prepare createKakaLibTextDialogFragment:")) {
                sent++;
            }
        }
        return sent;
    }

    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any live thread with this exact name counts, whichever request it serves.
            if (thread.getName().equals("ApiRequestMgr-async") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static KakaLibImageWrapper frame(BufferedImage picture) {
        // Wraps a default 640×480 NV21 frame the way the camera would deliver it.
        return new KakaLibImageWrapper(DeviceHost.frameOf(picture), DeviceHost.PREVIEW_WIDTH, DeviceHost.PREVIEW_HEIGHT, ImageFormat.NV21);
    }

    @Test
    public void rawProcesserShowsTheDecodedTextWithoutNetwork() throws Exception {
        use(KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(controller,
                KakaLibDecodeResultProcesserBuilder.builderRawProcesser(controller, (FragmentActivity) activity)));
        DeviceHost.scan(scanner, ProductScanTest.code(ProductScanTest.PRODUCT, BarcodeFormat.EAN_13, 400, 200));
        // The raw processer shows the decoded digits themselves in a dialog.
        assertTrue(QrScanTest.shows(activity, "dialog: [" + ProductScanTest.PRODUCT + "]"));
    }

    @Test
    public void albumQrGoesThroughTheNetworkProcesser() throws Exception {
        // Album decoding uses its own flow, set separately from the preview flow.
        controller.setmAlbumDecodeFlow(KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(controller,
                KakaLibDecodeResultProcesserBuilder.builderQrFromAlbumAccessMtopProcesser(controller, (FragmentActivity) activity)));
        QrScanTest.pickFromAlbum(scanner, QrScanTest.qr("http://bad.example/album"));
        // The album QR's address is shown together with the black-list label.
        assertTrue(QrScanTest.shows(activity, "[http://bad.example/album] [" + activity.getString(R.string.kakalib_url_black) + "]"));

        QrScanTest.cancelDialog();
        // A fresh TYPE_INT_RGB image is all black, so no QR code is found and the no-QR dialog
        // shows.
        QrScanTest.pickFromAlbum(scanner, new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB));
        assertTrue(QrScanTest.shows(activity, "dialog: [" + RuntimeEnvironment.getApplication().getString(R.string.kakalib_no_qr_obtain) + "]"));
    }
}
