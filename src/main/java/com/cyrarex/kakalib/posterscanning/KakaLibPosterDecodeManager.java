/*
 * Turns a camera JPEG of a poster into a scan result: the image is saved to app storage and
 * reduced to a feature string by the native engine on a background executor. That string is posted
 * to the mtop poster search API, and the JSON reply is parsed into a KakaLibScanningModel. A match
 * opens the result activity; no match shows a not-match dialog. The inScaning flag allows only one
 * scan at a time, and hasStop, set when the loading dialog is cancelled, is checked before and
 * after decoding and again on completion.
 */
package com.cyrarex.kakalib.posterscanning;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.TaoApiRequest;

import com.cyrarex.kaka.posterscanning.KakaPosterScanningEngine;
import com.cyrarex.kakalib.api.KakaLibMTopParserHelper;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecInterface;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecManager;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;
import com.cyrarex.kakalib.views.KakaLibPosterNotMatchDialogFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KakaLibPosterDecodeManager {
	/**
	 * Name of the file in the app's files directory that receives each poster JPEG; each scan
	 * deletes it and writes it again.
	 */
	public static final String PosterBgName = "postBg.jpg";
	public static final int KAKALIB_ACTIVITY_RESULT_CODE = 19;
	private FragmentActivity context;
	/**
	 * Static, so every manager instance shares one executor; getAsyncTaskExecInterface builds it
	 * lazily without locking.
	 */
	private static AsyncTaskExecInterface taskExec;
	/**
	 * Set by decodePoster and cleared by onPostExecute or showPosterNotMatchDialog; while it is
	 * set, decodePoster refuses new scans.
	 */
	private boolean inScaning;
	/**
	 * Set when the user cancels the loading dialog and reset at the start of each decodePoster
	 * call.
	 */
	private boolean hasStop;
	private KakaLibPosterDecodeManager.KakaLibPosterCallback mCallback;
	private KakaLibLoadingDialogFragment kakaLibLoadingDialogFragment;

	
	public static final String POSTER_INFO_TAOBAO_API="mtop.etao.kaka.poster.search";
	/**
	 * Built once at class load from the configured host, so later host changes do not affect it.
	 */
	private static final String mtopApi = KaKaLibConfig.getMTOP_HOST() + "/rest/api3.do";

	public KakaLibPosterDecodeManager(FragmentActivity context,KakaLibPosterDecodeManager.KakaLibPosterCallback callback){
		this.context = context;
		mCallback = callback;
		
	}
	
	private static AsyncTaskExecInterface getAsyncTaskExecInterface(){
		if(taskExec==null){
			taskExec = new AsyncTaskExecManager().build();
		}
		return taskExec;
	}
	
	/**
	 * doInBackground runs the subclass decode() and then the network lookup off the UI thread;
	 * onPostExecute then routes the result to the result page, the not-match dialog or the failure
	 * callback.
	 */
	private abstract class DefaultDecodeTask <T> extends AsyncTask<Void, Exception, KakaLibScanningModel>{

			private static final String TAG="DefaultDecodeTask";
		    @Override
			protected KakaLibScanningModel doInBackground(Void... params) {
		    	String taoKeyWord = null;
		    	try {
		    		// hasStop is checked both before and after decode() because feature extraction
		    		// can be slow and the user may cancel meanwhile.
		    		if(hasStop)
		    			return null;
					// The cast needs decode() to return a String or null; any other type throws
					// ClassCastException, which is logged, and the task yields null.
					taoKeyWord = 	(String)decode();
					if(hasStop)
						return null;
					if(taoKeyWord==null)
						return null;
					if(isCancelled())
						return null;
					return  syncGetPostMessage(context,taoKeyWord);
				} catch (Exception e) {
					KakaLibLog.Loge(TAG,"decode()error"+e.getLocalizedMessage());
				}
				return null;				
			}
		    @Override
		    protected void onProgressUpdate(Exception... values) {
		    	super.onProgressUpdate(values);
		      
		    }
		    @Override
		    protected void onPostExecute(KakaLibScanningModel result) {
		    	super.onPostExecute(result);
		    	// A cancelled scan reports failure and skips the not-match dialog, even if a
		    	// result arrived.
		    	if(hasStop){
		    		if(mCallback != null)
		    			mCallback.posterScanFailed();
		    		dismissLoadingDialog();
		    		inScaning = false;
		    		return;
		    	}
		    	// A null result covers no keyword, no match, network or parse failure, and
		    	// exceptions; showPosterNotMatchDialog also clears inScaning and dismisses the
		    	// loader.
		    	if(result==null){
		    		showPosterNotMatchDialog();
		    		return;
		    	}else{
		    		dismissLoadingDialog();
		    		inScaning = false;
		    		Intent sanningResultIntent = new Intent(context, KakaLibPosterScanningResActivity.class);
		    		// putExtra with a model object compiles only if KakaLibScanningModel is
		    		// Serializable or Parcelable.
		    		sanningResultIntent.putExtra("kakaPosterScanningModel", result);
		    		context.startActivity(sanningResultIntent);
		    		if(mCallback != null)
		    			mCallback.posterScanResultPageHasStart();
		    		}
		    }
		   public abstract Object decode();
	}
	private void decode(DefaultDecodeTask<?> task){
		if(task!=null){
			getAsyncTaskExecInterface().execute(task);
		}
	}
	
	/**
	 * Returns false without doing anything while a scan is running; otherwise it shows the loading
	 * dialog, queues the task and returns true.
	 */
	public boolean decodePoster(final byte[] jpgstream , final int imgWidth,final int imgHeight){
		if(inScaning)
			return false;
		inScaning = true;
		hasStop = false;
		showLoadingDialog();
		decode(new DefaultDecodeTask<String>() {
			@Override
			public String decode() {
				//保存背景图
				File file = new File(context.getFilesDir().getPath(),PosterBgName);
				// This runs on the background thread: the old background file is removed before
				// the same bytes are saved and passed to the engine.
				if(file.exists() && file.isFile()){
					file.delete();
				}
				KaKaLibUtils.saveFile(jpgstream, file);
				return KakaPosterScanningEngine.getPosterFeature(jpgstream, imgWidth, imgHeight);
			}
		});
		return true;
	}
	private void showLoadingDialog(){
		if(context != null){
			// Each call replaces the stored fragment reference, which dismissLoadingDialog uses
			// before falling back to the tag lookup.
			kakaLibLoadingDialogFragment = KakaLibLoadingDialogFragment.newInstance();
			kakaLibLoadingDialogFragment.setKaCallback(new IKaDialogCallback() {
				
				@Override
				public void onDismiss() {
				}
				@Override
				public void onCancel() {
					// Cancelling only sets the flag; the task continues until its next check, and
					// onPostExecute then reports failure.
					hasStop = true;
				}
			});
			kakaLibLoadingDialogFragment.show(context.getSupportFragmentManager(),"loadding");
		}
	}
	private void dismissLoadingDialog(){
		if(context != null){
			if(kakaLibLoadingDialogFragment==null)
				kakaLibLoadingDialogFragment = (KakaLibLoadingDialogFragment) context.getSupportFragmentManager().findFragmentByTag("loadding");
			if(kakaLibLoadingDialogFragment != null){
				// dismissAllowingStateLoss avoids an exception when dismissal happens after the
				// activity has saved its state.
				kakaLibLoadingDialogFragment.dismissAllowingStateLoss();
			}
		}
	}
	private void showPosterNotMatchDialog(){
		// The gate is cleared before the dialog appears, so a new scan may start while the dialog
		// is still showing.
		inScaning = false;
		dismissLoadingDialog();
		if(context != null){
			KakaLibPosterNotMatchDialogFragment notMatchDialog = KakaLibPosterNotMatchDialogFragment.newInstance();
			notMatchDialog.setKaCallback(new IKaDialogCallback() {
				
				@Override
				public void onDismiss() {
					// Failure is reported to the callback only when the user dismisses the
					// not-match dialog.
					if(mCallback != null){
						mCallback.posterScanFailed();
					}
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			notMatchDialog.show(context.getSupportFragmentManager(),"PosterNotMath");
		}
	}
	
	/**
	 * Blocks on the network on the calling thread; here it is called from doInBackground. It
	 * returns null if the body cannot be built.
	 */
	public static KakaLibScanningModel syncGetPostMessage(Context aContext, String aTaoPostKeyword){
		TaoApiRequest request=KakaLibMTopParserHelper.getCommonApiRequest(aContext, POSTER_INFO_TAOBAO_API, "1.0");
		request.addDataParam("content", aTaoPostKeyword);
		ApiProperty apiProperty=new ApiProperty();
		// The request is built as a full GET URL, and only its query string is kept as the
		// form-encoded POST body.
		byte[] paybytes=generatePostByte(request, KakaLibMTopParserHelper.MTOP_API3BASE);
		if(paybytes!=null && paybytes.length>1){
			apiProperty.setPost(true);
			apiProperty.setPostData(paybytes);
			HashMap<String, String> connHeader=new HashMap<String, String>();
			connHeader.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			apiProperty.setConnectionHeader(connHeader);
			
			KakaLibLog.Logd("_p", "sync req start...");
			ApiResult result=ApiRequestMgr.getInstance().syncConnect(mtopApi, apiProperty);
			
			return parsePosterApiResult(result);
		}
		return null;
	}
	
	public static byte[] generatePostByte(TaoApiRequest taoApiRequest,String baseUrl){
		String url = taoApiRequest.generalRequestUrl(baseUrl);
		// For example, "host/rest?a=1&b=2" becomes "a=1&b=2"; with no "?", indexOf gives -1 and
		// the whole URL is kept.
		url=url.substring(url.indexOf("?")+1);
		byte[] result = null;
		try {
			result = url.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static KakaLibScanningModel parsePosterApiResult(ApiResult result){
		// A null or empty response body yields null without parsing.
		if(result!=null && result.bytedata!=null && result.bytedata.length>=1){
			String jsonStr=null;
			try {
				jsonStr= new String(result.bytedata,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				jsonStr=null;
				KakaLibLog.Logd("cm_", "err: "+e.toString());
				
				return null;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			KakaLibLog.Logd("_p", "poster req resp str: "+jsonStr);
			ApiResponse resp=new ApiResponse().parseResult(jsonStr);
			
			KakaLibScanningModel scanningModel = null;
			jsonStr=null;
			result=null;
			
			if(resp.success){
				if(resp.data==null)return null;
				try {
					// Without a "card" object, scanningModel stays null and the method returns
					// null even on success.
					if(!resp.data.isNull("card")){
						KakaLibLog.Logd("_p","starting to parse poster scanning json");
						JSONObject cardobj=resp.data.getJSONObject("card");
						if(scanningModel==null){
							scanningModel=new KakaLibScanningModel();
						}
						scanningModel.shouldUnzipFromJson=false;
						// The whole data object is kept as raw JSON beside the parsed fields.
						scanningModel.json=resp.data.toString();
						
						scanningModel.cardNumber=cardobj.getInt("cardNo");
						
						// The "content" field is a string holding JSON, so it is parsed a second
						// time.
						JSONObject content=new JSONObject(cardobj.getString("content"));
						scanningModel.imgId=content.getString("imgId");
						scanningModel.title=content.getString("title");
						// Without "actionList", actionList stays null; null array entries are
						// skipped.
						if(!content.isNull("actionList")){
							scanningModel.actionList= new ArrayList<KakaLibScanningActionModel>();
							JSONArray actions=content.getJSONArray("actionList");
							for (short i = 0; i < actions.length(); i++) {
								if(actions.isNull(i))continue;
								JSONObject oneAction=actions.getJSONObject(i);
								KakaLibScanningActionModel model=new KakaLibScanningActionModel();
								// These required keys throw JSONException if missing, which
								// discards the whole model, not just this action.
								model.cycle=oneAction.getInt("cycle");
								model.time=oneAction.getLong("time");
								model.delay=oneAction.getLong("delay");
								model.x=oneAction.getInt("x");
								model.y=oneAction.getInt("y");
								if(!oneAction.isNull("pics")){
									JSONArray picsList=oneAction.getJSONArray("pics");
									model.picUriList=new ArrayList<String>();
									for(short j=0;j<picsList.length();j++){
										if(!picsList.isNull(j)){
											model.picUriList.add(picsList.getString(j));
											KakaLibLog.Logd("_p",String.format("action pic uri: %1$s", picsList.getString(j)));
										}
									}
								}
								String wholeAction=oneAction.getString("action");
								model.actionStr=wholeAction;
								if(wholeAction!=null && wholeAction.length()>1){
									// The action is split at the first separator into type and
									// content, so "a:b:c" with ":" gives type "a" and content
									// "b:c". With no separator, substring(0,-1) throws, and the
									// catch below returns null. Strings of length 0 or 1 leave
									// both fields null.
									int sepIndex=wholeAction.indexOf(KakaLibScanningActionModel.ScanningActionType.ActionProtocolSep);
									model.actionType=wholeAction.substring(0,sepIndex);
									model.actionContent=wholeAction.substring(sepIndex+1, wholeAction.length());
									KakaLibLog.Logd("_p",String.format("actiont type: %1$s content: %2$s", model.actionType,model.actionContent));
								}else{
									model.actionContent=null;
									model.actionType=null;
								}
								// titColor is optional; titleColor keeps its default when it is
								// absent.
								if(!oneAction.isNull("titColor")){
									model.titleColor=oneAction.getInt("titColor");
								}
								scanningModel.actionList.add(model);
							}
						}
					}
				} catch (JSONException je) {
					// Any parse error drops the partly built model, so callers never get partial
					// data.
					scanningModel=null;
					je.printStackTrace();
				}catch(Exception ex){
					scanningModel=null;
					ex.printStackTrace();
				}
				if(scanningModel != null)
					return scanningModel;
			}
			return null;
		}
		return null;
	}
	
	public interface KakaLibPosterCallback{
		public void posterScanFailed();//扫码失败
		public void posterScanResultPageHasStart();//结果页跳转成功。
	}
	
}
