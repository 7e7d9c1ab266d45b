/*
 * Turns an API name, a version and a parameter map into a request URL or POST body through
 * TaoApiRequest, then sends it via the shared ApiRequestMgr singleton, either asynchronously with
 * a callback or synchronously. Every path starts at getCommonApiRequest, which adds api, v,
 * encoded device ids and a gps data parameter; the caller's parameters are then added as data
 * params. Asynchronous replies reach CustomAsyncDataListener, which unwraps the response envelope,
 * parses its data with fastjson into the requested class or TypeReference, and reports success or
 * failure on the HttpRequstCallback. A static block registers BaseCardDeserializer so that
 * BaseCard values are built as the subclass matching their cardNo.
 */
package com.cyrarex.kakalib.api;

import android.content.Context;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.apirequest.TaoApiRequest;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.cyrarex.kakalib.api.KakaProtocal.CardType;
import com.cyrarex.kakalib.api.beans.BaseCard;
import com.cyrarex.kakalib.api.beans.CommentCard;
import com.cyrarex.kakalib.api.beans.ExtensionCard;
import com.cyrarex.kakalib.api.beans.PriceCard;
import com.cyrarex.kakalib.api.beans.ProductCard;
import com.cyrarex.kakalib.api.beans.PropertyCard;
import com.cyrarex.kakalib.api.beans.TaoItemCard;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KakaLibMTopParserHelper {
	protected static final String TAG = "KakaLibMTopParserHelper";
	static{
		try {
			// The registration goes into fastjson's global ParserConfig, so it affects BaseCard
			// parsing everywhere in the process, not only in these helpers.
			ParserConfig.getGlobalInstance().putDeserializer(BaseCard.class, new BaseCardDeserializer());
		}catch (NoClassDefFoundError e) {
			// fastjson 不可用时忽略
		}
	}
	/**
	 * Both constants read the host once, at class load, so a later host change in KaKaLibConfig is
	 * not seen. MTOP_API3BASE ends in '?' and is used to build URLs and to init TaoSDK; mtopApi,
	 * without the '?', is the POST target.
	 */
	public final static String  MTOP_API3BASE = KaKaLibConfig.getMTOP_HOST() + "/rest/api3.do?";
	private final static String mtopApi = KaKaLibConfig.getMTOP_HOST() + "/rest/api3.do";
	
	// 按 cardNo 反序列化为对应的卡片类型
	public static class BaseCardDeserializer implements ObjectDeserializer {

		@Override
		public BaseCard deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
			
			// Parses the whole object first so cardNo can be read before the target class is
			// chosen; the same JSONObject is then converted.
			JSONObject json = parser.parseObject();
			
			int cardNo = json.getInteger("cardNo");
			// Example: cardNo 7 (TMALL) and 8 (TAOBAO) both become PriceCard, while a number with
			// no case, such as 3 or 5, falls to the default and gives a plain BaseCard.
			switch(cardNo){
			case CardType.PRODUCT_DETAIL:
				return JSON.toJavaObject(json, ProductCard.class);
			case CardType.PROPS:
				return JSON.toJavaObject(json, PropertyCard.class);
			case CardType.TAOBAO:
			case CardType.OFFLINE_PRICE:
			case CardType.TMALL:
			case CardType.ELSEB2C:
				return JSON.toJavaObject(json, PriceCard.class);
			case CardType.COMMENT:
				return JSON.toJavaObject(json, CommentCard.class);		
			case CardType.EXTEND:
				return JSON.toJavaObject(json, ExtensionCard.class);	
			case CardType.TAO_GOODS:
				return JSON.toJavaObject(json, TaoItemCard.class);
			default:
				return JSON.toJavaObject(json, BaseCard.class);
			}
			
		}

		@Override
		public int getFastMatchToken() {
			// Tells fastjson this deserializer expects the token that opens an object.
			return JSONToken.LBRACE;	
		}
		
	}

	/**
	 * 基本的接口请求方法
	 * @param context
	 * @param apiString mtop API
	 * @param apiVersionString API版本号
	 * @param parameters
	 * @param requestCallback
	 * @param beanClazz
	 * @return
	 */
	public static <T> ApiID requestMTopApi(Context context,
                                           String apiString,
                                           String apiVersionString,
                                           HashMap<String, String> parameters,
                                           HttpRequstCallback<T> requestCallback,
                                           Class<T> beanClazz) {
		// Delegates with null headers.
		return requestMTopApi(context, apiString, apiVersionString, parameters, null, requestCallback, beanClazz);
	}
	
	/**
	 * 基本的接口请求方法
	 * @param context
	 * @param api mtop api 例如：mtop.ig.recommend.list
	 * @param apiVersionString api版本号,例如1.0
	 * @param parameters 请求参数 
	 * @param requestCallback 异步回调
	 * @param typeReference fastjson 类型反序列化
	 * @return id
	 */
	public static <T> ApiID requestMTopApi(Context context,
                                           String api,
                                           String apiVersionString,
                                           HashMap<String, String> parameters,
                                           HttpRequstCallback<T> requestCallback,
                                           TypeReference<?> typeReference) {
		// Passes a null bean class, so the listener takes the TypeReference path when parsing.
		return requestMTopApi(context, api,apiVersionString, parameters, null, requestCallback, null, typeReference);
	}
	
	/**
	 * 基本的接口请求方法（带header头）
	 * @param context
	 * @param api mtop API
	 * @param apiVersionString API版本号
	 * @param parameters
	 * @param headers
	 * @param requestCallback
	 * @param beanClazz
	 * @return
	 */
	public static <T> ApiID requestMTopApi(Context context,
                                           String api,
                                           String apiVersionString,
                                           HashMap<String, String> parameters,
                                           HashMap<String, String> headers,
                                           HttpRequstCallback<T> requestCallback,
                                           Class<T> beanClazz) {
		return requestMTopApi(context, api,apiVersionString, parameters, headers, requestCallback, beanClazz, null);
	}

	/**
	 * 请求接口
	 * @param context
	 * @param api mtop api 如：mtop.ig.recommend.list
	 * @param apiVersionString api版本号,例如1.0
	 * @param parameters 请求参数
	 * @param headers 请求头
	 * @param requestCallback 回调接口
	 * @param beanClazz 对象clazz
	 * @param typeReference fastjson 类型反序列化
	 * @return ApiId
	 */
	public static <T> ApiID requestMTopApi(Context context,
                                           String api,
                                           String apiVersionString,
                                           HashMap<String, String> parameters,
                                           HashMap<String, String> headers,
                                           HttpRequstCallback<T> requestCallback,
                                           Class<T> beanClazz,
                                           TypeReference<?> typeReference) {
		// The listener keeps the api name only for its failure log line.
		AsyncDataListener callback = new CustomAsyncDataListener<T>(api, requestCallback, beanClazz, typeReference);
		
		TaoApiRequest request = getCommonApiRequest(context, api, apiVersionString);

		// Entries become data params, not top-level params like api and v; HashMap iteration order
		// decides their order.
		if(parameters != null && !parameters.isEmpty()){
			Set<Map.Entry<String, String>> paramSet = parameters.entrySet();
			for (Map.Entry<String, String> entry : paramSet) {
				request.addDataParam(entry.getKey(), entry.getValue());
			}
		}
		// The whole request travels in the query string here, while postMTopApi sends the same
		// query as a body.
		String requestUrl = generalRequestUrl(request);
		if (requestCallback != null) {
			// Fires on the calling thread just before asyncConnect is invoked.
			requestCallback.onHttpLoadingStarted();
		}
		ApiProperty apiProp = new ApiProperty();
		// headers is null when this is reached through the overloads that take no headers.
		apiProp.setConnectionHeader(headers);

		// The returned ApiID is what the async methods in KaKaLibApiProcesser hand back to their
		// callers.
		return ApiRequestMgr.getInstance().asyncConnect(requestUrl, callback, apiProp);
	}
	
	public static <T> ApiID postMTopApi(Context context,
                                        String apiString,
                                        String apiVersionString,
                                        HashMap<String, String> parameters,
                                        HttpRequstCallback<T> requestCallback,
                                        Class<T> beanClazz) {
		// Delegates with null headers and no TypeReference.
		return postMTopApi(context, apiString, apiVersionString, parameters, null,requestCallback, beanClazz, null);
	}
	
	public static <T> ApiID postMTopApi(Context context,
                                        String api,
                                        String apiVersionString,
                                        HashMap<String, String> parameters,
                                        HashMap<String, String> headers,
                                        HttpRequstCallback<T> requestCallback,
                                        Class<T> beanClazz,
                                        TypeReference<?> typeReference) {
		AsyncDataListener callback = new CustomAsyncDataListener<T>(api, requestCallback, beanClazz, typeReference);
		
		TaoApiRequest request = getCommonApiRequest(context, api, apiVersionString);

		if(parameters != null && !parameters.isEmpty()){
			Set<Map.Entry<String, String>> paramSet = parameters.entrySet();
			for (Map.Entry<String, String> entry : paramSet) {
				request.addDataParam(entry.getKey(), entry.getValue());
			}
		}
		ApiProperty apiProp = new ApiProperty();
		// The body is the query part of the full URL, everything after the first '?', encoded as
		// UTF-8.
		byte[] postData =  generatePostByte(request, MTOP_API3BASE);
		// A body of zero or one byte, or null, means nothing is sent: onHttpLoadingStarted is not
		// called and null is returned instead of an ApiID, so callers must handle null.
		if(postData!=null && postData.length>1)
		{
			apiProp.setPost(true);
			apiProp.setPostData(postData);
			HashMap<String, String> httpHeader = new HashMap<String, String>();
			httpHeader.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			if (headers != null) {
				// Caller headers are added after the default, so a caller-supplied Content-Type
				// replaces it.
				httpHeader.putAll(headers);
			}
			apiProp.setConnectionHeader(httpHeader);
			if (requestCallback != null) {
				requestCallback.onHttpLoadingStarted();
			}
			KakaLibLog.Logd("_p", "sync req start...");
			// Targets mtopApi, the base without the trailing '?', because the parameters are in
			// the body.
			return ApiRequestMgr.getInstance().asyncConnect(mtopApi, callback,apiProp);
		}
		return null;
	}
	
	/**
	 *  同步Post请求
	 * @param context
	 * @param api
	 * @param apiVersionString
	 * @param parameters
	 * @param beanClazz
	 * @return objectType
	 */
	public static <T> T syncPostMTopApi(Context context,
                                        String api,
                                        String apiVersionString,
                                        HashMap<String, String> parameters,
                                        Class<T> beanClazz) {
		// Delegates with no TypeReference.
		return syncPostMTopApi(context, api,apiVersionString, parameters,beanClazz, null);
	}
	
	/**
	 * 同步post请求
	 * @param typeReference fastjson 类型反序列化
	 * @return 返回对象
	 */
	public static <T> T syncPostMTopApi(Context context,
                                        String api,
                                        String apiVersionString,
                                        HashMap<String, String> parameters,
                                        Class<T> beanClazz,
                                        TypeReference<?> typeReference) {
		TaoApiRequest request = getCommonApiRequest(context, api, apiVersionString);

		if(parameters != null && !parameters.isEmpty()){
			Set<Map.Entry<String, String>> paramSet = parameters.entrySet();
			for (Map.Entry<String, String> entry : paramSet) {
				request.addDataParam(entry.getKey(), entry.getValue());
			}
		}
		
		ApiProperty apiProp = new ApiProperty();
		byte[] postData =  generatePostByte(request, MTOP_API3BASE);
		if(postData!=null && postData.length>1){
			apiProp.setPost(true);
			apiProp.setPostData(postData);
			// One retry is set only on this synchronous path; the async paths leave the retry
			// setting untouched.
			apiProp.setRetryTimes(1);
			HashMap<String, String> httpHeader = new HashMap<String, String>();
			httpHeader.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			apiProp.setConnectionHeader(httpHeader);
			// MopPostConnector parses the reply, and its result, which is null for an empty data
			// object, is cast to T unchecked.
			MopPostConnector<T> connector = new MopPostConnector<T>(mtopApi, beanClazz, typeReference);
			return (T) ApiRequestMgr.getInstance().syncConnect(connector, apiProp);
		}
		
		// Same short-body rule as postMTopApi: null is returned without contacting the server.
		return null;
	}

	
	/**
	 * Lets TaoApiRequest build its full URL against baseUrl and keeps only the query part.
	 * Example: for base?api=x&v=1.0 the body is api=x&v=1.0. If the URL had no '?', indexOf gives
	 * -1 and the whole URL becomes the body. On an encoding failure the result is null.
	 */
	private static byte[] generatePostByte(TaoApiRequest taoApiRequest,String  baseUrl) { 
		String allUrl = taoApiRequest.generalRequestUrl(baseUrl);
		String paramString = allUrl.substring(allUrl.indexOf("?")+1);
		byte[] postData = null;
		try {
			postData = paramString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return postData;
	}
	
	/**
	 * Adapts ApiRequestMgr's AsyncDataListener to HttpRequstCallback, with one instance created
	 * for each request.
	 */
	private static class CustomAsyncDataListener<T> implements AsyncDataListener {
		private HttpRequstCallback<T> requestCallback;
		private Class<T> beanClazz;
		private TypeReference<?> typeReference;
		private String url;
		
		
		public CustomAsyncDataListener(String url, HttpRequstCallback<T> requestCallback,
				Class<T> beanClazz, TypeReference<?> typeReference) {
			super();
			this.url = url;
			this.requestCallback = requestCallback;
			this.beanClazz = beanClazz;
			this.typeReference = typeReference;
		}


		@Override
		public void onProgress(String desc, int size, int total) {
			// Every callback use is null-checked, so a request may be fired without a callback.
			if(requestCallback!=null){
				requestCallback.onProgress(desc, size, total);
			}
		}
		

		@Override
		public void onDataArrive(ApiResult apiResult) {
			try {
				// The whole reply, envelope included, is decoded as UTF-8 before ApiResponse
				// splits out success, the error fields and data.
				String jsonText = new String(apiResult.bytedata,
						"UTF-8");
				ApiResponse apiResponse = new ApiResponse();
				apiResponse.parseResult(jsonText);
				if (apiResponse.success) {
					T result = null;
					String rawObjJson = apiResponse.data.toString();
					// Stays true unless fastjson is missing or incompatible at runtime. In that
					// case result stays null, yet the call is still reported as ended with the raw
					// JSON, so the callback can parse it itself.
					boolean fastJsonUsed = true;
					try {
						// beanClazz wins when both are set. With neither set, result stays null
						// and the request is reported as failed with resultNull.
						if (beanClazz != null) {
							result = JSON.parseObject(rawObjJson, beanClazz);
						} else if (typeReference != null) {
							result = (T) JSON.parseObject(rawObjJson,
									typeReference);
						}
					} catch (NoSuchMethodError e) {
						fastJsonUsed = false;
					}catch (NoClassDefFoundError e) {
						fastJsonUsed = false;
					}
					
					if (requestCallback != null) {
						// Example: data that fastjson parses to null while the library is present
						// becomes a failure with code error and info resultNull.
						if (result == null&&fastJsonUsed) {
							requestCallback
									.onHttpLoadingFailed(new KakaLibMTopRequestException(
											"error", "resultNull"));
						} else {
							requestCallback.onHttpLoadingEnded(result, rawObjJson);
						}
					}
				} else {
					// Thrown only to reach the catch below, which passes the server's errCode and
					// errInfo to onHttpLoadingFailed.
					throw new KakaLibMTopRequestException(apiResponse.errCode,
							apiResponse.errInfo);
				}

			} catch (Exception e) {
				// Any exception ends up here, including JSON syntax errors and a null bytedata. An
				// exception thrown by the callback's own onHttpLoadingEnded is caught too, so that
				// callback may then also receive onHttpLoadingFailed.
				KakaLibLog.Logd(TAG, url+ "apiDataparseError"+e.getLocalizedMessage());
				if (requestCallback != null) {
					requestCallback.onHttpLoadingFailed(e);
				}
			}
			
			
		}
	}
	
	/**
	 * 生成一个获取网络请求的链接
	 * @param request
	 * @return
	 */

	public static String generalRequestUrl(TaoApiRequest request){
		// Uses MTOP_API3BASE, whose trailing '?' separates the base from the generated query.
		return request.generalRequestUrl(MTOP_API3BASE);
	}
	
	
	/**
	 * 获取通用的ApiRequest对象
	 * @param context
	 * @param apiString
	 * @param apiVersionString
	 * @return
	 */

	public static TaoApiRequest getCommonApiRequest(Context context,
                                                    String apiString,
                                                    String apiVersionString){
		// Resets the shared ApiRequestMgr timeouts every time a request is built, so timeouts set
		// elsewhere are overwritten.
		ApiRequestMgr.getInstance().setTimeout(5000, 1000, 10000);
		TaoApiRequest request = new TaoApiRequest();
		request.addParams("api", apiString);
		request.addParams("v", apiVersionString);
		// With a null context, imei and imsi are left out entirely rather than sent empty.
		if(context!=null){
			request.addParams("imei", KaKaLibApiProcesser.getBase64Encrypt(KaKaLibUtils.getIMEI(context)));
			request.addParams("imsi",  KaKaLibApiProcesser.getBase64Encrypt(KaKaLibUtils.getIMSI(context)));
		}
		String gps = KaKaLibApiProcesser.getLoactionGpsString();
		if (! TextUtils.isEmpty(gps)) {
			// gps is added as a data param, unlike api, v, imei and imsi, which are top-level
			// params.
			request.addDataParam("gps", gps);
		}else{
			request.addDataParam("gps", "0,0");
		}
		return request;
	}

}
