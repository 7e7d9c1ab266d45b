/*
 * Checks the SDK's web screen against Robolectric's WebView shadow. The screen loads the URL of
 * its VIEW intent, keeps http links inside the WebView and hands other schemes and downloads to
 * the system as intents. Its back and forward buttons follow the WebView history, and back at the
 * start of the history closes the screen.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

@RunWith(KakaLibTestRunner.class)
public class WebActivityTest {

    @Test
    public void webPageLoadsNavigatesAndHandsOtherLinksAndDownloadsToTheSystem() {
        KakaLibWebActivity page = Robolectric.buildActivity(KakaLibWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.shop.example/page"))).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.kakalib_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://m.shop.example/page", shadow.getLastLoadedUrl());
        View back = page.findViewById(R.id.buttonWebViewBack);
        View forward = page.findViewById(R.id.buttonWebViewForward);
        assertFalse(forward.isEnabled());

        WebViewClient client = shadow.getWebViewClient();
        // false means the WebView loads the http link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://m.shop.example/next"));
        // The history entries are pushed by hand, giving back and forward two entries to move
        // between.
        shadow.pushEntryToHistory("http://m.shop.example/page");
        shadow.pushEntryToHistory("http://m.shop.example/next");
        back.performClick();
        assertEquals("http://m.shop.example/page", webView.getUrl());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals("http://m.shop.example/next", webView.getUrl());
        assertFalse(forward.isEnabled());

        // A tel link is taken out of the WebView and started as an intent with that link as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(page).getNextStartedActivity().getDataString());
        shadow.getDownloadListener().onDownloadStart("http://m.shop.example/app.apk", "ua", "", "application/octet-stream", 10);
        assertEquals("http://m.shop.example/app.apk", shadowOf(page).getNextStartedActivity().getDataString());

        // The first click goes back to the first entry. The second finds no earlier entry and
        // finishes the activity.
        back.performClick();
        back.performClick();
        assertTrue(page.isFinishing());
    }
}
