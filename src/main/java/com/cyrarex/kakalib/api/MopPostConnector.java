/*
 * Parses a synchronous POST reply for ApiRequestMgr.syncConnect: it decodes the bytes as UTF-8,
 * unwraps the response envelope and turns its data into beanClazz or the TypeReference type with
 * fastjson. getApiUrl supplies the target, which syncPostMTopApi sets to the base URL without a
 * trailing '?'.
 */
package com.cyrarex.kakalib.api;

import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ConnectorHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cyrarex.kakalib.util.KakaLibLog;

import java.io.UnsupportedEncodingException;

public class MopPostConnector<T> implements ConnectorHelper {
	String apiUrl;
	Class<T> beanClazz;
	TypeReference<?> typeReference;
	
	public MopPostConnector(String apiUrl, Class<T> beanClazz,
			TypeReference<?> typeReference) {
		super();
		this.apiUrl = apiUrl;
		this.beanClazz = beanClazz;
		this.typeReference = typeReference;
	}
	
	@Override
	public String getApiUrl() {
		return apiUrl;
	}

	@Override
	public T syncPaser(byte[] bytes) {
		// Empty or missing bytes throw KakaLibMTopRequestException with code
		// KAKALIB_SERVER_RESULT_NOTHING instead of returning null.
		if(bytes!=null&&bytes.length>0)
		{
			String jsonText = null;
			try {
				jsonText = new String(bytes,
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ApiResponse apiResponse = new ApiResponse();
			apiResponse.parseResult(jsonText);
			if (apiResponse.success) {
				KakaLibLog.Logd("MopPostConnector", "response:" + jsonText);
				T result = null;
				String rawObjJson = apiResponse.data.toString();
				// Empty data or {} returns null before parsing, just as having neither beanClazz
				// nor typeReference does.
				if(TextUtils.isEmpty(rawObjJson) || "{}".equalsIgnoreCase(rawObjJson))
				{
					return null;
				}
				if (beanClazz != null) {
					result = JSON.parseObject(rawObjJson, beanClazz);
				} else if (typeReference != null) {
					result = (T) JSON.parseObject(rawObjJson,
							typeReference);
				}
				return result;
				
			} else {
				// A server-side failure throws with the server's errCode and errInfo, and nothing
				// here catches it.
				throw new KakaLibMTopRequestException(apiResponse.errCode,
						apiResponse.errInfo);
			}

		}else
		{
			throw new KakaLibMTopRequestException("KAKALIB_SERVER_RESULT_NOTHING", "网络问题，未收到响应");
		}
		
	}
}
