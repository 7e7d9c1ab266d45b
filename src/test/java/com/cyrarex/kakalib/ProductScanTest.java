/*
 * Drives the bar code path of the scanner from end to end under Robolectric. Each test renders a
 * code with ZXing and feeds the picture to a scanner fragment through DeviceHost, then reads what
 * the resulting screen or dialog shows as text from DeviceHost.describe. Product codes lead to a
 * result activity that the test builds itself, because Robolectric only records the intent that a
 * screen starts. The other codes end in a dialog on the scanner's own screen. setUp starts
 * DeviceHost's server and offers a back camera before every test, and QrScanTest reuses the
 * helpers here.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(KakaLibTestRunner.class)
public class ProductScanTest {

    /**
     * EAN-13 code that the product tests expect to open the product page with a keyword, two
     * prices and a saving.
     */
    static final String PRODUCT = "6901234567892";

    @Before
    public void setUp() {
        // Both steps come before any scanner starts. ScannerScreenTest leaves out the camera offer
        // in the test where opening the camera has to fail.
        DeviceHost.startServer();
        DeviceHost.offerBackCamera();
    }

    /**
     * Renders text as a code picture. ZXing encodes a BitMatrix of the given size with UTF-8 as
     * the character set, so non-ASCII text such as the Chinese QR texts is encoded as UTF-8.
     * DeviceHost.pictureOf then turns the matrix into an image. ZXing throws WriterException when
     * the text doesn't fit the format.
     */
    static BufferedImage code(String text, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        return DeviceHost.pictureOf(new MultiFormatWriter().encode(text, format, width, height, hints));
    }

    /**
     * Waits until the activity has started another screen and returns that intent. The one-element
     * array lets the lambda store the value. getNextStartedActivity removes the intent it returns,
     * so the caller receives the only copy, and a later call sees the next intent.
     */
    static Intent nextStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        DeviceHost.runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Scans the bar code with the scanner screen as it comes and returns what the screen then shows. */
    static String scanBarcode(String code, BarcodeFormat format, final String expected) throws WriterException {
        // The expected text serves only as the wait condition. Once it appears, the screen is
        // described again so the caller can check the whole dialog line, for example the message
        // followed by the scanned code.
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        DeviceHost.scan(scanner, code(code, format, 400, 200));
        final Activity activity = scanner.getActivity();
        DeviceHost.runUntil(() -> DeviceHost.describe(activity).contains(expected));
        return DeviceHost.describe(activity);
    }

    /**
     * Scans PRODUCT and checks that the started intent targets KakaLibProductResultActivity. It
     * then builds that activity from the same intent, and setup() takes it through create, start
     * and resume so its views exist.
     */
    static KakaLibProductResultActivity openProductPage() throws WriterException {
        CaptureCodeFragment scanner = DeviceHost.startScanner(null);
        DeviceHost.scan(scanner, code(PRODUCT, BarcodeFormat.EAN_13, 400, 200));
        Intent page = nextStarted(scanner.getActivity());
        assertEquals(KakaLibProductResultActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(KakaLibProductResultActivity.class, page).setup().get();
    }

    @Test
    public void productBarcodeOpensTheProductPageWithKeywordPricesSavingAndPicture() throws Exception {
        final KakaLibProductResultActivity page = openProductPage();
        final ImageView picture = (ImageView) page.findViewById(R.id.product_loadingImageView);
        // The picture arrives asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable before it reads the screen.
        assertTrue(DeviceHost.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
        String screen = DeviceHost.describe(page);
        assertTrue(screen, screen.contains("[清泉天然矿泉水]"));
        assertTrue(screen, screen.contains("[￥38.0]"));
        assertTrue(screen, screen.contains("[￥25.0]"));
        // The saving is the difference of the two prices: 38.0 minus 25.0 gives 13.
        assertTrue(screen, screen.contains("[网购可省13元]"));
        assertTrue(hasTrackedEvent("FEScan_huoyansdk_barcode_tb"));
    }

    @Test
    public void unknownCodeShowsTheUnknownCodeError() throws Exception {
        // This EAN-13 is not known, so the dialog shows the unknown-code message followed by the
        // code itself.
        String screen = scanBarcode("6934567890122", BarcodeFormat.EAN_13, "[暂未收录该条码]");
        assertTrue(screen, screen.contains("dialog: [暂未收录该条码] [6934567890122]"));
    }

    @Test
    public void codeWithoutPriceShowsTheNoPriceDialog() throws Exception {
        // For a code without a price, only the product name is expected in the dialog.
        String screen = scanBarcode("6920000000012", BarcodeFormat.EAN_13, "[云岭普洱熟茶]");
        assertTrue(screen, screen.contains("dialog: [云岭普洱熟茶]"));
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // A CODE_128 with letters gets a message that is shown as given. The second code gets the
        // SDK's generic server-error string, and both dialogs repeat the scanned code.
        String screen = scanBarcode("ABC-123", BarcodeFormat.CODE_128, "条码格式不正确");
        assertTrue(screen, screen.contains("dialog: [条码格式不正确] [ABC-123]"));

        String error = RuntimeEnvironment.getApplication().getString(R.string.kakalib_server_error);
        screen = scanBarcode("6920000000036", BarcodeFormat.EAN_13, error);
        assertTrue(screen, screen.contains("dialog: [" + error + "] [6920000000036]"));
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection, so the scan ends
        // in the network dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String network = RuntimeEnvironment.getApplication().getString(R.string.kakalib_network_error);
        String screen = scanBarcode(PRODUCT, BarcodeFormat.EAN_13, network);
        assertTrue(screen, screen.contains("dialog: [" + network + "]"));
    }

    @Test
    public void bottomButtonOpensTheInstalledAppOrItsDownloadPage() throws Exception {
        KaKaLibUtils.downloadPageMessageCheck();
        final KakaLibProductResultActivity page = openProductPage();
        final Button bottom = (Button) page.findViewById(R.id.buttonDownloadHuoyan);
        assertEquals(page.getString(R.string.kakalib_huoyan_ad_download), bottom.getText().toString());
        // The click is repeated inside the wait, taking the next started intent each time, until
        // one of them is a VIEW of the download page.
        assertTrue(DeviceHost.runUntil(() -> {
            bottom.performClick();
            Intent started = shadowOf(page).getNextStartedActivity();
            return Intent.ACTION_VIEW.equals(started.getAction())
                    && "http://www.portal.example/go/rgn/kaka/download.html".equals(started.getDataString());
        }));
        assertTrue(hasTrackedEvent("FEScan_huoyansdk_barcode_tb_down"));

        // Installing the companion package, together with a launcher activity for it, lets the
        // package manager resolve a launch intent. A second page is built from the same intent
        // because the first page keeps the label it set up with, which was the download label.
        PackageInfo companion = new PackageInfo();
        companion.packageName = page.getString(R.string.kakalib_kaka_package_name);
        shadowOf(page.getPackageManager()).installPackage(companion);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(companion.packageName);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = companion.packageName;
        launcher.activityInfo.name = companion.packageName + ".MainActivity";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(launch, launcher);
        KakaLibProductResultActivity again = Robolectric.buildActivity(KakaLibProductResultActivity.class, page.getIntent()).setup().get();
        Button open = (Button) again.findViewById(R.id.buttonDownloadHuoyan);
        assertEquals(page.getString(R.string.kakalib_huoyan_ad_open), open.getText().toString());
        open.performClick();
        assertEquals(companion.packageName, shadowOf(again).getNextStartedActivity().getPackage());
    }

    @Test
    public void productClickSearchesTheKeywordInTheClientElseOpensTheDownloadPage() throws Exception {
        KakaLibProductResultActivity page = openProductPage();
        // Clicking the product fragment's view starts the client's search screen with the keyword
        // in the search extra. Robolectric records this intent without checking whether any app
        // can take it.
        page.getSupportFragmentManager().findFragmentByTag(KakaLibProductResultActivity.KEY_OF_PRODUCT).getView().performClick();
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals("com.taobao.tao.SearchListActivity", search.getComponent().getClassName());
        assertEquals("清泉天然矿泉水", search.getStringExtra("search"));

        // Without the client, and without a browser, the SDK's own page shows the download page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that no known activity resolves. The client and browser intents therefore fail, and only
        // the SDK's own KakaLibWebActivity can start.
        page.getSupportFragmentManager().findFragmentByTag(KakaLibProductResultActivity.KEY_OF_PRODUCT).getView().performClick();
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(KakaLibWebActivity.class.getName(), download.getComponent().getClassName());
        assertNotNull(download.getData());
        assertTrue(download.getDataString().startsWith("http://"));
    }

    /**
     * Looks for the event name as a substring of any message logged under the TBS tag. Because the
     * match is by substring, a name also matches the longer names it begins. For example, the
     * plain scan event would be found even if only the download event had been logged.
     */
    static boolean hasTrackedEvent(String name) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TBS")) {
            if (item.msg.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
