/*
 * Shows the result page for a scanned poster. The serialized scanning model comes in through the
 * intent extra. On the first resume its JSON is parsed into action models, and one view is built
 * per action. A full-screen back image goes into mRoot, while link and video buttons and a title
 * text go into the mHud overlay. Button images load asynchronously through the image pool binder,
 * and onImageBind scales each one from reference poster coordinates to container pixels.
 * mCtrlCounter tracks images still pending. The loading dialog shown at the first resume is
 * dismissed when the counter drops below 1, on pause, or when preparation fails.
 */
package com.cyrarex.kakalib.posterscanning;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.imagebinder.ImagePoolBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.cyrarex.kakalib.BaseFragmentActivity;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KakaLibPosterScanningResActivity extends BaseFragmentActivity
		implements View.OnClickListener, ImageBinder.ImageBinderListener {

    /**
     * Reference poster size that action coordinates are expressed in. The width is always 640. The
     * height is 960, or 1136 once a video action is found; prepareSrc stores the chosen values in
     * mBgWidthPx and mBgHeightPx.
     */
    public static final int KAKA_POSTERSCANNING_IPHONE_WIDTH = 640;
    public static final int KAKA_POSTERSCANNING_IPHONE_HEIGHT = 960;
    public static final int KAKA_POSTERSCANNING_IPHONE5_HEIGHT = 1136;
	/**
	 * Poster kind. prepareSrc starts from the magazine value and switches to the movie value when
	 * a video action is present; here it only drives a log line.
	 */
	public static final int KAKA_POSTERSCANNINGTYPE_MOVIEPOSTER = 0;
	public static final int KAKA_POSTERSCANNINGTYPE_MAGZINE = 1;
	public static final int KAKA_POSTERSCANNINGTYPE_UNKNOWN = 99;

    /*action button for posterscanning result page*/
    public final class KakaScanningActionButton extends ImageView
    {
        public KakaScanningActionButton(Context context) {
            super(context);
        }
        /**
         * Read in onImageBind to choose between background and scaled-button handling; mTargetUrl
         * is what the click listeners open.
         */
        public String mActionType;
        public String mTargetUrl;
    }

    /**
     * Snapshot of the screen metrics, read from mCtx when constructed, so it must be built after
     * onCreate assigns mCtx.
     */
    public final class DisplayMetricsModel
    {
        public DisplayMetricsModel(){
            final DisplayMetrics metrics = mCtx.getResources().getDisplayMetrics();
            screenWidthPx = metrics.widthPixels;
            screenHeightPx = metrics.heightPixels;
            screenDpi = metrics.densityDpi;
            screenDensity = metrics.density;
        }

        public int screenWidthPx;
        public int screenHeightPx;
        public int screenDpi;
        public float screenDensity;

        /**
         * Truncates toward zero, e.g. 44dp at density 2.0 gives 88px, and 45dp at density 1.5
         * gives 67px, not 68.
         */
        public int dp2Px(int dp){
            return Float.valueOf(1.0f * dp * screenDensity).intValue();
        }
        public int px2Dp(int px){
            return Float.valueOf(1.0f * px / screenDensity).intValue();
        }
    }

	FrameLayout mRoot;
	FrameLayout mHud;
	TextView mLbl;
	KakaLibScanningModel mScanningModel;
	KakaLibScanningActionModel mCurrActiveAction;
    DisplayMetricsModel mDm;
    /**
     * Pixel area that reference coordinates are mapped into. mBg* holds the reference size used as
     * the divisor.
     */
    int mContainerHeightPx;
    int mContainerWidthPx;
    int mBgHeightPx;
    int mBgWidthPx;
	Context mCtx;
	ImagePoolBinder mImgPoolBinder;
	int mCtrlCounter;
    final Handler mHdl = new Handler();
    int mPosterType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(KakaLibResourceUtil.getLayoutIdByName(
                this, "kakalib_posterscanning_activity", 2130903062));
		KakaLibLog.Logd("_p", "posterScanning.onCreate");
		// Application context used to build every dynamic view and the metrics model.
		mCtx = this.getApplicationContext();
        // KakaLibPosterTestActivity checks this result code to restart its camera preview.
        this.setResult(KakaLibPosterDecodeManager.KAKALIB_ACTIVITY_RESULT_CODE);

        // Binds downloaded images into views and reports each finished bind to onImageBind through
        // the listener set below.
        mImgPoolBinder = new ImagePoolBinder(
                KakaLibResourceUtil.getAnimByName(this, "kakalib_image_load", 2130968579),
                null, (Application) this.getApplicationContext(), 1, 3);
        mImgPoolBinder.setDelayTime(360);
        mImgPoolBinder.setImageBinderListener(this);
		
        mRoot = (FrameLayout)this.findViewById(KakaLibResourceUtil.getIdByName(this, "layout_posterscanning_actioncontainer", 2131361880));
        mHud = (FrameLayout)this.findViewById(KakaLibResourceUtil.getIdByName(this, "layout_posterscanning_hud", 2131361881));

        // May be null when the extra is absent; prepareSrc then returns false and the activity
        // finishes.
        this.mScanningModel = (KakaLibScanningModel)this.getIntent().getSerializableExtra("kakaPosterScanningModel");

        mDm = new DisplayMetricsModel();
        // Screen height minus 44dp, e.g. 1280px at density 2.0 gives 1280 - 88 = 1192px.
        mContainerHeightPx = mDm.screenHeightPx - mDm.dp2Px(44);
        mContainerWidthPx = mDm.screenWidthPx;

        final ImageButton btnBack = (ImageButton)this.findViewById(KakaLibResourceUtil.getIdByName(this, "btn_posterscanning_back", 2131361882));
        // The back button is optional in the layout, so it is wired only when found.
        if(null != btnBack)
        {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    KakaLibPosterScanningResActivity.this.finish();
                }
            });
            btnBack.setClickable(true);
        }

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		KakaLibLog.Logd("_p", "posterScanning.onResume");
        // Views are built only on the first resume, while both containers are empty. Later
        // resumes just restart the paused downloads.
        if(mRoot.getChildCount() < 1 && mHud.getChildCount() < 1){
			mCtrlCounter = 0;
			// Reset before prepareSrc, which may switch it to movie.
			mPosterType = KAKA_POSTERSCANNINGTYPE_MAGZINE;
            // Shown before prepareSrc because prepareSrc may dismiss it at once when no image is
            // pending.
            showLoadingDialog();

			if(false == this.prepareSrc()){
                dismissLoadingDialog();
				this.finish();
            }
		}
        else{
            mImgPoolBinder.resumeDownload();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		KakaLibLog.Logd("_p", "posterScanning.onPause");
        // Dismissed here and not reshown on a later resume, since the containers are then
        // non-empty.
        dismissLoadingDialog();
        // Paired with resumeDownload in onResume.
        mImgPoolBinder.pauseDownload();
	}

	@Override
	protected void onStop() {
		super.onStop();
		KakaLibLog.Logd("_p", "posterScanning.onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KakaLibLog.Logd("_p", "posterScanning.onDestory");
        mImgPoolBinder.pauseDownload();
        mImgPoolBinder.destroy();
	}

	/**
	 * Returns false when the model, its JSON or its "card" is missing, or when parsing throws; the
	 * caller then finishes. On success, every action has a view in mRoot or mHud.
	 */
	private boolean prepareSrc(){
		if(null == mScanningModel)
			return false;


		// Parses when the model was built from JSON, or when json is null, which returns false. A
		// model that already has a non-null json but is not flagged skips parsing and uses its
		// actionList as it stands.
		if(mScanningModel.shouldUnzipFromJson || null == mScanningModel.json)
		{
			try
			{
				if(null == mScanningModel.json){
					return false;
                }

				// Expected shape: {"card":{"cardNo":int,"content":"..."}}, where content is itself
				// a JSON string, parsed again below. Any required key that is missing throws
				// JSONException and fails the whole parse.
				JSONObject imgjson = new JSONObject(mScanningModel.json);
                if(imgjson.isNull("card")){
                    // A null card discards the model, so the finally block returns false.
                    mScanningModel = null;
                }
                else{
					imgjson = imgjson.getJSONObject("card");

                    mScanningModel.cardNumber = imgjson.getInt("cardNo");
                    imgjson = new JSONObject(imgjson.getString("content"));

                    mScanningModel.imgId = imgjson.getString("imgId");
                    mScanningModel.title = imgjson.getString("title");
                    if(false == imgjson.isNull("actionList")){

                        mScanningModel.actionList = new ArrayList<KakaLibScanningActionModel>();
                        JSONArray aList = imgjson.getJSONArray("actionList");
                        // Null entries in actionList and in pics are skipped. When pics is absent,
                        // picUriList stays null.
                        for(short a = 0;a < aList.length(); a++){
                            if(aList.isNull(a)){}
                            else{
                                JSONObject ja = aList.getJSONObject(a);
                                KakaLibScanningActionModel m = new KakaLibScanningActionModel();
                                m.cycle = ja.getInt("cycle");
                                m.time = ja.getLong("time");
                                m.delay = ja.getLong("delay");
                                m.x = ja.getInt("x");
                                m.y = ja.getInt("y");
                                if(false == ja.isNull("pics")){
                                    JSONArray pics = ja.getJSONArray("pics");
                                    m.picUriList = new ArrayList<String>();
                                    for(short p = 0;p < pics.length(); p++){
                                        if(pics.isNull(p)){}
                                        else{
                                            m.picUriList.add(pics.getString(p));
                                            KakaLibLog.Logd("_p", String.format("action pic uri: %1$s", pics.getString(p)));
                                        }
                                    }
                                }

                                m.actionStr = ja.getString("action");

                                // Action strings of length 0 or 1 leave the type null, which falls
                                // into the last branch of the view loop.
                                if(null == m.actionStr 
                                        || 1 >= m.actionStr.length()){
                                    m.actionContent = null;
                                    m.actionType = null;
                                }
                                else{
                                    int pos = m.actionStr.indexOf(KakaLibScanningActionModel.ScanningActionType.ActionProtocolSep);
                                    m.actionType = m.actionStr.substring(0, pos);
                                    m.actionContent = m.actionStr.substring(pos + 1, m.actionStr.length());

                                    KakaLibLog.Logd("_p", String.format("actiont type: %1$s content: %2$s",m.actionType,m.actionContent));

                                }

                                // Optional; when absent, titleColor keeps its default of -1.
                                if(false == ja.isNull("titColor"))
                                    m.titleColor = ja.getInt("titColor");
                                mScanningModel.actionList.add(m);
                            }
                        }
                    }
				}
			}
			catch(JSONException je)
			{
				// Any parse failure discards the model, so the finally block returns false.
				mScanningModel = null;
			}
			catch(Exception e)
			{
				mScanningModel = null;
			}
			finally
			{
				// After a successful parse the JSON text is dropped; the parsed fields now hold
				// the data.
				if(null == mScanningModel)
					return false;
				else
					mScanningModel.json = null;
			}
		}

        // Counts pending controls. Each image bind decrements it, and title entries and actions of
        // no known type decrement it directly because they load no image. The loading dialog is
        // dismissed once it drops below 1.
        mCtrlCounter = mScanningModel.actionList.size();
        KakaLibLog.Logd("_p", "action control number: " + String.valueOf(mCtrlCounter));

		// The first pass only picks the poster type, the reference height and the background. It
		// runs before any view is built, so every later onImageBind scales with the final
		// mBgHeightPx.
		this.mBgWidthPx = KAKA_POSTERSCANNING_IPHONE_WIDTH;
		this.mBgHeightPx = KAKA_POSTERSCANNING_IPHONE_HEIGHT;
        for(KakaLibScanningActionModel m : mScanningModel.actionList)
		{
			if(KakaLibScanningActionModel.ScanningActionType.VideoStream.equals(m.actionType))
			{
				this.mPosterType = KAKA_POSTERSCANNINGTYPE_MOVIEPOSTER;
				this.mBgHeightPx = KAKA_POSTERSCANNING_IPHONE5_HEIGHT;
                // The background is read from the saved picture in the files dir and scaled to the
                // screen. The file is deleted after loading, so it is used only once.
                File bgfile = new File(this.getFilesDir().getPath(), KakaLibPosterDecodeManager.PosterBgName);
                final DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                Bitmap bg = KaKaLibUtils.getChapedBitmap(bgfile.getPath(), Bitmap.CompressFormat.JPEG, metrics.widthPixels, metrics.heightPixels, true,90, true);
                mRoot.setBackgroundDrawable(new BitmapDrawable(bg));
                if (bgfile.exists() && bgfile.isFile()) {
                    bgfile.delete();
                }
			}
		}
        KakaLibLog.Logd("_p", "poster type: " + (this.mPosterType == KAKA_POSTERSCANNINGTYPE_MOVIEPOSTER ? "movie" : "magzine"));

        // The second pass builds one view per action. Image-bearing types read picUriList.get(0),
        // so they need at least one picture.
        for(KakaLibScanningActionModel m : mScanningModel.actionList)
		{
			// A full-screen image in mRoot with no click handler. It still counts toward
			// mCtrlCounter through onImageBind.
			if(KakaLibScanningActionModel.ScanningActionType.Back.equals(m.actionType))
            {
				LayoutParams lpRoot = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                KakaScanningActionButton bgBtn = new KakaScanningActionButton(mCtx);
                lpRoot.setMargins(0, 0, 0, 0);
                bgBtn.setLayoutParams(lpRoot);
                bgBtn.setScaleType(ScaleType.FIT_XY);
                bgBtn.setPadding(0, 0, 0, 0);
                bgBtn.mActionType = KakaLibScanningActionModel.ScanningActionType.Back;
				mRoot.addView(bgBtn);
                mImgPoolBinder.setImageDrawable(m.picUriList.get(0), bgBtn);
            }
			else if(KakaLibScanningActionModel.ScanningActionType.TaobaoLink.equals(m.actionType) 
                    || KakaLibScanningActionModel.ScanningActionType.WebLink.equals(m.actionType))
			{
                KakaScanningActionButton actionBtn = new KakaScanningActionButton(mCtx);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
                // Margins hold raw reference coordinates here; onImageBind replaces them with
                // scaled ones.
                lp.setMargins(m.x, m.y, 0, 0);
                actionBtn.setLayoutParams(lp);
                actionBtn.setScaleType(ScaleType.FIT_START);
                actionBtn.mActionType = m.actionType;
                actionBtn.mTargetUrl = m.actionContent;
                actionBtn.setClickable(false);
                actionBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        KakaScanningActionButton b = (KakaScanningActionButton)v;
                        KaKaLibUtils.openAnUrlByBrowser(KakaLibPosterScanningResActivity.this, b.mTargetUrl);
                    }
                });
                mHud.addView(actionBtn);
                mImgPoolBinder.setImageDrawable(m.picUriList.get(0), actionBtn);
            }
			else if(KakaLibScanningActionModel.ScanningActionType.VideoStream.equals(m.actionType))
			{
                KakaScanningActionButton stream = new KakaScanningActionButton(mCtx);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
                lp.setMargins(m.x, m.y, 0, 0);
                stream.setLayoutParams(lp);
                stream.setScaleType(ScaleType.FIT_START);
                stream.mActionType = m.actionType;
                stream.mTargetUrl = m.actionContent;
                stream.setClickable(false);
                // The action content is captured for the listener as the video URI.
                final String streamUri = m.actionContent;

                stream.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(streamUri), "video/*");
                        KakaLibPosterScanningResActivity.this.startActivity(intent);
                    }
                });
                mHud.addView(stream);
                mImgPoolBinder.setImageDrawable(m.picUriList.get(0), stream);
			}
			else if(KakaLibScanningActionModel.ScanningActionType.Title.equals(m.actionType)){
                TextView movieName = new TextView(mCtx);

                LayoutParams txtlp = new LayoutParams(
                        this.mContainerWidthPx,LayoutParams.WRAP_CONTENT, Gravity.TOP);
                // The title offset always scales from the 1136 reference height, whatever the
                // poster type. Example: y=100 with a 1192px container gives 104px.
                txtlp.setMargins(0, Float.valueOf(1.0f * m.y * this.mContainerHeightPx / KAKA_POSTERSCANNING_IPHONE5_HEIGHT).intValue(), 0, 0);
                // The title uses the action content as its text and spans the full container
                // width.
                movieName.setText(m.actionContent.toCharArray(), 0, m.actionContent.length());
                movieName.setTextSize(18.0f);
                movieName.setTextColor(0xff333333);
                movieName.setGravity(Gravity.CENTER);

                movieName.setLayoutParams(txtlp);
                movieName.setPadding(0, 0, 0, 0);
                movieName.setShadowLayer(3.0f, 0.0f, 0.0f, Color.WHITE);
                mHud.addView(movieName);
				// Titles load no image, so they are counted off immediately.
				--mCtrlCounter;
			}
			else{
				// Null or unrecognised types build no view and are counted off too.
				--mCtrlCounter;
			}
        }
        // Covers lists with no image-bearing action; otherwise the last onImageBind dismisses the
        // dialog.
        if(mCtrlCounter < 1){
            dismissLoadingDialog();
        }

		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Casts the view, so it only handles action buttons.
		KakaScanningActionButton b = (KakaScanningActionButton)v;
		KaKaLibUtils.openAnUrlByBrowser(this, b.mTargetUrl);
	}

    @Override
    public boolean onImageBind(String url, boolean success, Drawable drawable, View view) {

        // Intrinsic size times density, e.g. 100x50 at density 2.0 gives 200x100.
        int incomingWidth = Float.valueOf(drawable.getIntrinsicWidth() * mDm.screenDensity).intValue();
        int incomingHeight = Float.valueOf(drawable.getIntrinsicHeight() * mDm.screenDensity).intValue();

        // Every view handed to the binder is an action button, so the cast holds for all binds.
        String actionType = ((KakaScanningActionButton) view).mActionType;

        KakaLibLog.Logd("_p", String.format("current fetch img size: %1$d x %2$d", incomingWidth, incomingHeight));

        if(actionType.equals(KakaLibScanningActionModel.ScanningActionType.Back))
        {
            // The back image keeps its MATCH_PARENT layout and only gets the drawable.
            view.setBackgroundDrawable(drawable);
        }
        else
        {
            FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams)view.getLayoutParams();
            // Each value maps reference to container proportionally. Example: width 200,
            // mBgWidthPx 640, container width 1080 gives 337. Left margin 64 becomes 108. Top
            // margin 125 becomes (125-25)/1136*1192 = 104.
            FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(
                    Float.valueOf(1.0f * incomingWidth / this.mBgWidthPx * this.mContainerWidthPx).intValue(),
                    Float.valueOf(1.0f * incomingHeight / this.mBgHeightPx * this.mContainerHeightPx).intValue(), Gravity.LEFT);
            nlp.setMargins(
                    Float.valueOf(1.0f * olp.leftMargin / this.mBgWidthPx * this.mContainerWidthPx).intValue(),
                    Float.valueOf(1.0f * (olp.topMargin - 25) / this.mBgHeightPx * this.mContainerHeightPx).intValue(),
                    0,
                    0);
            view.setLayoutParams(nlp);
            view.setClickable(true);
            view.setBackgroundDrawable(drawable);
        }
        --mCtrlCounter;
        if (mCtrlCounter < 1)
        {
            dismissLoadingDialog();
        }


        return true;
    }
	
	@Override
	public boolean onProgressBind(String url, Drawable drawable, View view) {
		return true;
	}
	 /**
	  * Kept so dismissLoadingDialog can reach the fragment; showLoadingDialog replaces it on each
	  * call.
	  */
	 private KakaLibLoadingDialogFragment kakaLibLoadingDialogFragment;
	 private void showLoadingDialog(){

	 	 kakaLibLoadingDialogFragment = KakaLibLoadingDialogFragment.newInstance();
	 	 kakaLibLoadingDialogFragment.show(getSupportFragmentManager(), "loadding");
		 KakaLibLog.Logi("scan", "showLoadingDialog");
	 }
	 private void dismissLoadingDialog(){
		 KakaLibLog.Logi("scan", "dismissLoadingDialog");
		 if(kakaLibLoadingDialogFragment == null){
			 // Falls back to a lookup by the tag used in showLoadingDialog when the field is null.
			 kakaLibLoadingDialogFragment = (KakaLibLoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("loadding");
		 }
		 if(kakaLibLoadingDialogFragment != null)
		 {
			 // Allows dismissal even after state has been saved, e.g. from onPause.
			 kakaLibLoadingDialogFragment.dismissAllowingStateLoss();
			 KakaLibLog.Logi("scan", "dismissLoadingDialog dismissAllowingStateLoss");
		 }
	 }
}
