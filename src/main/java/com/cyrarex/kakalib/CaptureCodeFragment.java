/*
 * Runs a live camera scanner for bar codes and QR codes, and hands frames, lock animation, sound
 * and preview size to a scan controller through KakaLibPreviewController. On resume it creates a
 * CameraManager and opens the camera on a worker thread. If no surface exists yet it first adds a
 * SurfaceView and waits for surfaceCreated. The inScanning flag decides whether preview frames are
 * requested and whether the scan box may show, and isResume stops late surface callbacks or
 * threads from opening the camera after onPause. A seek bar, a pinch gesture and a one-finger drag
 * all drive zoom, and one Handler shows the bar and hides it after a delay. Picking an album image
 * stops frame requests, shows a thumbnail overlay and decodes that file instead, until preview
 * restarts.
 */
package com.cyrarex.kakalib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.camera.CameraManager;
import com.cyrarex.kakalib.util.ImageTool;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.KakaLibTitleBarHelper;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibCameraDialogHelper;
import com.cyrarex.kakalib.views.CameraLocateView;
import com.cyrarex.kakalib.views.KakaLibBarCodeScanView;

import java.io.File;
import java.io.IOException;

/**
 * Fragment that scans bar codes and QR codes.
 * 
 */
public class CaptureCodeFragment extends Fragment implements KakaLibPreviewController
{

	/**
	 * Tag passed to the log helpers in this class.
	 */
	private static final String           TAG                                   = "ScanFragment";
	/**
	 * Static, so it is shared by every instance in the process and KaKaLibConfig.sdkGlobalInit
	 * runs once per process rather than once per fragment.
	 */
	private static boolean                hasSdkGlobalInit                      = false;

	/** The camera manager. */
	private CameraManager                 cameraManager;
	/**
	 * Receives preview frames through requestPreviewFrame and decodes album images;
	 * onActivityResult uses it without a null check, so it must be set before an album pick
	 * returns.
	 */
	private KakaLibScanController scanController;

	/** Optional zone that user can see the surface of scanning. */
	private SurfaceView                   previewView;
	/** Optional lock sign image view. */
	private CameraLocateView              imageViewLock;
	/** Scanning box view. */
	private KakaLibBarCodeScanView        barCodeScanView;
	/** Optional text of top-tip. */
	private TextView                      textViewTopTip;
	/** Optional "powered by" view. */
	private View 				  poweredby;
	/** Optional btn of flash light. */
	private ImageButton                   imageButtonScanTorch;
	/** Optional button of get image by user from album. */
	private ImageButton                   buttonQRDecodeGetPhotoFromAlbum;
	/** kakalib_layout_result_of_album, shows the image picked from the album. */
	private View                          albumResultUI;

	/** Optional seekbar to control the zoom of the scanning area. */
	private SeekBar                       zoomSeekBar;
	/** seekbar outside the layout. It contains the seekbar. */
	private View                          seekbarComponent;

	/**
	 * Built in onCreate with the scanController set at that moment; it shows the help dialog and
	 * the open-camera and error dialogs.
	 */
	private KakaLibCameraDialogHelper     viewHelper;
	
	/**
	 * True while camera frames are requested for decoding.
	 */
	private boolean                       inScanning;

	/**
	 * True between onResume and onPause; initCameraAndStartPreview and initCamera return early
	 * while it is false, so a surface callback or worker thread that runs after pause does not
	 * open the camera.
	 */
	private boolean isResume;

	/**
	 * The inflated layout; addSurfaceView inserts the preview at index 0 of it and
	 * addUI4AlbumResult adds the album overlay on top of it.
	 */
	private ViewGroup rootView;

	/**
	 * this switch's value decide to show the seekbar to control zoom or not to
	 */
	private boolean                       needZoom                              = true;
	/**
	 * this switch's value decide to show the title bar or not to
	 */
	private boolean                       needTitleBar;


	/** If true, the front camera is preferred. */
	protected boolean                     frontPrecedence;


	/**
	 * Milliseconds the zoom bar stays visible after the last touch or drag before the hide message
	 * runs.
	 */
	private static final int              ZOOMBAR_HIDE_DELY                     = 2000;
	/**
	 * Set in onCreate and cleared in onPause or when setInitZoom finds no usable zoom; while true,
	 * startNewCameraFinish briefly shows the zoom bar after the camera starts.
	 */
	private boolean                       needShowZoomAtFirst;

	/**
	 * Camera zoom steps per seek bar step, derived in setInitZoom as maxZoom / maxZoomCount.
	 */
	private int                           unitOfZoom;
	/**
	 * Number of seek bar steps; setInitZoom lowers it to the camera's maximum zoom when that
	 * maximum is smaller.
	 */
	private int                           maxZoomCount                          = 7;
	/**
	 * The camera's maximum zoom value, as reported by Camera.Parameters in setInitZoom.
	 */
	private int	                      maxZoom;

	public boolean isNeedTitleBar ()
	{
		return needTitleBar;
	}

	/**
	 * Read only by initHeaders during onCreateView, so it must be called before the view is
	 * created to have any effect.
	 */
	public void setNeedTitleBar (boolean needTitleBar)
	{
		this.needTitleBar = needTitleBar;
	}
	
	public boolean isInScanning ()
	{
		return inScanning;
	}

	/**
	 * Only stores the flag; the scan box visibility is refreshed the next time
	 * setInnerScanViewVisibility runs.
	 */
	public void setInScanning (boolean inScanning)
	{
		this.inScanning = inScanning;
	}

