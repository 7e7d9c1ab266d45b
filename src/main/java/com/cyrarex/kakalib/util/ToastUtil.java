/*
 * Shows a short or long toast from a string resource id or a plain text; each call makes and shows
 * a new Toast at once, and Toast.makeText needs a thread with a looper, normally the UI thread.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息的工具类
 */
public class ToastUtil {

	public static void toastShortMsg(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
	}

	public static void toastLongMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void toastLongMsg(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
	}
}
