/*
 * Sends all SDK log output under one Android tag, with the caller's tag written before the message
 * as "TAG#MSG". A call whose tag or message is null is dropped silently. The static switch, which
 * KaKaLibConfig.sdkGlobalInit sets, turns all output on or off for the whole process.
 */
package com.cyrarex.kakalib.util;

import android.util.Log;

/**
 * SDK的日志工具，可通过开关关闭日志输出
 */
public final class KakaLibLog {

	/**
	 * a switcher to print logs or not
	 */
	private static boolean isPrintLog = true;

	/**日志在哪个标签里查看*/
	private static final String HUOYAN = "HuoYanSdk";
	
	public static boolean getLogStatus(){
	    return isPrintLog ; 
	}
	/**
	 * change the status of print logs status
	 */
	public static void setLogSwitcher(boolean status) {
		isPrintLog = status;
	}

	/**
	 * For example, Logd("Res", "x") writes "Res#x" at debug level under the tag HuoYanSdk.
	 */
	public static void Logd(String TAG, String MSG) {
		if (TAG != null && MSG != null) {
			if (isPrintLog) {
				Log.d(HUOYAN, TAG + "#" + MSG);
			}
		}
	}

	public static void Loge(String TAG, String MSG) {
		if (TAG != null && MSG != null) {
			if (isPrintLog) {
				Log.e(HUOYAN, TAG + "#" + MSG);
			}
		}
	}

	public static void Logi(String TAG, String MSG) {
		if (TAG != null && MSG != null) {
			if (isPrintLog) {
				Log.i(HUOYAN, TAG + "#" + MSG);
			}
		}
	}

	public static void Logv(String TAG, String MSG) {
		if (TAG != null && MSG != null) {
			if (isPrintLog) {
				Log.v(HUOYAN, TAG + "#" + MSG);
			}
		}
	}

	public static void Logw(String TAG, String MSG) {
		if (TAG != null && MSG != null) {
			if (isPrintLog) {
				Log.w(HUOYAN, TAG + "#" + MSG);
			}
		}
	}
	
	/**
	 * 打印此刻线程及当前某一执行步骤的时间，建立在分析一段程序各个步骤
	 * 的执行时间，加一系列的标签，就可以区分来了
	 */
	public static void printTime(String event) {
		// The message is built only when logging is on. It goes out at error level and carries the
		// current time in milliseconds and the current thread's name.
		if(isPrintLog) {
			String threadName = Thread.currentThread().getName();
			Loge("Time",System.currentTimeMillis()+" # "+event+"@" + "threadThread:"+threadName);
		}
	}
	
}