	/**
	 * @param scanController
	 */
	public void setScanController (KakaLibScanController scanController)
	{
		this.scanController = scanController;
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		/**
		 * Start time for the usage statistics
		 */
		time = System.currentTimeMillis();
		// time is static, so the value recorded before super.onCreate is the one onDestroy later
		// uses for the page-duration event.
		super.onCreate(savedInstanceState);
		
		KakaLibLog.printTime("CaptureCodeFragment onCreate");
		// Guarded by the static flag so that recreating the fragment skips the global SDK setup.
		if (!hasSdkGlobalInit)
		{
			KaKaLibConfig.sdkGlobalInit(getActivity());
			hasSdkGlobalInit = true;
		}
		// Shows a toast when the device reports no autofocus feature.
		autoFocusCheck();
		KakaLibLog.printTime("CaptureCodeFragment KaKaLibConfig.sdkGlobalInit()");
		// The helper keeps the controller given here, so setScanController has to run before
		// onCreate for the dialogs to see it.
		viewHelper = new KakaLibCameraDialogHelper(scanController);
		// If loading the sound fails, mSoundPool stays null and playSound does nothing.
		initSoundPool();
		// Starting camera facing is taken from the global config; changeCameraFacing overwrites it
		// later.
		frontPrecedence = KaKaLibConfig.useFrontCameraDefault; 

		KakaLibLog.Logd(TAG, "frontPrecedence " + frontPrecedence);

		// Starts in scanning mode so the first successful camera start requests a frame.
		setInScanning(true);
		needShowZoomAtFirst = true;

		KakaLibLog.printTime("CaptureCodeFragment onCreate end");
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		KakaLibLog.Logi(TAG, "&&&&&&onCreateView");
		KakaLibLog.printTime("CaptureCodeFragment onCreateView");
		// The layout is resolved by name, with the numeric id used as a fallback when the name
		// lookup does not resolve.
		int layoutId = KakaLibResourceUtil.getLayoutIdByName(getActivity(),
				"kakalib_capture_fragment", 2130903043);
		rootView = (ViewGroup) inflater.inflate(layoutId, container, false);
		KakaLibLog.Logi(TAG, "&&&&&&onCreateView inflate end");
		initViews(rootView);
		KakaLibLog.Logi(TAG, "&&&&&&onCreateView initViews end");
		KakaLibLog.printTime("CaptureCodeFragment onCreateView end");
		return rootView;
	}

	/**
	 * super is not called and nothing is written to outState, so no scanner state is carried
	 * through a saved bundle.
	 */
	@Override
	public void onSaveInstanceState (Bundle outState)
	{

	}

	@Override
	public void onResume ()
	{
		super.onResume();
		isResume = true;

		KakaLibLog.printTime("CaptureCodeFragment onResume");
		// albumResultUI is non-null only while an album thumbnail is shown, so the open-camera
		// dialog appears only when returning to live preview.
		if (albumResultUI == null)
		{
			KakaLibCameraDialogHelper.showOpenCameraDialog(getFragmentManager());
			KakaLibLog.printTime("CaptureCodeFragment KakaLibCameraDialogHelper.showOpenCameraDialog() end");
		}
		// Creates the camera manager and either starts the camera at once or waits for a new
		// surface.
		resumed();
		KakaLibLog.printTime("CaptureCodeFragment resumed end");

		// The scan box stays hidden until startNewCameraFinish reports a successful camera start.
		setInnerScanViewVisibility(View.INVISIBLE);

		// Resets the torch tag to off and its icon to normal on each resume, matching a freshly
		// opened camera.
		initScanTorch();
		KakaLibLog.printTime("CaptureCodeFragment initScanTorch end");
		setBottomTipTextView();
		KakaLibLog.printTime("CaptureCodeFragment onResume end");
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		if (mSoundPool != null)
		{
			mSoundPool.release();
			mSoundPool = null;
		}
		// Reports the milliseconds since the static time was recorded in onCreate, tagged with
		// pageName.
		UserTrackHelper.getUserTrackWrapper().commitEvent2001(pageName, (int) (System.currentTimeMillis() - time));
	}
	private void resumed ()
	{
		KakaLibLog.Logi(TAG, "&&&&&&showOpenCameraDialog end,hasSurface" + hasSurface);

		// A new manager is created on every resume; paused has already stopped and closed the
		// previous one.
		cameraManager = new CameraManager(getActivity().getApplicationContext());
		// When the current SurfaceView still has a live surface, the camera opens immediately;
		// otherwise surfaceCreated starts it.
		if (hasSurface)
		{

			initCameraAndStartPreview(frontPrecedence);

		}
		else
		{
			/**
			 * A new SurfaceView is added; the camera starts once its surface is created.
			 */
			KakaLibLog.Logi(TAG, "------addCallback");
			// Replaces any earlier SurfaceView, so the callback is attached to a fresh surface.
			addSurfaceView();
			SurfaceHolder surfaceHolder = previewView.getHolder();
			surfaceHolder.addCallback(surfaceHolderCallback);
			// Push-buffer type is what camera preview needed on Android versions before 3.0; later
			// versions ignore this setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}

	}

	/**
	 * Index 0 places the preview beneath every other child of rootView, so the scan box, buttons
	 * and overlays draw on top of it.
	 */
	private void addSurfaceView ()
	{

		ViewGroup group = rootView;
		if (previewView != null)
		{
			group.removeView(previewView);
		}
		previewView = new SurfaceView(getActivity());
		previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		group.addView(previewView, 0);
	}

	/**
	 * Reads the "ExtraTipMsg" extra from the host activity's intent. A missing or empty value sets
	 * the default string resource and leaves the view's visibility unchanged, while a non-empty
	 * value also forces the view visible.
	 */
	private void setBottomTipTextView ()
	{
		if (textViewTopTip != null)
		{
			String tips = null;
			if (getActivity() != null && getActivity().getIntent() != null)
			{
				tips = getActivity().getIntent().getStringExtra("ExtraTipMsg");
			}
			if (TextUtils.isEmpty(tips))
			{
				textViewTopTip.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_bar_qr_code"));
			}
			else
			{
				textViewTopTip.setVisibility(View.VISIBLE);
				textViewTopTip.setText(tips);
			}
		}
	}

	@Override
	public void onPause ()
	{
		// Cleared first so that any camera-start thread or surface callback still pending returns
		// without opening the camera.
		isResume = false;
		KakaLibLog.Logi(TAG, "------onPause");
		dismissScanViewAnim();
		// Hides the scan box, then stops preview and closes the driver before super.onPause.
		paused();
		KakaLibLog.Logi(TAG, "------onPause end");
		super.onPause();
		// A pending show is dropped and the bar is hidden at once.
		seekBarHandeler.removeMessages(WHAT_SEEKBAR_SHOW);
		seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_HIDE);
		// Later resumes no longer flash the zoom bar automatically.
		needShowZoomAtFirst = false;
	}
	private void paused ()
	{
		// Shows the open-camera dialog again during pause when the config asks for the opening
		// animation.
		if (KaKaLibConfig.needInitAnim)
		{
			KakaLibCameraDialogHelper.showOpenCameraDialog(getFragmentManager());
		}
		closeCameraDriver();
		KakaLibLog.Logi(TAG, "------cameraManager.closeDriver end");
		// Without a live surface the callback is detached, so the old SurfaceView cannot start the
		// camera after pause; resumed adds a new SurfaceView anyway.
		if (!hasSurface)
		{
			SurfaceHolder surfaceHolder = previewView.getHolder();
			surfaceHolder.removeCallback(surfaceHolderCallback);
			hasSurface = false;
		}
	}

