/*
 * Looks up the ids of the title bar's left and right buttons by name at run time through
 * KakaLibResourceUtil, so they resolve in the host app's resources.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;

/**
 * 标题栏按钮的资源ID，按名称查找，见布局 kakalib_title_bar
 */
public class KakaLibTitleBarHelper {

	public static int getLeftButtonId(Context context) {
		return KakaLibResourceUtil.getIdByName(context, "kakalib_button_nav_left");
	}

	public static int getRightImageButtonId(Context context) {
		return KakaLibResourceUtil.getIdByName(context, "kakalib_button_nav_right");
	}
}
