/*
 * Contract for page, control and event tracking calls made from the SDK's screens. The constants
 * here are shared with implementations, which add the prefix to names and use the event ID for
 * generic SDK events.
 */
package com.cyrarex.kakalib.util;

/**
 * 为开发者适配不同的uttbs打点方案
 */
public interface UserTrackWrapperABS {
	
	/**tbs打点统计的前缀*/
	public static final String UT_SDK_PRE = "FEScan_";
	
	/**SDK通用事件的事件ID**/
	public static final int SDKEventId = 61007;
	

	/**
	 * 以下方法为最普通的页面打点统计,配合页面生命周期的方法使用
	 */
	
	/**
	 * 对应onCreate方法的打点
	 */
	void onCreatePage(String pageNameString);
	
	/**
	 * 对应onResume方法的打点
	 */
	void onResumePage(String pageNameString);
	
	/**
	 * 对应onPause方法的打点
	 */
	void onPausePage(String pageNameString);
	
	/**
	 * 对应onDestroy方法的打点
	 */
	void onDestroyPage(String pageNameString);

	/**
	 * 返回按键的打点
	 */
	void onKeyBack();
	
	/**
	 * 通用的按钮点击的打点
	 */
	void onButtonClick(String buttonNameString);
	
	/**
	 * 区分是哪个页面的哪个按钮的点击打点
	 */
	void onButtonClick(String buttonNameString,String value);
	
	/**
	 * 通用的图片被点击的打点
	 */
	void onImageClick(String buttonNameString);
	
	/**
	 * 通用的文本焦点打点
	 */
	void onFocus(String buttonNameString);
	
	/**
	 * 通用的对话框点击的打点
	 */
	void onDialogClick(String buttonNameString);
	
	/**
	 * 通用的用户登录的打点
	 */
	void updateLoginUser(String userName);
	
	/**
	 * 用户搜索输入时的历史打点
	 */
	void searchWord(String keyWord);
	
	/**
	 * 列表项点击的打点**/
	void onItemClick(String btnName,int value);
	
	/**
	 * 提交事件ID为2001的打点
	 */
	void commitEvent2001(String pageName,int time);
	

	/**
	 * 提交指定事件ID的打点
	 */
	void commitEvent(String pageName,int key,int time);

	/**提交SDK通用事件的打点**/
	void commitEvent(String category,String value);
	
	
	/**
	 * In the TBS implementation this shuts the tracking library down, so no tracking should be
	 * called after it.
	 */
	void destory();
	
}
