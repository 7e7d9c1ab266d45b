/*
 * Exercises the SDK's set-up and its asynchronous search calls, run by KakaLibTestRunner after
 * DeviceHost.startServer is called before each test. Outcome turns a callback into something a
 * test can wait on: either callback completes one future. get then casts whatever arrived, bean or
 * Throwable, to the type the test expects, so a wrong outcome fails as a ClassCastException.
 * tearDown resets the static KaKaLibConfig switches and the log switch that tests change, because
 * they persist across tests in the same process.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.cyrarex.kakalib.api.HttpRequstCallback;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KakaLibMTopParserHelper;
import com.cyrarex.kakalib.api.KakaLibMTopRequestException;
import com.cyrarex.kakalib.api.beans.BaseCard;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.DBarcodeResult;
import com.cyrarex.kakalib.api.beans.MailTraceWrapper;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.api.beans.TBDBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.decode.CodeType;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's set-up and API calls, as a host app makes them.
 */
@RunWith(KakaLibTestRunner.class)
public class ApiTest {

    private Context app;

    @Before
    public void setUp() {
        DeviceHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        KaKaLibConfig.USE_CO_API = false;
        KaKaLibConfig.isReleaseMode = false;
        KakaLibLog.setLogSwitcher(true);
    }

    /** A callback whose outcome, the bean or the failure, can be waited for. */
    static class Outcome<T> extends HttpRequstCallback<T> {
        /**
         * The future is completed once; later calls to complete are ignored, so only the first
         * outcome counts.
         */
        final CompletableFuture<Object> outcome = new CompletableFuture<Object>();

        @Override
        public void onHttpLoadingEnded(T data, String rawJson) {
            outcome.complete(data);
        }

        @Override
        public void onHttpLoadingFailed(Throwable throwable) {
            outcome.complete(throwable);
        }

        @SuppressWarnings("unchecked")
        <R> R get() throws Exception {
            // Waits at most ten seconds, then throws TimeoutException and fails the test.
            return (R) outcome.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void sdkSetUpSetsTheLogSwitchAndStoresTheWhiteList() throws Exception {
        KaKaLibApiProcesser.initHttpConfig(app, "appKeyOfHost", "secret");
        assertEquals("appKeyOfHost", KaKaLibConfig.clientAppkey);
        // Release mode is set before sdkGlobalInit, which the next assertion expects to turn
        // logging off.
        KaKaLibConfig.isReleaseMode = true;
        KaKaLibConfig.sdkGlobalInit(app);
        assertFalse(KakaLibLog.getLogStatus());
        assertTrue(DeviceHost.runUntil(() -> KaKaLibUtils.isSafeUrl("http://www.portal.example/page", app)));
        // A sub-domain of the listed m.shop.example.
        assertTrue(KaKaLibUtils.isSafeUrl("https://shop.m.shop.example/item", app));
        assertFalse(KaKaLibUtils.isSafeUrl("http://bad.example/", app));
        // The host ends in "m.shop.example" but not in ".m.shop.example", so it is not a
        // sub-domain.
        assertFalse(KaKaLibUtils.isSafeUrl("http://notm.shop.example/", app));
        // The listed host appears inside it, but the host ends in bad.example, so it fails.
        assertFalse(KaKaLibUtils.isSafeUrl("http://m.shop.example.bad.example/", app));
    }

    @Test
    public void portalReadsReturnTheMessageAndTheWhiteHosts() throws Exception {
        // The portal message is compared after trim, the same way downloadPageMessageCheck stores
        // it.
        assertEquals("http://www.portal.example/go/rgn/kaka/download.html", KaKaLibApiProcesser.readHuoyanPrMsg().trim());
        assertTrue(KaKaLibApiProcesser.readWhiteHosts().contains("m.shop.example"));
    }

    @Test
    public void qrSearchesReturnTheSecurityAndTheCardsLink() throws Exception {
        Outcome<DBarcodeResult> qr = new Outcome<DBarcodeResult>();
        KaKaLibApiProcesser.asyncSearchQRCode(app, "http://bad.example/x", qr);
        // The callback delivers the raw DBarcodeResult; DBarcodeInfoResult wraps it to read the
        // black and white flags.
        DBarcodeInfoResult info = new DBarcodeInfoResult((DBarcodeResult) qr.get());
        assertTrue(info.isUrlBlack());
        assertEquals("http://bad.example/x", info.getContent());

        Outcome<TBDBarcodeResult> qr4Taobao = new Outcome<TBDBarcodeResult>();
        KaKaLibApiProcesser.asyncSearchQRCode4Taobao(app, "http://m.shop.example/x", qr4Taobao);
        assertEquals(DBarcodeResult.SECURITY_WHITE, ((TBDBarcodeResult) qr4Taobao.get()).getSecurity());
    }

    @Test
    public void coApiVariantsSendThePackageAndAnswerAlike() throws Exception {
        // Switched back in tearDown.
        KaKaLibConfig.USE_CO_API = true;
        Outcome<ProductInfo> product = new Outcome<ProductInfo>();
        KaKaLibApiProcesser.asyncSearchBarCode(app, CodeType.BAR, ProductScanTest.PRODUCT, product);
        ProductInfo info = product.get();
        assertEquals("清泉天然矿泉水", info.getKeyword());
        assertTrue(info.hasAnyPrice());

        Outcome<MailTraceWrapper> express = new Outcome<MailTraceWrapper>();
        KaKaLibApiProcesser.asyncSearchExpress(app, "668801234567", express);
        assertEquals(3, ((MailTraceWrapper) express.get()).getTraces().size());

        Outcome<DBarcodeResult> qr = new Outcome<DBarcodeResult>();
        KaKaLibApiProcesser.asyncSearchQRCode(app, "http://m.shop.example/x", qr);
        assertTrue(new DBarcodeInfoResult((DBarcodeResult) qr.get()).isUrlWhite());
    }

    @Test
    public void emptyOfflinePriceCardLeavesTheOnlinePriceAndTheTitle() {
        // Registers KakaLibMTopParserHelper's BaseCard deserializer on fastjson's global config so
        // the cardList entries can be parsed; the registration is global and stays for later
        // tests.
        ParserConfig.getGlobalInstance().putDeserializer(BaseCard.class, new KakaLibMTopParserHelper.BaseCardDeserializer());
        ProductInfo info = JSON.parseObject("{\"resultCode\":\"0\",\"keyword\":\"清泉\",\"cardList\":["
                + "{\"cardNo\":4,\"auctionList\":[]},{\"cardNo\":1,\"title\":\"清泉 550ml\"},"
                + "{\"cardNo\":8,\"auctionList\":[{\"price\":\"25.00\",\"lowest\":\"1\"}]}]}", ProductInfo.class);
        // The empty auctionList of the first card does not stop the price in the last card from
        // counting.
        assertTrue(info.hasAnyPrice());
        assertEquals("清泉 550ml", info.getTitle());
    }

    @Test
    public void gatewayErrorsReachTheCallbackWithTheirText() throws Exception {
        Outcome<ProductInfo> product = new Outcome<ProductInfo>();
        KaKaLibApiProcesser.asyncSearchBarCode(app, CodeType.BAR, "not-a-code", product);
        // The failure arrives as a KakaLibMTopRequestException carrying the gateway's error text.
        KakaLibMTopRequestException error = product.get();
        assertEquals("条码格式不正确", error.getErrorInfo());
    }
}
