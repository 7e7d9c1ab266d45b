/*
 * Opens another installed app by building explicit intents for the package com.taobao.taobao, and
 * reports through a boolean whether an activity was started. The search entry falls back in steps:
 * first a view intent on a search URL, then a direct activity class, and last a download page in a
 * browser.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * 调起手机淘宝的类
 */
public class KakaLibCallTaoBaoClientUtil {
    
    /**从手机淘宝直接下载*/
    private final static String TAOBAO_ANDROID_DOWNLOAD_URL = "http://m.taobao.com/channel/act/sale/tbdlhuoyan.html";
    /**
     * 通过url直接调起手机淘宝
     * @param context
     * @param paramUrl
     * @return 是否调起成功
     */
    public static boolean goTaobaoClientByUrl(final Context  context, final String paramUrl) {
		// Restricting the intent to one package means only that app can resolve it; if the app is
		// not installed the query finds nothing.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("com.taobao.taobao");
		intent.setData(Uri.parse(paramUrl));

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolves == null) {
			return false;
		}
		int nSize = resolves.size();
		if (nSize > 0) {
			try {
				// The first match is used and its class is pinned, so no chooser appears.
				intent.setClassName(intent.getPackage(),resolves.get(0).activityInfo.name);
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				// A failure to start counts as not opened rather than being thrown to the caller.
				return false;
			}
		} else {
			return false;
		}
	}
	public static boolean goTaobaoClientSearchListActivity(final Context context, String keywords ) {
		
		// A null keyword becomes an empty query, so the search still opens.
		if(keywords == null) {
			keywords = "";
		}
		String url = "http://s.taobao.com/search?q=" + Uri.encode(keywords);
		boolean forUrl = goTaobaoClientByUrl(context, url);
		
		if(forUrl) return true;
		
		//url打开失败，补救方案，直接用class跳转。
		Intent intent = new Intent();
		intent.setClassName("com.taobao.taobao", "com.taobao.tao.SearchListActivity");
		if(keywords != null) {
			intent.putExtra("search", keywords);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch(Exception e) {
			KakaLibLog.Loge("TAG", "打开淘宝com.taobao.tao.SearchListActivity页面失败" + e.getLocalizedMessage());
			// The result here is whatever the browser fallback reports.
			return KaKaLibUtils.openAnUrlByBrowser(context, TAOBAO_ANDROID_DOWNLOAD_URL);
		}
	}
	
	/**
	 * Passes itemId as if it were a scanned QR result. This returns true only when startActivity
	 * did not throw; it does not check first whether the target activity exists.
	 */
	public static boolean goTaobaoClientItemDetailActivity(final Context context, String itemId ) {
		try {
			Intent intent = new Intent();
			intent.putExtra("code", itemId);
			KakaLibLog.Logd("CODE", "传给主客的QR结果"+itemId);
			intent.putExtra("result_format", "QR_CODE");
			intent.setClassName("com.taobao.taobao", "com.taobao.tao.ScanResultActivity");
			context.startActivity(intent);
		}catch(Exception e) {
			KakaLibLog.Loge("TAG", "打开淘宝com.taobao.tao.ScanResultActivity页面失败" + e.getLocalizedMessage());
			return false;
		}
		return true;
	}
}
