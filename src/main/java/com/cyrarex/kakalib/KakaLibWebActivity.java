/*
 * Shows a single URL taken from the launching Intent's data in a full-screen WebView with back and
 * forward buttons. Valid web URLs load inside the WebView, while other schemes and downloads are
 * handed to the system through ACTION_VIEW intents. Layout and view ids are looked up by name,
 * with the compiled R ids as fallback.
 */
package com.cyrarex.kakalib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibWebActivity extends Activity {
	public static final String TAG = KakaLibWebActivity.class.getSimpleName();
	private WebView mWebView;
	private WebViewClient webViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Valid URLs return false so the WebView loads them itself; any other URL is never
			// loaded here.
			boolean isValidURLFlag = URLUtil.isValidUrl(url);

			if (isValidURLFlag) {
				// 正常加载
				return false;
			} else {

				try {
					// 处理非网络跳转
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				} catch (Exception e) {
				}
				// Returns true even if no activity can handle the intent, so the URL is dropped
				// rather than loaded.
				return true;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_web", R.layout.kakalib_web));
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			init(uri);
		} else {
			finish();
		}

		int backButtonId = KakaLibResourceUtil.getIdByName(this, "buttonWebViewBack", R.id.buttonWebViewBack);
		final View backButton = findViewById(backButtonId);

		int forwardButtonID = KakaLibResourceUtil.getIdByName(this, "buttonWebViewForward",R.id.buttonWebViewForward);
		final View forwardButton = findViewById(forwardButtonID);

		// Forward starts disabled and is refreshed only after a button click, from canGoForward.
		forwardButton.setEnabled(false);
		View.OnClickListener navButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (v.getId() == backButtonId) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						// Back with no history closes the activity, so forward state needs no
						// update.
						finish();
						return;
					}
				} else if (v.getId() == forwardButtonID) {
					if (mWebView.canGoForward()) {
						mWebView.goForward();
					}
				}

				if (!mWebView.canGoForward()) {
					forwardButton.setEnabled(false);
				} else {
					forwardButton.setEnabled(true);
				}
			}
		};
		backButton.setOnClickListener(navButtonClickListener);
		forwardButton.setOnClickListener(navButtonClickListener);
	}

	private void init(Uri uri) {
		mWebView = (WebView) findViewById(KakaLibResourceUtil.getIdByName(this, "kakalib_webview", R.id.kakalib_webview));
		// With no URI the WebView is found but left unconfigured and blank.
		if (uri == null) {
			return;
		}
		String url = uri.toString();
		String ua = mWebView.getSettings().getUserAgentString();
		if (!TextUtils.isEmpty(ua)) {
			// Every occurrence of "Chrome" in the default user agent is replaced with this app's
			// package name.
			ua = ua.replace("Chrome", this.getPackageName());
			mWebView.getSettings().setUserAgentString(ua);
		}

		mWebView.setWebViewClient(webViewClient);
		KakaLibLog.Logi(TAG, "will load url + " + url);
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				try {
					// 下载交给系统处理
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}

			}
		});

		// JavaScript is enabled while file access is turned off.
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// Destroyed only if init found it.
			mWebView.destroy();
		}
	}

}
