/*
 * Builds a parameter map for each scan service and hands it to KakaLibMTopParserHelper, which
 * sends it and parses the reply into the given bean class. initHttpConfig must run before any
 * request, because it sets the global TTID, app secret and app key and initializes TaoSDK against
 * MTOP_API3BASE. When KaKaLibConfig.USE_CO_API is set, the barcode, QR and express lookups switch
 * to their .co API names and add the app package name as packId. In that mode barcode and express
 * also drop from version 2.0 to 1.0. The two reader methods skip MTOP and fetch text directly
 * through HttpPostUtils.
 */
package com.cyrarex.kakalib.api;

import android.app.Application;
import android.content.Context;
import android.taobao.apirequest.ApiID;
import android.taobao.common.SDKConfig;
import android.taobao.common.TaoSDK;
import android.taobao.util.Base64;
import android.text.TextUtils;

import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.DBarcodeResult;
import com.cyrarex.kakalib.api.beans.MailTraceWrapper;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.api.beans.TBDBarcodeResult;
import com.cyrarex.kakalib.util.HttpPostUtils;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.decode.CodeType;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class KaKaLibApiProcesser
{
	
	public static final String V_1_0_API = "1.0";
	public static final String V_2_0_API = "2.0";
	
	public static final String BAR_API = "mtop.etao.kaka.barcode.search";
	public static final String BAR_API_CO = "mtop.etao.kaka.barcode.search.co";
	
	public static final String QR_API = "mtop.etao.kaka.dbarcode.search";
	public static final String QR_API4TAOBAO = "mtop.etao.kaka.dbarcode4tb.search";
	public static final String QR_API_CO = "mtop.etao.kaka.dbarcode.search.co";
	
	public static final String EXPRESS_API = "mtop.etao.kaka.mailtrace";
	public static final String EXPRESS_API_CO = "mtop.etao.kaka.mailtrace.co";
	
	public static final String CHECK_URL_SAFE_API = "mtop.etao.dbarcode.search";
	
	public static final String PRODUCT_INFO_TAOBAO_API = "mtop.etao.kaka.barcode4tb.search";
	
	public static final String LOGO_SEARCH_API = "mtop.etao.kaka.logo.search";
	
	public final static String READ_HUOYAN_PR_MSG_API = "http://www.portal.example/go/rgn/iphone/taobao_huoyan_msg.php";
	
	public final static String READ_WHITE_LIST_API = "http://www.portal.example/go/rgn/kaka/whitelist.php";

	private final static String MTOP_TTID_KEY = "YOUR_TTID";
	/**
	 * Returns the bare key, unlike getMTopTTID; initHttpConfig registers this bare value as the
	 * global TTID.
	 */
	public static String getTTID()
	{
		return MTOP_TTID_KEY;
	}
	/**
	 * 获取接口访问ttid, 格式:ttid@taobaohuoyan_android_版本
	 * @param context
	 */
	public static String getMTopTTID(Context context) 
	{	
		StringBuilder ttid = new StringBuilder(MTOP_TTID_KEY);
		// The result is the key, then the fixed infix, then the app version name, so a version
		// name of 3.2 gives the key followed by @taobaohuoyan_android_3.2.
		ttid.append("@taobaohuoyan_android_").append(KaKaLibUtils.getAppVersionName(context));
		return ttid.toString();
	}
	
	public static ApiID asyncSearchBarCode4Taobao(Context context, int codeType, String comment, HttpRequstCallback<TBBarcodeResult> requestCallback){
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("content", comment);
		// codeType indexes CodeType.strTypes directly, so it must be a valid index there, or an
		// ArrayIndexOutOfBoundsException is thrown before any request starts.
		parameters.put("type", CodeType.strTypes[codeType]);
		return KakaLibMTopParserHelper.requestMTopApi(context, PRODUCT_INFO_TAOBAO_API,V_1_0_API, parameters, requestCallback, TBBarcodeResult.class);		
	}
	
	public static ApiID asyncSearchBarCode(Context context, int codeType, String comment, HttpRequstCallback<ProductInfo> requestCallback)
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("content", comment);
		parameters.put("type", CodeType.strTypes[codeType]);
		String url = BAR_API;
		String version = V_2_0_API;
		// Example: with USE_CO_API true the request goes to BAR_API_CO at version 1.0 with packId
		// added; otherwise it goes to BAR_API at 2.0 with only content and type.
		if(KaKaLibConfig.USE_CO_API)
		{
			version = V_1_0_API;
			url = BAR_API_CO;
			parameters.put("packId", context.getPackageName());
		}
		return KakaLibMTopParserHelper.requestMTopApi(context, url, version, parameters, requestCallback, ProductInfo.class);
	}
	


	/**
	 * Unlike asyncSearchQRCode, this always uses QR_API4TAOBAO and ignores USE_CO_API.
	 */
	public static ApiID asyncSearchQRCode4Taobao(Context context, String comment, HttpRequstCallback<TBDBarcodeResult> requestCallback)
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("content", comment);
		return KakaLibMTopParserHelper.requestMTopApi(context, QR_API4TAOBAO, V_1_0_API, parameters, requestCallback, TBDBarcodeResult.class);
	}
	
	public static ApiID asyncSearchQRCode(Context context, String comment, HttpRequstCallback<DBarcodeResult> requestCallback)
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("content", comment);
		String url = QR_API;
		// Only the API name and packId change in the co branch; the version stays 1.0 either way.
		if(KaKaLibConfig.USE_CO_API)
		{
			url = QR_API_CO;
			parameters.put("packId", context.getPackageName());
		}
		return KakaLibMTopParserHelper.requestMTopApi(context, url, V_1_0_API, parameters, requestCallback, DBarcodeResult.class);
	}
	
	public static ApiID asyncSearchExpress(Context context, String mailNo, HttpRequstCallback<MailTraceWrapper> requestCallback)
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("mailNo", mailNo);
		String url = EXPRESS_API;
		String version = V_2_0_API;
		if(KaKaLibConfig.USE_CO_API)
		{
			url = EXPRESS_API_CO;
			version = V_1_0_API;
			parameters.put("packId", context.getPackageName());
		}
		return KakaLibMTopParserHelper.requestMTopApi(context, url, version, parameters, requestCallback, MailTraceWrapper.class);
	}
	
	/**
	 * Sends a single content parameter to CHECK_URL_SAFE_API at version 1.0, with no co variant.
	 */
	public static ApiID asyncCheckUrlIsSafe(Context context, String comment, HttpRequstCallback<DBarcodeInfoResult> requestCallback)
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("content", comment);
		return KakaLibMTopParserHelper.requestMTopApi(context, CHECK_URL_SAFE_API, V_1_0_API, parameters, requestCallback, DBarcodeInfoResult.class);
	}
	
	/**
	 * Blocks the calling thread until the POST completes and returns the reply's data parsed as a
	 * String. It throws RuntimeException before any network work if no business type has been
	 * configured, and it returns null when the helper sends nothing or the data is an empty
	 * object.
	 */
	public static String syncScanLogo(Context context, String featureStr)
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("content", featureStr);
		String type = KaKaLibConfig.getLogoSearchBusinessType();
		if (TextUtils.isEmpty(type)){
			throw new RuntimeException("" +
					"请调用KaKaLibConfig.setLogoSearchBusinessType(String logoSearchBusinessType)" +
					"方法设置对应的业务Type，业务Type申请请联系@李明");
		}
		parameters.put("type", type);
		return KakaLibMTopParserHelper.syncPostMTopApi(context, LOGO_SEARCH_API, V_1_0_API, parameters, String.class);
	}
	
	
	/**
	 * 读取推广消息
	 * @return
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String readHuoyanPrMsg() throws HttpResponseException,ClientProtocolException, IOException {
		// Passes null for both extra arguments of getUrlContent; any HTTP or IO failure propagates
		// to the caller, as the throws clause shows.
		return HttpPostUtils.getUrlContent(READ_HUOYAN_PR_MSG_API, null, null);
	}
	
	/**
	 * 读取白名单域名，异常抛出由上层处理
	 * @return
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String readWhiteHosts() throws HttpResponseException,ClientProtocolException, IOException {
		return HttpPostUtils.getUrlContent(READ_WHITE_LIST_API, null, null);
	}

	/**
	 * Must be called before any request helper. It stores the app key in KaKaLibConfig, and
	 * context.getApplicationContext() is cast to Application, so that context must actually be
	 * one.
	 */
	public static void initHttpConfig(Context context,String clientAppkey,String clientAppSec){
		SDKConfig.getInstance().setGlobalTTID(getTTID()).setGlobalAppSecret(clientAppSec);
		KaKaLibConfig.clientAppkey = clientAppkey;
		TaoSDK.init((Application)context.getApplicationContext(),KakaLibMTopParserHelper.MTOP_API3BASE,clientAppkey, "HuoYanAndroid","http");
	}
	
	public static String getBase64Encrypt(String str)
	{
		// Empty or null input gives an empty string, so a missing IMEI or IMSI is sent as an empty
		// parameter in getCommonApiRequest.
		if(TextUtils.isEmpty(str))
		{
			return "";
		}
		// str.getBytes() uses the platform default charset before encoding.
		return new String(Base64.encodeBase64(str.getBytes()));
	}
	
	/**
	  * 位置信息，固定返回未知位置"0,0"
	  * @return
	  */
	public static String getLoactionGpsString()
	{
		// Because this value is never empty, the fallback branch in getCommonApiRequest is never
		// taken.
		return "0,0";
	}
}
