/*
 * Process-wide static settings that the other SDK classes read when they run. KakaLibLog,
 * KakaLibResourceUtil and UserTrackWrapperTBS consult these fields on each call, so a change takes
 * effect on their next call. sdkGlobalInit should run after isReleaseMode is set, because it
 * copies that flag into the log switch once.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;

import java.util.ArrayList;

/**
 * kakalibapp配置类，用于定制一些通用内容
 */
public class KaKaLibConfig {
	
	/**HUOYAN_SDK版本记录，暂时起到标识作用**/
	public static final String HUOYAN_SDK_VERSION = "huoyanSDK2.6.0.9-SNAPSHOT";
	public static final boolean isJar = true;
	protected final static String TAG = "KaKaLibConfig";
	public static boolean USE_CO_API = false;
	public static int initLayoutId = 0;
	/**是否在SDK中使用默认浏览器*/
	public static boolean useDefaultBrowserInHuoYanSDK;
	/**自定义的打开浏览器的Intent候选集*/
	public static ArrayList<Intent> customOpenBrowserIntents = null;
	
	/**
	 * 是否为发布模式<br>
	 * true：关闭日志输出，资源找不到时不抛出异常<br>
	 * false：开发模式，在logcat中输出日志
	 */
	public static boolean isReleaseMode = false;
	/**
	 * 相机画面的显示角度
	 */
	private static int cameraDisplayOrientation = 90;

	static {
		// Goes through the setter so that the device correction below also applies to the default
		// of 90.
		setCameraDisplayOrientation(90);
	}

	public static int getCameraDisplayOrientation() {
		return cameraDisplayOrientation;
	}
	/**
	 * The correction is added to whatever value is passed in: on a matching device, 90 is stored
	 * as 180. Passing a value that is already corrected would add 90 again.
	 */
	public static void setCameraDisplayOrientation(int orientation) {
		// 魅族M9的相机需要额外旋转90度
		if(Build.MODEL.contains("M9") && Build.BRAND.contains("Meizu")){
			orientation += 90;
		}
		cameraDisplayOrientation = orientation;
	}
	
	/**
	 * 是否需要进行taosdk的初始化
	 **/
	public static boolean needInitTaosdk = true; 
	
	/**是否需要打开Activity的动画*/
	public static boolean needInitAnim = true;
	
	/**
	 * 是否需要打开Tbs打点的功能
	 */
	public static boolean needUserTrack = true;
	
	/**
	 * 是否需要捕获崩溃
	 */
	public static boolean needCatchCrash = false;
	
	/**
	 * 接入方的标识
	 */
	public static String clientIdentification = "";
	/**
	 * 和clientIdentification要成对的一个标识
	 */
	public static String clientAppkey = "";

	/**
	 * Default host, returned by getMTOP_HOST until setMTOP_HOST replaces it.
	 */
	private static String MTOP_HOST = "http://api.m.taobao.com";
	
	/**
	 * 用于区分是在哪里使用的Logo搜索功能
	 */
	private static String logoSearchBusinessType;
	
	public static String getLogoSearchBusinessType() {
		return logoSearchBusinessType;
	}

	public static void setLogoSearchBusinessType(String logoSearchBusinessType) {
		KaKaLibConfig.logoSearchBusinessType = logoSearchBusinessType;
	}
	
	/**使用系统自带得加载条*/
	public static boolean useSystemProgressDialog = false;
	
	/**默认打开前置摄像头*/
	public static boolean useFrontCameraDefault = false;
	
	public static String getMTOP_HOST() {
		return MTOP_HOST;
	}

	public static void setMTOP_HOST(String mtopHost) {
		MTOP_HOST = mtopHost;
	}
	
	/**是否在相机界面添加放大功能*/
	private static boolean needZoom = true;
	
	public static boolean isNeedZoom() {
		return needZoom;
	}
	
	public static void setNeedZoom(boolean value) {
		needZoom = value;
	}

	/***
	 * SDK全局初始化：设置日志开关，并在后台线程读取并保存白名单host
	 */
	public static void sdkGlobalInit(final Context context) {
		// Logging is on only when not in release mode, and it is read at this moment; changing
		// isReleaseMode later does not change the log switch unless this method runs again.
		KakaLibLog.setLogSwitcher(!isReleaseMode);
		// Reads the host list off the caller's thread and returns at once, so callers cannot rely
		// on the list being stored when this method returns.
		new Thread(new Runnable() {
			public void run() {
				try {
					String whiteListMsg = KaKaLibApiProcesser.readWhiteHosts();
					// An empty or null result leaves what was stored before untouched.
					if(! TextUtils.isEmpty(whiteListMsg)) {
						KaKaLibUtils.writeWhiteHosts(context, whiteListMsg);
					}
				}catch(Exception e) {
					// Any failure is only logged; it never reaches the caller.
					KakaLibLog.Loge(TAG, "writeWhiteHosts e" + e.getLocalizedMessage());
				}
			}
		}).start();
		
	}
	
}
