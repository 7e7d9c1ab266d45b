/*
 * Recognises a logo in a preview frame in two stages. First the scan engine turns a crop of the
 * YUV frame into a feature string. Then that string is sent through KaKaLibApiProcesser, and the
 * card content of the JSON reply becomes the result. The crop is the scan view or box mapped into
 * preview coordinates, or a centred square. A missing feature or crop throws LogoEngineResultNull,
 * while an unusable reply yields null.
 */
package com.cyrarex.kakalib.business.decodeflow;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.view.View;

import com.cyrarex.kaka.decode.KakaScanEngine;
import com.cyrarex.kaka.decode.LogoDecodeResult;
import com.cyrarex.kaka.decode.ScanFeatureResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.KakaLibLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaLibScanLogoFlow extends KakaLibAbsDecodeFlow {

	public static class LogoEngineResultNull extends RuntimeException {
		private static final long serialVersionUID = 7216014337534842872L;
	
	}
	public static final String LOGO_BG_NAME = "kakalib_logobg";
	Point resolution;//screen resolution
	private View logoScanView;
	private Rect scanBox;

	public KakaLibScanLogoFlow(Point screenResolution,View logoScanView,Rect scanBox,
			String flowName,KakaLibScanController scanController) {
		super(flowName,scanController);
		this.logoScanView = logoScanView;
		this.scanBox = scanBox;
		this.resolution = screenResolution;
	}
	
	public Rect getScanRect() {
		Rect rect = new Rect();
		Point previewSize = getScanController().getPreviewSize();
		Point screenResolution = this.resolution;
		int[] loc = new int [2];
		if(logoScanView!=null){
			logoScanView.getLocationOnScreen(loc);
			// The view's current position replaces the stored box on every call, so the box given
			// to the constructor applies only when no view is set.
			scanBox = new Rect(loc[0],loc[1], 
					loc[0]+logoScanView.getWidth(), loc[1]+logoScanView.getHeight());
		}
		if(scanBox!=null&&previewSize!=null &&screenResolution!=null){
			float w = (float)screenResolution.x/previewSize.y;
			float h = (float)screenResolution.y/previewSize.x;
			// screenResolution and previewSize have width and height exchanged, so the box is rotated into preview coordinates
			rect.top = (int) ((screenResolution.x - scanBox.right)/w);
			rect.left = (int) (scanBox.top/h);
			rect.right = (int) (scanBox.bottom/h);
			rect.bottom = (int) ((screenResolution.x - scanBox.left)/w);
			// A box reaching outside the preview gives null, which decode turns into
			// LogoEngineResultNull.
			if(rect.top<0||rect.left<0||rect.right>previewSize.x||rect.bottom>previewSize.y){
				return null;
			}
			return rect;
		}
		if (previewSize == null) {
			return null;
		}
		// Without a box or a screen size, this uses the same centred square as
		// getDefaultRectForPicture; for example, 1920x1080 gives Rect(420, 0, 1500, 1080).
		int x = Math.max((previewSize.x - previewSize.y) / 2, 0);
		int y = Math.max((previewSize.y - previewSize.x) / 2, 0);// 横图时top为0
		int scanCropWidth = Math.min(previewSize.x, previewSize.y) / 8 * 8;
		int scanCropHeight = scanCropWidth;
		return new Rect(x, y, x + scanCropWidth, y + scanCropHeight);
	}
	
	@Override
	public LogoDecodeResult decode(KakaLibImageWrapper imageWrapper) {
		YuvImage yuv = imageWrapper.getYuvImageFromByteDatas();
		Rect rect = getScanRect();
		String feature = decodeLogoYUVImage(yuv, rect);
		if(feature==null||rect==null){
			throw new LogoEngineResultNull();
		}
		ScanFeatureResult result = new ScanFeatureResult();
		result.feature=feature;
		result.imageWrapper=imageWrapper;
		result.rect = rect;
		return onGetReqestApi(result);
	}

	/**
	 * The argument must be a ScanFeatureResult or the cast throws. An empty reply, a reply without
	 * card.content, or malformed JSON (which is logged) all give null.
	 */
	public <T> LogoDecodeResult onGetReqestApi(T feature) {
		ScanFeatureResult featureResult = (ScanFeatureResult) feature;
		String featureStr = featureResult.feature;
		String apiResult = requestScanLogoResult(featureStr);
		if(!TextUtils.isEmpty(apiResult)){
			LogoDecodeResult logoResult = new LogoDecodeResult();
			// The feature data is attached only when the wrapper's separately set YuvImage exists,
			// not the one built from raw bytes.
			if (featureResult.imageWrapper!=null &&featureResult.imageWrapper.getYuvImageData()!=null) {
				logoResult.setFeatureResult(featureResult);
			}
			try {
				JSONObject jsonObj = new JSONObject(apiResult);
				if (!jsonObj.has("card")) {
					return null;
				}
				JSONObject cardObj = jsonObj.getJSONObject("card");
				if(!cardObj.has("content")){
					return null;
				}
				String realResult = cardObj.getString("content");
				logoResult.setContent(realResult);
				return logoResult;
			} catch (JSONException e) {
				KakaLibLog.Loge(TAG, e.getLocalizedMessage());
			}	
		}

		return null; 
	}

	private String requestScanLogoResult(final String feature) {
		// A result processor must be set, since its activity is passed to the request.
		return KaKaLibApiProcesser.syncScanLogo(getDecodeResultProcesser().getFragmentActivity(), feature);
	}

	public String decodeLogoYUVImage(YuvImage yuv, Rect rect) {
		String feature = KakaScanEngine.getLogoFeature(yuv.getYuvData(),
				yuv.getWidth(), yuv.getHeight(), rect);
		// An empty feature becomes null, so decode treats it as no logo found.
		if(TextUtils.isEmpty(feature)){
			return null;
		}
		return feature;
	}
	
}
