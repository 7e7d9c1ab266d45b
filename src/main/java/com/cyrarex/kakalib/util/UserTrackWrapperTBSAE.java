/*
 * Forwards the library's user-tracking calls (page lifecycle, control clicks, list selections,
 * searches, custom events and the login user) to a TBSAE instance. init builds that instance from
 * the application context and sets its key, channel, optional debug mode and crash handler before
 * calling its init; destory uninitialises it and clears the field, so a later init can build a
 * fresh one. Each reporting method returns at once when KaKaLibConfig.needUserTrack is false, and
 * otherwise reaches the instance through getTbsae, which throws a RuntimeException if init has not
 * created it. Reported names carry the UT_SDK_PRE prefix, except the fixed search control name.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBSAE;

/**
 * Usertrack统计服务
 */
public class UserTrackWrapperTBSAE implements UserTrackWrapperABS {

	/**
	 * Set by init and cleared by destory; null means tracking is not initialised, and getTbsae
	 * turns that state into an exception.
	 */
	private TBSAE tbsae;

	/**
	 * Shifted text that init passes through getUTText with a shift of -5 to get the second
	 * argument of setKey.
	 */
	private final String text = "i>k88f9;gg>>9<h<kh;h8>89j;59fh;g";

	public UserTrackWrapperTBSAE() {

	}

	/**
	 * Throws instead of returning null, so a reporting call made before init, or after destory,
	 * fails loudly rather than being dropped.
	 */
	private TBSAE getTbsae() {
		if (tbsae == null) {
			// 防止没有检测到初始化
			KakaLibLog.Loge("TAG", "$$$$$$TBSAE 没有初始化$$$$$$$");
			throw new RuntimeException("请检查是否导入了Usertrack的jar包，建议为1.3.2以上版本");
		}
		return tbsae;
	}

	/**
	 * Synchronized, so concurrent init calls run one after another. When needUserTrack is false it
	 * returns before building anything and tbsae stays as it was.
	 */
	public synchronized void init(Context applicationContext) {
		if (applicationContext == null) {
			new RuntimeException("Context不能为空");
		}
		if (!KaKaLibConfig.needUserTrack) {
			return;

		}
		// A previous instance is uninitialised and cleared before a new one is built, so calling
		// init twice does not leave two TBSAE objects initialised.
		if (null != tbsae) {
			destory();
		}

		// An Error thrown while building or setting up the tracker, such as a class from the
		// tracking library not being found, is caught and rethrown as a RuntimeException with the
		// same message getTbsae uses.
		try {
			// The context's getApplicationContext is what the tracker keeps, not the context
			// passed in.
			tbsae = new TBSAE(applicationContext.getApplicationContext(), "HuoYanSDK");

			// 解出经过位移的密钥
			String ut = getUTText(text, -5);
			tbsae.setKey("YOUR_APP_KEY", ut);
			// The channel is the value KaKaLibApiProcesser.getMTopTTID returns for the same
			// context.
			tbsae.setChannel(KaKaLibApiProcesser.getMTopTTID(applicationContext));

			// 打开Debug开关
			if (!(KaKaLibConfig.isReleaseMode)) {

				tbsae.turnDebug();

			}

			if (KaKaLibConfig.needCatchCrash) {

				tbsae.crashHandler.turnOn();

			}

			// Called last, after key, channel, debug mode and crash handler have been set on the
			// instance.
			tbsae.init();
		} catch (Error error) {

			KakaLibLog.Loge("TAG", "$$$$$$TBSAE 没有初始化$$$$$$$");
			throw new RuntimeException("请检查是否导入了Usertrack的jar包，建议为1.3.2以上版本");
		}

	}

