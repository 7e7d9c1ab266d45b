/*
 * Shared helpers for the SDK: checking URLs against a stored host white list, opening URLs and
 * apps, the clipboard, device and app facts, and saving files. writeWhiteHosts and isSafeUrl share
 * one private preferences file and key, so the list stored by the first is the one the second
 * matches against. downloadPageMessageCheck reads the portal message on a worker thread into a
 * volatile field. openHuoyanDownloadPage reads that field later on the caller's thread and falls
 * back to a market link until it is set. openAnUrlByBrowser and openApp both go through one
 * startActivity helper, which reports failure as false instead of throwing.
 */
package com.cyrarex.kakalib.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.cyrarex.kakalib.KakaLibWebActivity;
import com.cyrarex.kakalib.R;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDK的通用工具方法
 */
public class KaKaLibUtils {

	private static final String TAG = "KaKaLibUtils";

	/**
	 * Private preferences file shared by writeWhiteHosts and isSafeUrl; a list stored under
	 * another file or key name would no longer be read.
	 */
	private static final String PREFS_NAME = "kakalib_config";

	private static final String KEY_WHITE_HOSTS = "white_hosts";

	/** The promotion message read from the portal, null until downloadPageMessageCheck has read it. */
	private static volatile String huoyanPrMsg;

	public static boolean isHttpUrl(String url) {
		// URLUtil checks only the scheme prefix, without regard to case, and returns false for
		// null; openHuoyanDownloadPage relies on that while no message has been read.
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}

	/**
	 * Stores the white list read from the portal: host names separated by line breaks, commas or
	 * spaces.
	 */
	public static void writeWhiteHosts(Context context, String whiteHosts) {
		// commit writes synchronously, so the list is on storage when this returns.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_WHITE_HOSTS, whiteHosts)
				.commit();
	}

	/**
	 * True when the URL's host is a stored white host or one of its sub-domains.
	 */
	public static boolean isSafeUrl(String url, Context context) {
		String host = Uri.parse(url).getHost();
		if (context == null || TextUtils.isEmpty(host)) {
			return false;
		}
		host = host.toLowerCase();
		String whiteHosts = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_WHITE_HOSTS,
				"");
		// The split yields an empty first item when the list starts with a separator, and an empty
		// stored list yields only ""; the length check skips these, so an empty list makes every
		// URL unsafe.
		for (String whiteHost : whiteHosts.toLowerCase().split("[,\\s]+")) {
			// The leading dot keeps matches on label bounds: with m.shop.example stored,
			// shop.m.shop.example matches but notm.shop.example does not.
			if (whiteHost.length() > 0 && (host.equals(whiteHost) || host.endsWith("." + whiteHost))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the URL with the first of KaKaLibConfig.customOpenBrowserIntents that starts; else, unless
	 * KaKaLibConfig.useDefaultBrowserInHuoYanSDK asks for the SDK's own page, with the system's
	 * browser; else, or when no browser starts, in KakaLibWebActivity.
	 */
	public static boolean openAnUrlByBrowser(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		if (KaKaLibConfig.customOpenBrowserIntents != null) {
			// Each configured intent is copied before setData, so the shared templates in
			// KaKaLibConfig stay unchanged between calls.
			for (Intent candidate : KaKaLibConfig.customOpenBrowserIntents) {
				if (startActivity(context, new Intent(candidate).setData(uri))) {
					return true;
				}
			}
		}
		// Falls through to the SDK's own page both when the flag is set and when no app handles
		// ACTION_VIEW for the URI.
		if (!KaKaLibConfig.useDefaultBrowserInHuoYanSDK && startActivity(context, new Intent(Intent.ACTION_VIEW, uri))) {
			return true;
		}
		// The result is false only when even KakaLibWebActivity cannot be started.
		return startActivity(context, new Intent(context, KakaLibWebActivity.class).setData(uri));
	}

	private static boolean startActivity(Context context, Intent intent) {
		// Starting an activity from a context that is not an activity needs a new task; the flag
		// is added to the given intent itself.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Any failure, such as no matching activity, is logged and turned into false, so the
		// caller can try its next choice.
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			KakaLibLog.Loge(TAG, "start " + intent + " failed: " + e.getLocalizedMessage());
			return false;
		}
	}

	public static boolean copyTextToClipboard(Context context, String text) {
		try {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// A null context or a missing clipboard service throws inside the try and yields
			// false.
			clipboard.setPrimaryClip(ClipData.newPlainText("kakalib", text));
			return true;
		} catch (Exception e) {
			KakaLibLog.Loge(TAG, "copy failed: " + e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Shows the text as it is, with URLs in it left as plain text rather than links, so that a URL
	 * opens only through the SDK's URL check.
	 */
	public static void setTextViewFilterUrl(Context context, TextView textView, String text) {
		// The mask is cleared before setText because links are made when the text is set; clearing
		// it afterwards would leave those links in place.
		textView.setAutoLinkMask(0);
		textView.setLinksClickable(false);
		textView.setText(text);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static String getAppVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// An app without a version name gives "", as does a failed lookup.
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The device id, or "" where the phone state may not be read.
	 */
	public static String getIMEI(Context context) {
		try {
			// Without the phone state permission, or with no telephony service, the call throws
			// and "" is returned; a null id also becomes "".
			return nonNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return nonNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A null launch intent, for an app that is missing or has no launcher entry, returns false
		// without starting anything.
		return intent != null && startActivity(context, intent);
	}

	/**
	 * Reads the portal's promotion message once, on a thread of its own. openHuoyanDownloadPage opens
	 * the download page it names.
	 */
	public static void downloadPageMessageCheck() {
		// Once a message is stored, no further reads are made; an empty reply or a failure leaves
		// the field null, so the next call tries again.
		if (huoyanPrMsg != null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String msg = KaKaLibApiProcesser.readHuoyanPrMsg();
					if (!TextUtils.isEmpty(msg)) {
						// The message is stored trimmed, so stray spaces or line breaks around the
						// reply reach neither isHttpUrl nor the opened URL.
						huoyanPrMsg = msg.trim();
					}
				} catch (Exception e) {
					KakaLibLog.Loge(TAG, "readHuoyanPrMsg e" + e.getLocalizedMessage());
				}
			}
		}).start();
	}

	/**
	 * Opens the download page of the companion app named by the portal's message, or its market page
	 * while no message has been read.
	 */
	public static boolean openHuoyanDownloadPage(Context context) {
		String url = huoyanPrMsg;
		if (!isHttpUrl(url)) {
			url = "market://details?id=" + context.getString(KakaLibResourceUtil.getStringIdByName(context,
					"kakalib_kaka_package_name", R.string.kakalib_kaka_package_name));
		}
		return openAnUrlByBrowser(context, url);
	}

	public static boolean saveFile(byte[] data, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// FileOutputStream truncates an existing file, so its old content is replaced; only
			// IOException is caught.
			out.write(data);
			return true;
		} catch (IOException e) {
			KakaLibLog.Loge(TAG, "saveFile e" + e.getLocalizedMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					// A failed close is ignored, and the result stays true.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The picture file decoded small enough for width x height, and stretched to exactly that size
	 * when fill is true; null when it cannot be read. The format and quality describe how the file
	 * was written and are not needed to read it back.
	 */
	public static Bitmap getChapedBitmap(String path, Bitmap.CompressFormat format, int width, int height, boolean fill,
			int quality, boolean filter) {
		return ImageTool.createThumbnail(new File(path), width, height, !fill);
	}
}