	@Override
	public void onStop ()
	{
		KakaLibLog.Logi(TAG, "------onStop");
		// Dismisses the open-camera dialog without animation so it does not remain after the
		// screen leaves.
		KakaLibCameraDialogHelper.dismissOpenCameraDialogWithOutAnim(getFragmentManager());
		super.onStop();
	}

	/**
	 * Request code used by decodeQRFromAlbum and checked in onActivityResult.
	 */
	protected static final int REQUEST_CODE_GET_ALBUM            = 1;

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// On a successful pick of an existing file, the overlay is shown and the path is decoded,
		// and inScanning stays false as set by decodeQRFromAlbum. A cancel or an unusable path
		// turns scanning back on, so the next camera start requests a frame.
		if (requestCode == REQUEST_CODE_GET_ALBUM)
		{
			if (Activity.RESULT_OK == resultCode)
			{
				String imgPath = getImagePathFromActivityResultIntent(data);
				if (!TextUtils.isEmpty(imgPath))
				{
					addUI4AlbumResult(imgPath);
					scanController.performDecodeDecode(imgPath);
					return;
				}
				else
				{
					ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_no_image_obtain", 2131165210));
				}
			}
			setInScanning(true);
		}
	}

	/**
	 * Builds the album overlay and scales the image on a worker thread, then attaches the overlay
	 * on the UI thread. If the thumbnail is null, nothing is attached, although albumResultUI has
	 * already been assigned.
	 */
	private void addUI4AlbumResult (final String imgPath)
	{
		if (rootView != null)
		{
			albumResultUI = getActivity().getLayoutInflater().inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_layout_result_of_album", 2130903056), null);
			final ImageView imageView = (ImageView) albumResultUI.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "kakalibImageViewPhotoFromAlbum", R.id.kakalibImageViewPhotoFromAlbum));
			new Thread(new Runnable()
					{

						@Override
						public void run ()
						{
							KakaLibLog.Logd(TAG, "path" + imgPath);
							final Point screenSize = KaKaLibUtils.getScreenSize(getActivity());
							// Target thumbnail size is 1.3 times the screen; for example, a 1080 x
							// 1920 screen asks for 1404 x 2496.
							final int wantWidth = (int) (screenSize.x * 1.3);
							final int wantHeight = (int) (screenSize.y * 1.3);
							final Bitmap compressedImage = ImageTool.createThumbnail(new File(imgPath), wantWidth, wantHeight, true);
							// The fragment may have been detached while the image was being
							// decoded, in which case the result is dropped.
							if (getActivity() != null)
							{
								getActivity().runOnUiThread(new Runnable()
										{

											@Override
											public void run ()
											{
												if (compressedImage != null)
												{
													LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
													// Images narrower than a third of the screen get
													// half the screen width, others full width; on a
													// 1080 screen a 300-wide thumbnail gets 540 and a
													// 400-wide one gets 1080.
													llp.width = compressedImage.getWidth() * 3 < screenSize.x ? screenSize.x / 2 : screenSize.x;
													imageView.setLayoutParams(llp);
													imageView.setImageBitmap(compressedImage);

													albumResultUI.setLayoutParams(rootView.getLayoutParams());
													// Removing first keeps the overlay from being added
													// twice, since addView throws when a child already
													// has a parent.
													rootView.removeView(albumResultUI);
													rootView.addView(albumResultUI);
												}
											}
										});
							}
						}
					}).start();
		}
	}

	/**
	 * Views are looked up by resource name with R ids as fallback; imageViewLock, zoomSeekBar and
	 * the info button are used without null checks, so the layout must contain them.
	 */
	private void initViews (View rootView)
	{
		initHeaders(rootView);
		textViewTopTip = (TextView) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"textViewTopTip", R.id.textViewTopTip));
		poweredby = rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"poweredby", R.id.poweredby));
		barCodeScanView = (KakaLibBarCodeScanView) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"barCodeScanView", R.id.barCodeScanView));
		imageViewLock = (CameraLocateView) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"imageViewLock", R.id.imageViewLock));
		// The lock view is given the scan box view.
		imageViewLock.setBoxView(barCodeScanView);
		imageButtonScanTorch = (ImageButton) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"imageButtonScanTorch", R.id.imageButtonScanTorch));
		initScanTorch();
		seekbarComponent = rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"seekbarComponent", R.id.seekbarComponent));
		zoomSeekBar = (SeekBar) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"kakalib_seekbar", R.id.kakalib_seekbar));
		// Stays disabled until setInitZoom finds a camera with usable zoom; onProgressChanged
		// ignores changes while the bar is disabled.
		zoomSeekBar.setEnabled(false);
		// Touch down cancels a pending hide and shows the bar, and touch up schedules the hide;
		// returning false lets the seek bar still handle the drag itself.
		zoomSeekBar.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch (View v, MotionEvent event)
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					KakaLibLog.Loge(TAG, "onTouch ACTION_DOWN");
					seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
					seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
					return false;
				case MotionEvent.ACTION_UP:
					KakaLibLog.Loge(TAG, "onTouch ACTION_UP");
					seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
					return false;
				default:
					return false;
				}
			}
		});
		zoomSeekBar.setOnSeekBarChangeListener(onZoomSeekBarChangeListener);
		View infoView = rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),"imageButtonInfo", R.id.imageButtonInfo));
		infoView.setOnClickListener(buttonClickListener);

	}

	/**
	 * With a title bar, the right image button becomes the album picker and the left button goes
	 * back and shows the scan title; without one, the view named "title" is hidden.
	 */
	private void initHeaders (View rootView)
	{
		if (isNeedTitleBar())
		{
			buttonQRDecodeGetPhotoFromAlbum = (ImageButton) rootView.findViewById(KakaLibTitleBarHelper.getRightImageButtonId(getActivity()));
			buttonQRDecodeGetPhotoFromAlbum.setVisibility(View.VISIBLE);
			buttonQRDecodeGetPhotoFromAlbum.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_scan_from_album_selector"));
			buttonQRDecodeGetPhotoFromAlbum.setBackgroundDrawable(null);

			buttonQRDecodeGetPhotoFromAlbum.setOnClickListener(buttonClickListener);
			Button titleButton = (Button) rootView.findViewById(KakaLibTitleBarHelper.getLeftButtonId(getActivity()));
			titleButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick (View v)
				{
					getActivity().onBackPressed();
				}
			});
			titleButton.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_activity_name_scan"));
		}
		else
		{
			// Looked up by name with no fallback id, unlike the other lookups.
			rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "title")).setVisibility(View.GONE);
		}
	}

	private SeekBar.OnSeekBarChangeListener onZoomSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch (SeekBar seekBar)
		{
			KakaLibLog.Loge(TAG, "onStopTrackingTouch");
			// After the drag ends, the bar hides after ZOOMBAR_HIDE_DELY.
			seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
		}

		@Override
		public void onStartTrackingTouch (SeekBar seekBar)
		{
			KakaLibLog.Loge(TAG, "onStartTrackingTouch");
			seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
			seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
		}

		@Override
		public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
		{
			KakaLibLog.Loge(TAG, "onProgressChanged");
			if (seekBar.isEnabled())
			{
				// Maps bar steps to camera zoom, sending the camera maximum on the top steps so
				// the remainder of the integer division is not lost. With maxZoom 30 and 7 steps,
				// unitOfZoom is 4: progress 6 gives 24 (below 26), and progress 7 gives 28, which
				// is not below 26, so 30 is sent.
				if (progress * unitOfZoom < (maxZoom - unitOfZoom))
				{
					cameraManager.changeZoom(progress * unitOfZoom);
				}
				else
				{
					cameraManager.changeZoom(maxZoom);
				}
			}
		}

	};

	/**
	 * Shows the torch button only if the device has a flash.
	 */
	protected void initScanTorch ()
	{
		// Devices without a flash never show the torch button, so its listener is never attached
		// there.
		boolean hasFlash = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (!hasFlash)
		{
			imageButtonScanTorch.setVisibility(View.GONE);
		}
		else
		{
			// The tag holds the current torch state as a Boolean; torchButtonClick casts it, so it
			// must be set before the first click.
			imageButtonScanTorch.setTag(false);
			imageButtonScanTorch.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_scan_flashlight_normal", 2130837579));
			imageButtonScanTorch.setOnClickListener(buttonClickListener);
		}
	}

	/**
	 * True while the current SurfaceView has a live surface; it decides in resumed whether to
	 * start the camera now or add a new SurfaceView.
	 */
	private boolean       hasSurface;

	private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback()
	{

		@Override
		public void surfaceCreated (SurfaceHolder holder)
		{
			KakaLibLog.Logi(TAG, "------ WARNING *** surfaceCreated() ");
			if (holder == null)
			{
				KakaLibLog.Loge(TAG, "----- WARNING *** surfaceCreated() gave us a null surface!");
			}
			if (!hasSurface)
			{
				// The camera start below returns at once if the fragment is no longer resumed.
				hasSurface = true;
			}

			initCameraAndStartPreview(frontPrecedence );
		}

		@Override
		public void surfaceDestroyed (SurfaceHolder holder)
		{
			// The next resume then builds a new SurfaceView instead of using this one.
			hasSurface = false;
		}

		@Override
		public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
		{
			KakaLibLog.Logi(TAG, "------ WARNING *** surfaceChanged() ");
		}

	};



	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{
			int id = v.getId();
			// Each branch resolves ids at click time and compares them with the clicked view's id.
			if (id == KakaLibResourceUtil.getIdByName(getActivity(),"imageButtonInfo", R.id.imageButtonInfo))
			{
				UserTrackHelper.getUserTrackWrapper().onButtonClick(pageName, pageName + "_help");
				viewHelper.showScanHelpDialog(getActivity());
			}

			else if (id == KakaLibResourceUtil.getIdByName(getActivity(),"imageButtonScanTorch", R.id.imageButtonScanTorch))
			{
				torchButtonClick((ImageButton) v);
			}

			else if (id == KakaLibTitleBarHelper.getRightImageButtonId(getActivity()))
			{
				decodeQRFromAlbum();
			}
		}
	};
	/**
	 * Page name for usage tracking and the prefix of the help button event.
	 */
	public static final String pageName = "huoyansdk_main";

	public void decodeQRFromAlbum ()
	{
		// Frame requests stop before the picker opens, so camera decoding does not run alongside
		// the album decode.
		stopCameraFrame();
		try 
		{
			Intent pickIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult( pickIntent,REQUEST_CODE_GET_ALBUM );
		} 
		catch (Exception ex) 
		{
			// If the picker cannot be launched, a toast is shown and scanning restarts with a
			// fresh frame request.
			ToastUtil.toastLongMsg(getActivity(), "获取图片失败");
			restartPreviewModeAndRequestOneFrame();
		}
	}


	/**
	 * Flips the state stored in the tag and disables the button while the torch is switched on a
	 * worker thread. The new tag and icon are applied and the button is re-enabled on the UI
	 * thread.
	 */
	public void torchButtonClick (final ImageButton v)
	{
		// toggle state
		final Boolean newTorchSetting = !(Boolean) v.getTag();
		// disable the button until the torch has been set
		v.setEnabled(false);
		new Thread(new Runnable()
		{

			@Override
			public void run ()
			{
				if (cameraManager == null)
				{
					return;
				}
				KakaLibLog.Logd("TAG", "start set flashLight");
				if (cameraManager == null)
				{
					return;
				}
				cameraManager.setTorch(newTorchSetting);
				KakaLibLog.Logd("TAG", "end set flashLight");
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run ()
					{
						v.setTag(newTorchSetting);
						if (newTorchSetting)
						{
							v.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_scan_flashlight_effect", 2130837578));
						}
						else
						{
							v.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_scan_flashlight_normal", 2130837579));
						}
						v.setEnabled(true);
					}
				});
			}
		}).start();

	}

	/**
	 * Static start timestamp recorded in onCreate, logged once the camera is up and reported in
	 * onDestroy.
	 */
	static private long                time = 0;
	/**
	 * Opens the camera on a worker thread and catches OutOfMemoryError, RuntimeException
	 * (including initCamera's IllegalStateException) and IOException. Any failure shows the error
	 * dialog; on success it starts preview and requests the first frame when scanning. Either way,
	 * startNewCameraFinish reports the result.
	 */
	private void initCameraAndStartPreview (final boolean frontPrecedence)
	{
		KakaLibLog.printTime("initCameraAndStartPreview start frontPrecedence=" + frontPrecedence);
		if (!isResume)
		{
			return;
		}

		new Thread(new Runnable()
		{

			@Override
			public void run ()
			{
				boolean newCameraResult = false;
				try
				{
					initCamera(previewView.getHolder(), frontPrecedence);
					newCameraResult = true;
					KakaLibLog.printTime("initCamera end");
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				if (newCameraResult)
				{
					viewHelper.dismissOpenCameraDialog(getActivity());
					KakaLibLog.printTime("开始到结束动画用时" +( System.currentTimeMillis() - time));
					// The flag is reused so that a preview-start failure also reaches
					// startNewCameraFinish as a failure.
					newCameraResult = invokeCameraPreviewMethod();
					if (!newCameraResult)
					{
						viewHelper.showOpenCameraErrorDialog(getActivity());
					}
					else
					{
						// After an album pick inScanning is false, so no frame is requested and
						// the album overlay stays.
						if (inScanning)
						{
							KakaLibLog.printTime("restartPreviewModeAndRequestOneFrame start");
							restartPreviewModeAndRequestOneFrame();
							KakaLibLog.printTime("restartPreviewModeAndRequestOneFrame end");
						}
					}

					KakaLibLog.printTime("invokeCameraPreviewMethod end");
				}
				else
				{
					viewHelper.showOpenCameraErrorDialog(getActivity());
				}

				KakaLibLog.printTime("startNewCameraFinish start");
				startNewCameraFinish(newCameraResult);
				KakaLibLog.Logd(TAG, "inScanning=" + inScanning);
				KakaLibLog.printTime("initCameraAndStartPreview end");
			}
		}).start();

	}

	/**
	 * Message codes for seekBarHandeler.
	 */
	private static final int WHAT_SEEKBAR_SHOW = 0;
	private static final int WHAT_SEEKBAR_HIDE = 1;

	/**
	 * A Handler with no Looper argument binds to the thread that constructs the fragment, which
	 * has to be the UI thread because its messages change view visibility.
	 */
	@SuppressLint("HandlerLeak")
	private Handler          seekBarHandeler   = new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
			case WHAT_SEEKBAR_SHOW:
				// Showing respects needZoom, while hiding always applies.
				if (seekbarComponent != null && needZoom)
				{
					seekbarComponent.setVisibility(View.VISIBLE);
				}
				break;
			case WHAT_SEEKBAR_HIDE:
				if (seekbarComponent != null)
				{
					seekbarComponent.setVisibility(View.INVISIBLE);
				}
				break;

			}
		}
	};

	/**
	 * Called from the camera worker thread. UI changes are posted to the UI thread, and the
	 * external facing callback is notified in a separate post.
	 */
	private void startNewCameraFinish (final boolean newCameraResult)
	{

		KakaLibLog.Logd(TAG, "startNewCameraFinish=" + newCameraResult);
		KakaLibLog.Logd(TAG, "startNewCameraFinish changeCameraFacingCallback="
				+ getChangeCameraFacingCallback());
		KakaLibLog.Logd(TAG, "startNewCameraFinish getActivity() != null ="
				+ (getActivity() != null));
		// The screen may have been left while the camera opened.
		if (getActivity() == null)
		{
			return;
		}
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run ()
			{
				if (newCameraResult)
				{
					setInnerScanViewVisibility(View.VISIBLE);
					// The zoom bar is configured only when the global config enables zoom;
					// otherwise its component is hidden.
					if (KaKaLibConfig.isNeedZoom())
					{
						setInitZoom();
						setInnerZoomControllerVisibility(View.VISIBLE);
						if (needShowZoomAtFirst)
						{
							// Clearing both pending messages makes this show-then-hide pair
							// replace any that were queued.
							seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
							seekBarHandeler.removeMessages(WHAT_SEEKBAR_SHOW);
							seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
							seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
						}
					}
					else
					{
						setInnerZoomControllerVisibility(View.INVISIBLE);
					}
				}
				else
				{
					// A failed start leaves zoom unusable.
					zoomSeekBar.setEnabled(false);
				}
			}
		});


		if (getChangeCameraFacingCallback() != null && getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					getChangeCameraFacingCallback().startNewCameraFinish(
							newCameraResult);
				}
			});
		}


	}



	/**
	 * Enables zoom only when the camera reports zoom support and a maximum above 1. Any exception
	 * from reading the parameters falls through to disabling the bar and cancelling the first-time
	 * zoom flash.
	 */
	public void setInitZoom ()
	{
		try
		{
			if (cameraManager != null)
			{
				Camera camera = cameraManager.getCamera();
				if (camera != null && camera.getParameters().isZoomSupported())
				{
					if (zoomSeekBar != null)
					{
						int cameraMaxZoom = camera.getParameters().getMaxZoom();
						if (cameraMaxZoom > 1 )
						{
							zoomSeekBar.setProgress(camera.getParameters().getZoom());
							zoomSeekBar.setEnabled(true);
							maxZoom = cameraMaxZoom;
							// For example, a camera maximum of 4 lowers maxZoomCount from 7 to 4,
							// giving unitOfZoom 1 and a bar of 0 to 4.
							if (maxZoom < maxZoomCount)
							{
								maxZoomCount = maxZoom;
							}
							// With a maximum of 30 and 7 steps, unitOfZoom is 30 / 7 = 4.
							unitOfZoom = maxZoom / maxZoomCount;
							zoomSeekBar.setMax(maxZoomCount);
							// Starts the bar at two fifths of its range in integer math, e.g. 7 *
							// 2 / 5 = 2, and the camera at that step's zoom.
							zoomSeekBar.setProgress(maxZoomCount * 2 / 5);
							cameraManager.changeZoom(maxZoomCount * 2 / 5 * unitOfZoom);
							// Gesture zoom on the preview is installed only on this success path,
							// so it can rely on maxZoomCount and unitOfZoom having been set.
							previewView.setOnTouchListener(new ZoomTouchListener());
							return;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		if (zoomSeekBar != null)
		{
			zoomSeekBar.setEnabled(false);
		}
		needShowZoomAtFirst = false;
	}

	/**
	 * closeOldCameraFinish is delivered after changeCameraFacing closes the camera, and
	 * startNewCameraFinish after each camera start attempt; both are posted to the UI thread.
	 */
	public static interface ChangeCameraFacingCallback
	{
		public void closeOldCameraFinish (boolean success);

		public void startNewCameraFinish (boolean success);
	}

	/**
	 * A two-finger pinch moves the bar one step per unint pixels of change in finger spacing, and
	 * a one-finger vertical drag moves it one step per yUnit pixels. The bar's change listener
	 * then applies the zoom to the camera.
	 */
	public class ZoomTouchListener implements View.OnTouchListener
	{

		float textSize = 0f;
		float oldDist;
		float oldY;
		int   unint    = 50;

		@Override
		public boolean onTouch (View v, MotionEvent event)
		{
			if (!needZoom)
			{
				return false;
			}
			if (cameraManager == null || zoomSeekBar == null || !zoomSeekBar.isEnabled())
			{
				return false;
			}

			// Pixels of vertical drag per step; for example, a bar 700 pixels high with 7 steps
			// gives 700 / 7 * 3 / 5 = 60.
			int yUnit = zoomSeekBar.getMeasuredHeight() / maxZoomCount * 3 / 5;

			int pointCount = event.getPointerCount();

			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_UP:
				KakaLibLog.Loge(TAG, "onTouch ACTION_UP");
				seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
				break;
			case MotionEvent.ACTION_DOWN:
				oldY = event.getY();
				KakaLibLog.Loge(TAG, "onTouch ACTION_DOWN");
				seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
				seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
				// Pinch threshold is a seventh of the screen width; on a 1080-wide screen that is
				// 154 pixels.
				unint = KaKaLibUtils.getScreenSize(getActivity()).x / 7;
				break;
			// When a finger lifts, the baseline is rebuilt from the fingers that remain so the
			// next move does not jump. With three fingers it uses the spacing of the other two;
			// with two fingers it uses the remaining finger's y, where getY() reads pointer index
			// 0.
			case MotionEvent.ACTION_POINTER_UP:
				if (pointCount == 3)
				{
					if (event.getActionIndex() == 0)
					{
						oldDist = spacing(event, 1, 2);
					}
					else if (event.getActionIndex() == 1)
					{
						oldDist = spacing(event, 0, 2);
					}
					else if (event.getActionIndex() == 2)
					{
						oldDist = spacing(event, 0, 1);
					}
				}
				else if (pointCount == 2)
				{
					if (event.getActionIndex() == 0)
					{
						oldY = event.getY(1);
					}
					else
					{
						oldY = event.getY();
					}

				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger sets the baseline spacing between the first two pointers.
				oldDist = spacing(event, 0, 1);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointCount == 2)
				{
					float newDist = spacing(event, 0, 1);
					// The baseline moves only after a full threshold of change. For example, with
					// oldDist 200 and unint 154, a spacing of 400 calls zoom(1.3), which adds one
					// step after truncation.
					if (newDist > oldDist + unint)
					{
						zoom((newDist - oldDist) / unint);
						oldDist = newDist;
					}
					if (newDist < oldDist - unint)
					{
						zoom((newDist - oldDist) / unint);
						oldDist = newDist;
					}
				}
				else if (pointCount == 1)
				{
					float newY = event.getY();
					if (Math.abs(newY - oldY) > yUnit)
					{
						// Negated so that dragging up zooms in; with yUnit 60, moving up 130
						// pixels gives +2.17, which truncates to 2 steps.
						zoom(-(newY - oldY) / yUnit);
						oldY = newY;
					}
				}
			}
			// Consumes every event while zoom is active, so the preview sees no other touch
			// handling.
			return true;
		}


		/**
		 * Adds the fractional delta to the current progress, truncates toward zero and clamps to 0
		 * through the bar's max. For example, progress 3 with a delta of -1.5 gives 1. setProgress
		 * then fires onProgressChanged, which sets the camera zoom.
		 */
		private void zoom (float newDist)
		{
			KakaLibLog.Logd(TAG, "zoom:" + newDist);
			int newProgress = (int) (zoomSeekBar.getProgress() + newDist);
			if (newProgress < 0)
			{
				newProgress = 0;
			}
			if (newProgress > zoomSeekBar.getMax())
			{
				newProgress = zoomSeekBar.getMax();
			}
			KakaLibLog.Logd(TAG, "zoom newProgress" + newProgress);
			zoomSeekBar.setProgress(newProgress);
		}

		private float spacing (MotionEvent event, int id1, int id2)
		{
			float x = event.getX(id1) - event.getX(id2);
			float y = event.getY(id1) - event.getY(id2);
			return (float) Math.sqrt(x * x + y * y);
		}
	}

	/**
	 * Posts the close notification to the UI thread, and only when a callback is set and the
	 * fragment is attached.
	 */
	private void closeOldCameraFinish (final boolean newCameraResult)
	{

		if (changeCameraFacingCallback != null && getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					changeCameraFacingCallback
					.closeOldCameraFinish(newCameraResult);
				}
			});
		}
	}

	/**
	 * Throws for a missing holder, creates a manager if none exists, and skips opening when the
	 * camera is already open or the fragment is no longer resumed.
	 */
	private void initCamera (SurfaceHolder holder, boolean frontPrecedence) throws OutOfMemoryError, RuntimeException, IOException
	{
		Log.w(TAG, "------initCamera() called");
		if (holder == null)
		{
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager == null)
		{
			cameraManager = new CameraManager(getActivity());
		}
		if (cameraManager.isOpen())
		{
			Log.w(TAG, "------initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		if (!isResume)
		{
			return;
		}
		cameraManager.openDriver(holder, frontPrecedence);

	}

	private void closeCameraDriver ()
	{
		if (cameraManager != null)
		{
			KakaLibLog.Logi(TAG, "--->?call stopCurrentMode");
			// Preview is stopped before the driver is closed.
			cameraManager.stopPreview();
			KakaLibLog.Logi(TAG, "--->?call stopPreview");
			cameraManager.closeDriver();
			KakaLibLog.Logi(TAG, "--->?call closeDriver");
		}
	}

	/**
	 * Rebinds the preview display to the current SurfaceView's holder, which may have been
	 * replaced since the camera opened, then passes scanController to requestPreviewFrame. It
	 * returns false when no manager exists, scanning is off, or either call throws.
	 */
	private boolean requestOneFramePreviewCallback ()
	{
		KakaLibLog.Logd(TAG, "requestOneFramePreviewCallback...inScanning=" + inScanning + ",cameraManager==null" + (cameraManager == null));
		if (cameraManager != null && inScanning)
		{
			try
			{
				cameraManager.updatePreviewDisplayHolder(previewView.getHolder());
				cameraManager.requestPreviewFrame(scanController);
				if(barCodeScanView!=null&& barCodeScanView.getVisibility() != View.VISIBLE)
				{
					startScanViewAnim();
				}
				return true;
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Clearing inScanning makes later frame requests do nothing until restartPreviewMode sets it
	 * again.
	 */
	private void stopReceptFramePreviewCallback ()
	{
		setInScanning(false);
		dismissScanViewAnim();
	}

	private void dismissScanViewAnim ()
	{
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					setInnerScanViewVisibility(View.INVISIBLE);
				}
			});
		}
	}

	private SoundPool mSoundPool;

	private void initSoundPool ()
	{
		try
		{
			// Up to 10 simultaneous streams on the music stream; the raw resource is looked up by
			// name with a numeric fallback.
			mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			mSoundPool.load(getActivity(), KakaLibResourceUtil.getRawIdByName(getActivity(), "kakalib_scan", 2131034112), 1);
		}
		catch (Exception e)
		{
			mSoundPool = null;
		}
	}

	private void playSound ()
	{
		if (mSoundPool != null)
		{
			// Plays sound id 1 at full left and right volume, with priority 0, no loop and normal
			// rate.
			mSoundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	/**
	 * Does nothing when the scan view is switched off or the result has zero width or height.
	 * Otherwise it converts x, y, width and height into a Rect; for example, x 100, y 50, width
	 * 200 and height 80 give left 100, top 50, right 300, bottom 130. The preview size is passed
	 * too, so the lock view gets the rect together with the camera resolution.
	 */
	public void lockTargetArea (DecodeResult decodeResultWrapper)
	{
		KakaLibLog.Logd(TAG, "lockTargetArea start");
		if (needShowScanView && decodeResultWrapper.width != 0 && decodeResultWrapper.height != 0)
		{
			Rect rect = new Rect();
			rect.left = decodeResultWrapper.x;
			rect.right = decodeResultWrapper.x + decodeResultWrapper.width;
			rect.top = decodeResultWrapper.y;
			rect.bottom = decodeResultWrapper.y + decodeResultWrapper.height;
			KakaLibLog.Logd(TAG, "lockTargetArea to rect " + rect);
			imageViewLock.setCameraResolution(cameraManager
					.getCameraPreviewSize());
			imageViewLock.setRects(rect);
			KakaLibLog.Logd(TAG, "lockTargetArea end");
		}
	}

	/**
	 * A "file" Uri gives its path directly; other Uris are resolved through the MediaStore DATA
	 * column. Missing intent data returns null, and a path whose file does not exist becomes null.
	 */
	private String getImagePathFromActivityResultIntent (Intent data)
	{
		String imagePath = null;
		try
		{

			if (data == null || data.getData() == null)
			{
				return null;
			}

			Uri selectedImage = data.getData();
			String scheme = selectedImage.getScheme();
			if ("file".equals(scheme))
			{
				imagePath = selectedImage.getPath();
			}
			else
			{
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().managedQuery(selectedImage, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				cursor.moveToFirst();
				imagePath = cursor.getString(columnIndex);

			}
			File file = new File(imagePath);
			if (null != file && file.exists())
			{
				KakaLibLog.Logi(TAG, "pick image file exists:" + file.exists());
				imagePath = file.getAbsolutePath();
			}
			else
			{
				imagePath = null;

			}
			KakaLibLog.Logi(TAG, "pick image:" + imagePath);

		}
		catch (Exception e)
		{
			KakaLibLog.Loge("TAG", "get image error:" + e.getLocalizedMessage());
		}
		return imagePath;
	}

	/**
	 * Starts preview only on an open camera; any exception from the retry call becomes false.
	 */
	@Override
	public boolean invokeCameraPreviewMethod ()
	{
		boolean success = false;
		if (cameraManager != null)
		{
			if (cameraManager.isOpen())
			{
				try
				{
					cameraManager.startPreviewRetry();
					success = true;
				}
				catch (Exception e)
				{
					KakaLibLog.Loge(TAG, e.getLocalizedMessage());
					success = false;
				}
			}
		}
		return success;
	}

	@Override
	public boolean restartPreviewMode ()
	{
		setInScanning(true);
		return true;
	}

	/**
	 * Removes the album overlay on the UI thread, where albumResultUI is also cleared, then turns
	 * scanning back on. When the camera is open, it shows the scan box and requests a frame; it is
	 * called both from the camera worker thread and by the controller.
	 */
	@Override
	public boolean restartPreviewModeAndRequestOneFrame ()
	{
		if (albumResultUI != null && rootView != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					rootView.removeView(albumResultUI);
					albumResultUI = null;
				}
			});

		}
		if (restartPreviewMode())
		{
			KakaLibLog.Logd(TAG, "restartPreviewModeAndRequestOneFrame...");
			if (cameraManager != null && cameraManager.isOpen())
			{
				startScanViewAnim();
				return requestOneFramePreviewCallback();
			}
		}
		return false;
	}

	/**
	 * The scan box still shows only when setInnerScanViewVisibility allows it.
	 */
	private void startScanViewAnim ()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run ()
			{
				setInnerScanViewVisibility(View.VISIBLE);
				barCodeScanView.requestLayout();
			}
		});
	}

	@Override
	public boolean requestCameraFrame ()
	{
		// The controller calls these to resume or stop frame delivery; the return value is false
		// whatever the call did.
		requestOneFramePreviewCallback();
		return false;
	}

	@Override
	public boolean stopCameraFrame ()
	{
		stopReceptFramePreviewCallback();
		return false;
	}

	@Override
	public boolean playLockAnim (DecodeResult decodeResultWrapper)
	{
		lockTargetArea(decodeResultWrapper);
		return false;
	}

	@Override
	public boolean playScanSuccessSound ()
	{
		playSound();
		return false;
	}

	/**
	 * 
	 * @return get cameraView size
	 */
	@Override
	public Point getPreviewSize ()
	{
		// Returns null before a manager has been created.
		if (cameraManager == null)
		{
			KakaLibLog.Logd(TAG, "cameraManager == null");
			return null;
		}

		return cameraManager.getCameraPreviewSize();
	}

	public void setTorchButtonShow (boolean needShow)
	{
		if (imageButtonScanTorch != null)
		{
			// INVISIBLE keeps the button's layout space; the button shows only when the device has
			// a flash.
			if (needShow && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
			{
				imageButtonScanTorch.setVisibility(View.VISIBLE);
			}
			else
			{
				imageButtonScanTorch.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void setGetImageFromAlbumButtonVisibility (boolean needShow)
	{
		if (buttonQRDecodeGetPhotoFromAlbum != null)
		{
			if (needShow)
			{
				buttonQRDecodeGetPhotoFromAlbum.setVisibility(View.VISIBLE);
			}
			else
			{
				buttonQRDecodeGetPhotoFromAlbum.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setTopTipViewVisibility (boolean needShow)
	{
		if (textViewTopTip != null)
		{
			if (needShow)
			{
				textViewTopTip.setVisibility(View.VISIBLE);
			}
			else
			{
				textViewTopTip.setVisibility(View.INVISIBLE);
			}
		}
	}
	

	public void setPoweredbyViewVisibility (boolean needShow)
	{
		if (poweredby != null)
		{
			if (needShow)
			{
				poweredby.setVisibility(View.VISIBLE);
			}
			else
			{
				poweredby.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Reapplies the component's current visibility, so turning zoom off hides it at once, and
	 * later show messages are ignored while needZoom is false.
	 */
	public void setZoomController (boolean needShow)
	{
		needZoom = needShow;
		if (this.seekbarComponent != null)
		{
			setInnerZoomControllerVisibility(seekbarComponent.getVisibility());
		}
	}

	private boolean setInnerZoomControllerVisibility (int visible)
	{
		if (seekbarComponent != null)
		{
			if (needZoom)
			{
				seekbarComponent.setVisibility(visible);
			}
			else
			{
				seekbarComponent.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The requested visibility applies only while the scan view is enabled and scanning is on;
	 * otherwise the box is forced INVISIBLE. It returns false when the layout has no scan box.
	 */
	private boolean setInnerScanViewVisibility (int visible)
	{
		if (barCodeScanView != null)
		{
			if (needShowScanView && inScanning)
			{
				barCodeScanView.setVisibility(visible);
			}
			else
			{
				barCodeScanView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isUseFrontCamera ()
	{
		KakaLibLog.Logd(TAG, "isUseFrontCamera....");
		if (cameraManager != null)
		{
			return cameraManager.isUseFrontCamera();
		}
		KakaLibLog.Logd(TAG, "isUseFrontCamera cameraManager ==null");
		return false;
	}

	private boolean needShowScanView                    = true;

	private ChangeCameraFacingCallback changeCameraFacingCallback;

	/**
	 * Stores the switch, then reapplies the box's current visibility under the new rule.
	 */
	public boolean setScanViewVisibility (boolean needShow)
	{
		needShowScanView = needShow;
		if (barCodeScanView == null)
		{
			return false;
		}
		return setInnerScanViewVisibility(barCodeScanView.getVisibility());
	}

	/**
	 * Closes the current camera, notifies the callback, switches facing, then runs the same start
	 * path as resume with a new manager. The camera only opens if the fragment is resumed.
	 */
	public void changeCameraFacing (boolean front)
	{
		paused();
		closeOldCameraFinish(true);
		frontPrecedence = front;
		resumed();
	}

	public ChangeCameraFacingCallback getChangeCameraFacingCallback ()
	{
		return changeCameraFacingCallback;
	}

	public void setChangeCameraFacingCallback (ChangeCameraFacingCallback changeCameraFacingCallback)
	{
		this.changeCameraFacingCallback = changeCameraFacingCallback;
	}

	/**
	 * Returns null before onCreateView has inflated rootView.
	 */
	public View findViewByIdForExternal (int id)
	{
		View target = null;
		if (rootView != null)
		{
			target = rootView.findViewById(id);
		}
		return target;
	}

	public CameraManager getCameraManager ()
	{
		return cameraManager;
	}

	/**
	 * Missing autofocus, or an error while checking for it, produces a long toast. A string id of
	 * 0 means the named resource was not found, so built-in text is shown instead.
	 */
	private void autoFocusCheck ()
	{
		boolean hasAutoFocus;
		try
		{
			hasAutoFocus = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		}
		catch (Exception e)
		{
			hasAutoFocus = false;
		}
		if (!hasAutoFocus)
		{
			int temId = KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_has_no_auto_focus");
			if (temId == 0)
			{
				ToastUtil.toastLongMsg(getActivity(), "您的相机缺少自动对焦功能，会影响扫描速度，建议保持距离在10厘米左右。");
			}
			else
			{
				ToastUtil.toastLongMsg(getActivity(), temId);
			}
		}
	}

}
