/*
 * Covers the QR and album paths of the scanner. URL codes go to the client's item page, to a
 * verdict dialog or to a network-failure dialog. Plain text gets a dialog with a copy button, a
 * fixed control text shows a version toast, and pictures picked from the album are decoded and
 * shown. Each test scans through DeviceHost and waits on DeviceHost.describe for the expected
 * text. KaKaLibConfig's static fields and the JVM proxy properties are shared by all tests, so the
 * tests that change them restore them in finally.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.google.zxing.BarcodeFormat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(KakaLibTestRunner.class)
public class QrScanTest {

    /**
     * Application context, set in setUp, used for string resources and system services.
     */
    private Context app;

    @Before
    public void setUp() {
        DeviceHost.startServer();
        DeviceHost.offerBackCamera();
        app = RuntimeEnvironment.getApplication();
    }

    static BufferedImage qr(String text) throws Exception {
        // Square QR picture of 300 by 300, using the UTF-8 encoding of ProductScanTest.code.
        return ProductScanTest.code(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    /** Cancels the dialog on top, as the back key does, and runs until it is gone. */
    static void cancelDialog() {
        // Each scan after the first needs the previous dialog gone, so that shows() can't match
        // text left over from the last verdict.
        DeviceHost.shownDialog().cancel();
        DeviceHost.runUntil(() -> DeviceHost.shownDialog() == null);
    }

    static boolean shows(final Activity activity, final String text) {
        // Returns whether the text appeared while runUntil waited, so callers can pass it to
        // assertTrue.
        return DeviceHost.runUntil(() -> DeviceHost.describe(activity).contains(text));
    }

    @Test
    public void whiteListedUrlGoesToTheClientsItemPage() throws Exception {
        KaKaLibConfig.sdkGlobalInit(app);
        // The global init must have made the test host count as safe before the scan; otherwise
        // the URL would go to the verdict dialog instead of the client.
        assertTrue(DeviceHost.runUntil(() -> KaKaLibUtils.isSafeUrl("http://m.shop.example/", app)));
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        DeviceHost.scan(scanner, qr("http://m.shop.example/item/1"));
        Intent item = ProductScanTest.nextStarted(scanner.getActivity());
        // A safe URL goes to the client's result screen, with the scanned text in the code extra.
        assertEquals("com.taobao.tao.ScanResultActivity", item.getComponent().getClassName());
        assertEquals("http://m.shop.example/item/1", item.getStringExtra("code"));
    }

    @Test
    public void otherUrlsShowTheUrlDialogWithTheServersVerdictAndOpenOnClick() throws Exception {
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        Activity activity = scanner.getActivity();
        DeviceHost.scan(scanner, qr("http://bad.example/page"));
        // This host gets the black-list verdict, which shows the black-list string alone.
        assertTrue(shows(activity, "[" + app.getString(R.string.kakalib_url_black) + "]"));

        cancelDialog();
        DeviceHost.scan(scanner, qr("http://unknown.example/page"));
        // For an unknown host, the dialog shows the URL followed by the unknown verdict.
        assertTrue(shows(activity, "[http://unknown.example/page] [" + app.getString(R.string.kakalib_url_unknow) + "]"));

        cancelDialog();
        // Emptying nonProxyHosts sends every request, local hosts included, through a proxy on
        // port 1. The safety check then fails on the network and the dialog shows the
        // network-wrong verdict. The old port is saved and put back in finally so that later tests
        // can reach the server again.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyPort", "1");
        try {
            DeviceHost.scan(scanner, qr("http://cut.example/page"));
            assertTrue(shows(activity, "[" + app.getString(R.string.kakalib_url_safe_checking_netwrong) + "]"));
        } finally {
            System.clearProperty("http.nonProxyHosts");
            System.setProperty("http.proxyPort", proxyPort);
        }

        ((CaptureBarcodeActivity) activity).getSupportFragmentManager().findFragmentByTag("REQUEST_PRODUCT").getView().performClick();
        // Clicking the REQUEST_PRODUCT fragment's view in the network dialog still opens the URL,
        // as an ACTION_VIEW intent with the URL as its data.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://cut.example/page", browser.getDataString());
    }

    @Test
    public void urlsOpenWithTheHostsBrowserChoice() {
        try {
            // With the default-browser flag set, the URL opens in the SDK's own web screen.
            KaKaLibConfig.useDefaultBrowserInHuoYanSDK = true;
            assertTrue(KaKaLibUtils.openAnUrlByBrowser(app, "http://m.shop.example/a"));
            Intent own = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(KakaLibWebActivity.class.getName(), own.getComponent().getClassName());
            assertEquals("http://m.shop.example/a", own.getDataString());

            // The flag is still true at this point, so the custom intent list takes precedence
            // over it. The URL becomes the data of the given intent, which keeps its package.
            KaKaLibConfig.customOpenBrowserIntents = new ArrayList<Intent>();
            KaKaLibConfig.customOpenBrowserIntents.add(new Intent(Intent.ACTION_VIEW).setPackage("com.example.browser"));
            assertTrue(KaKaLibUtils.openAnUrlByBrowser(app, "http://m.shop.example/b"));
            Intent custom = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.example.browser", custom.getPackage());
            assertEquals("http://m.shop.example/b", custom.getDataString());
        } finally {
            // Both fields are static, so they are reset whatever the outcome; otherwise later
            // tests would open URLs the same way.
            KaKaLibConfig.useDefaultBrowserInHuoYanSDK = false;
            KaKaLibConfig.customOpenBrowserIntents = null;
        }
    }

    @Test
    public void textQrShowsTheTextDialogAndCopiesIt() throws Exception {
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        DeviceHost.scan(scanner, qr("卡卡扫码测试文本"));
        assertTrue(shows(scanner.getActivity(), "dialog: [卡卡扫码测试文本]"));

        // The dialog's copy button puts the text on the primary clip and confirms this with a
        // toast.
        DeviceHost.shownDialog().findViewById(R.id.qr_text_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("卡卡扫码测试文本", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.kakalib_copyed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionQrShowsTheVersionToast() throws Exception {
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        // This fixed control text makes the scanner show a toast with version details instead of a
        // dialog. Only the toast's fixed start and end are checked.
        DeviceHost.scan(scanner, qr("[TELL_ME_HUOYAN_KAKA_GOGOGO_102]"));
        assertTrue(DeviceHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("AppVersion="));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("SO=tbdecode_1.0.1_0807"));
    }

    /** Picks the picture in the album for the scanner's pending request and returns the scanner's screen. */
    static Activity pickFromAlbum(CaptureCodeFragment scanner, BufferedImage picture) throws Exception {
        // The picture is written to a PNG temp file that is removed when the JVM exits, so it can
        // be returned as a file Uri, the way a gallery would return it.
        File file = File.createTempFile("album", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        Activity activity = scanner.getActivity();
        // decodeQRFromAlbum starts a pick for result. The test answers that request with RESULT_OK
        // and the file, and receiveResult routes the answer by matching the pick intent.
        scanner.decodeQRFromAlbum();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return activity;
    }

    @Test
    public void albumPictureIsShownAndItsQrTextDialogged() throws Exception {
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        final Activity activity = pickFromAlbum(scanner, qr("相册里的二维码"));
        assertTrue(shows(activity, "dialog: [相册里的二维码]"));
        final ImageView photo = (ImageView) activity.findViewById(R.id.kakalibImageViewPhotoFromAlbum);
        // The picked photo is also shown on the screen once it has loaded.
        assertTrue(DeviceHost.runUntil(() -> photo.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void albumPictureWithoutQrShowsTheNoQrDialog() throws Exception {
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        // A new TYPE_INT_RGB image is all black, so it holds no QR code.
        Activity activity = pickFromAlbum(scanner, new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB));
        assertTrue(shows(activity, "dialog: [" + app.getString(R.string.kakalib_no_qr_obtain) + "]"));
    }
}