	/**
	 * for activity lifecycle
	 * 
	 * @param pageName
	 */
	@Override
	public void onCreatePage(String pageName) {
		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}
		// The four page lifecycle methods call page.create, enter, leave and destroy with the same
		// prefixed name, so one pageName gives one tracked key across all four.
		getTbsae().page.create(UT_SDK_PRE + pageName);

	}

	/**
	 * for activity lifecycle
	 * 
	 * @param pageName
	 */
	@Override
	public void onResumePage(String pageName) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}
		getTbsae().page.enter(UT_SDK_PRE + pageName);
	}

	/**
	 * for activity lifecycle
	 * 
	 * @param pageName
	 */
	@Override
	public void onPausePage(String pageName) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}

		getTbsae().page.leave(UT_SDK_PRE + pageName);
	}

	/**
	 * for activity lifecycle
	 * 
	 * @param pageName
	 */
	@Override
	public void onDestroyPage(String pageName) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}

		getTbsae().page.destroy(UT_SDK_PRE + pageName);

	}

	/**
	 * 点击手机的返回键
	 */
	@Override
	public void onKeyBack() {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}
		if (null == getTbsae()) {
			return;
		}

		getTbsae().page.goBack();
	}

	/**
	 * 按钮点击接口
	 * 
	 * @param btnName 请指定按钮名称，例如：核对界面的“yes”，“no” 等等
	 */
	@Override
	public void onButtonClick(String btnName) {
		if (!KaKaLibConfig.needUserTrack) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}

		// Reported through page.ctrlClicked as a CT.Button control; the two-argument overload
		// instead names the page explicitly through adv.ctrlClicked.
		getTbsae().page.ctrlClicked(CT.Button, UT_SDK_PRE + btnName);
	}

	/**
	 * 按钮点击接口
	 * 
	 * @param pageName 页面名称
	 * @param value 请指定按钮名称，例如：核对界面的“yes”，“no” 等等
	 */
	@Override
	public void onButtonClick(String pageName, String value) {

		if (!KaKaLibConfig.needUserTrack) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}
		// Both the page name and the button value get the UT_SDK_PRE prefix.
		getTbsae().adv.ctrlClicked(UT_SDK_PRE + pageName, CT.Button, UT_SDK_PRE + value);
	}

	/**
	 * 图片点击接口
	 * 
	 * @param btnName 请指定图片名称
	 */
	@Override
	public void onImageClick(String btnName) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}
		if (null == getTbsae()) {
			return;
		}

		getTbsae().page.ctrlClicked(CT.Image, UT_SDK_PRE + btnName);
	}

	/**
	 * 输入框聚焦点击接口
	 * 
	 * @param btnName 请指定输入框名称
	 */
	@Override
	public void onFocus(String btnName) {
		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}
		if (null == getTbsae()) {
			return;
		}

		// Focusing an input is reported as a click on a CT.Text control, the same way images use
		// CT.Image and dialog buttons CT.Dialog.
		getTbsae().page.ctrlClicked(CT.Text, UT_SDK_PRE + btnName);
	}

	/**
	 * 对话框点击接口
	 * 
	 * @param btnName 请指定按钮名称，例如：核对界面的“yes”，“no” 等等
	 */
	@Override
	public void onDialogClick(String btnName) {
		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}
		if (null == getTbsae()) {
			return;
		}

		getTbsae().page.ctrlClicked(CT.Dialog, UT_SDK_PRE + btnName);
	}

	@Override
	public void updateLoginUser(String userName) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}

		// The account name is prefixed like every other reported name.
		getTbsae().updateUserAccount(UT_SDK_PRE + userName);
	}

	/**
	 * 搜索向UT传递搜索词
	 * 
	 * @param keyWord
	 */
	@Override
	public void searchWord(String keyWord) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}

		/**
		 * 点击控件 参数1：表示控件类型 (Button，Text，Dialog，List，Image) , 参数2：表示控件名称
		 * 参数3：附加的控件参数，属性格式为:“attributeName=attributeValue”
		 */
		String attribute = "search_keyword=" + keyWord;
		// The control name "SearchKeywords" is sent without the UT_SDK_PRE prefix. The keyword
		// travels as the attribute "search_keyword=<keyWord>".
		getTbsae().adv.ctrlClicked(CT.Button, "SearchKeywords", new String[]{attribute});
	}

	/**
	 * 列表项点击接口
	 * 
	 * @param name 列表名称
	 * @param position 点击的位置
	 */
	@Override
	public void onItemClick(String name, int position) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}
		if (null == getTbsae()) {
			return;
		}

		// The position is passed through unchanged.
		getTbsae().page.itemSelected(CT.List, UT_SDK_PRE + name, position);
	}

	/**
	 * 普通事件提交
	 * 
	 * @param pageName
	 * @param time
	 */
	@Override
	public void commitEvent2001(String pageName, int time) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}
		// Same call as commitEvent(pageName, eventId, time) with the event id fixed at 2001; the
		// two empty strings are fixed and time is boxed to Integer.
		getTbsae().ext.commitEvent(UT_SDK_PRE + pageName, 2001, "", "", Integer.valueOf(time));
	}

	/**
	 * 普通事件提交
	 * 
	 * @param pageName
	 * @param eventId
	 * @param time
	 */
	@Override
	public void commitEvent(String pageName, int eventId, int time) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}
		getTbsae().ext.commitEvent(UT_SDK_PRE + pageName, eventId, "", "", Integer.valueOf(time));
	}

	/**
	 * 普通事件提交
	 * 
	 * @param eventName
	 * @param value
	 */
	@Override
	public void commitEvent(String eventName, String value) {

		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}

		if (null == getTbsae()) {
			return;
		}
		String[] args = new String[1];
		// The attribute is built as "vaule=" plus the value, so a value of "ok" is sent as
		// "vaule=ok".
		String attribute = "vaule=" + value;
		args[0] = attribute;
		// Fixed event id SDKEventId. The value is sent as the only element of the attribute array.
		getTbsae().ext.commitEvent(UT_SDK_PRE + eventName, SDKEventId, "", "", "", args);
	}

	@Override
	public void destory() {
		if (!(KaKaLibConfig.needUserTrack)) {
			return;
		}
		// Reads the field directly instead of through getTbsae, so calling destory when nothing is
		// initialised returns quietly instead of throwing.
		if (null == tbsae) {
			return;
		}
		tbsae.uninit();
		tbsae = null;
	}

	/**
	 * Upper-cases the text, adds num to every char code, then lower-cases the result; for example
	 * "h" with -5 becomes 'H' (72), then 'C' (67), then "c". The char addition wraps within 16
	 * bits, and the parameter text hides the field of the same name.
	 */
	public String getUTText(String text, int num) {
		StringBuilder sb = new StringBuilder();
		text = text.toUpperCase();
		int size = text.length();

		for (int i = 0; i < size; i++) {
			char c = text.charAt(i);
			c += num;
			sb.append(c);
		}
		return sb.toString().toLowerCase();
	}
}
