/*
 * Drives barcode scanning: camera preview frames and album image paths are wrapped, decoded on a
 * background executor by a named decode flow, and the outcome is routed back on the main thread to
 * that flow's result processer. Decode flows must be registered by name before one can be made
 * current for preview, and the album path uses its own separately set flow. The volatile
 * engineIsIdle flag makes preview decoding one frame at a time: it is set when a frame is accepted
 * and cleared by the failure or success handler or by switching flows. All camera, sound and
 * animation requests are forwarded to the supplied preview controller.
 */
package com.cyrarex.kakalib;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibQRCodeFromAlbumDecodeFlow;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecInterface;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecManager;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.util.decode.CodeType;

import java.util.HashMap;

/**
 * 提供扫码控制，负责控制预览、处理解码；预览相关的操作转交给KakaLibPreviewController
 * 所有的解码需求统一由此帮助类完成，多种解码引擎通过接入KakaLibAbsDecodeFlow来完成
 */
public final class KakaLibScanController implements Camera.PreviewCallback,
		KakaLibPreviewController {
	private static final String TAG = "ScanController";

	/**
	 * Written from the preview callback and from AsyncTask main-thread callbacks, hence volatile;
	 * while false, incoming preview frames are dropped.
	 */
	private volatile boolean engineIsIdle = true;
	/**
	 * 异步解码任务的执行器
	 */
	private AsyncTaskExecInterface taskExec;
	/**
	 * 各种解码器集合
	 */
	private HashMap<String, KakaLibAbsDecodeFlow> decodeFlowsHashMap;

	/**
	 * 当前预览条件下的解码流程
	 */
	private KakaLibAbsDecodeFlow currentPreviewDecodeFlow;
	/**
	 * 对预览参数的控制
	 */
	private KakaLibPreviewController currentPreviewController;
	/**
	 * 从本地图片解析解码流程
	 */
	private KakaLibQRCodeFromAlbumDecodeFlow mAlbumDecodeFlow;
	/**
	 * 用于显示版本信息提示
	 */
	private FragmentActivity fragmentActivity;

	/**
	 * The preview controller may be null; every delegating method below then returns false or null
	 * instead of acting.
	 */
	public KakaLibScanController(KakaLibPreviewController previewController,
			FragmentActivity aFragmentActivity) {
		KaKaLibUtils.downloadPageMessageCheck();
		Log.i(TAG, "huoyanSDKVersion:huoyanSDK2.6.0.9-SNAPSHOT");
		taskExec = new AsyncTaskExecManager().build();
		decodeFlowsHashMap = new HashMap<String, KakaLibAbsDecodeFlow>();
		currentPreviewController = previewController;
		fragmentActivity = aFragmentActivity;
		engineIsIdle = true;
	}

	public KakaLibQRCodeFromAlbumDecodeFlow getmAlbumDecodeFlow() {
		return mAlbumDecodeFlow;
	}

	public void setmAlbumDecodeFlow(
			KakaLibQRCodeFromAlbumDecodeFlow mAlbumDecodeFlow) {
		this.mAlbumDecodeFlow = mAlbumDecodeFlow;
	}

	private HashMap<String, KakaLibAbsDecodeFlow> getDecodeFlowsHashMap() {
		return decodeFlowsHashMap;
	}

	public KakaLibAbsDecodeFlow getCurrentPreviewDecodeFlow() {
		return currentPreviewDecodeFlow;
	}

	/**
	 * 线程同步加锁，注册Decode
	 */
	public synchronized boolean registerDecodeResultProcesser(
			KakaLibAbsDecodeFlow decodeFlowInterface) {
		// Flows are keyed by getFlowName(), so registering a second flow with the same name
		// replaces the first; a null flow or empty name is rejected.
		if (decodeFlowInterface != null
				&& !TextUtils.isEmpty(decodeFlowInterface.getFlowName())) {
			getDecodeFlowsHashMap().put(decodeFlowInterface.getFlowName(),
					decodeFlowInterface);
			return true;
		}
		return false;
	}

	/**
	 * 线程同步加锁，反注册Decode
	 */
	public synchronized boolean unRegisterDecodeResultProcesser(
			KakaLibAbsDecodeFlow decodeFlowInterface) {
		if (decodeFlowInterface != null
				&& !TextUtils.isEmpty(decodeFlowInterface.getFlowName())) {
			// Removes by name only, and returns true even when no flow was registered under that
			// name.
			getDecodeFlowsHashMap().remove(decodeFlowInterface.getFlowName());
			return true;
		}
		return false;
	}

	/**
	 * 设置当前的预览条件下，指定Decode
	 */
	public synchronized boolean setCurrentPreviewDecodeFlow(
			KakaLibAbsDecodeFlow currentDecodeFlow) {
		if (currentDecodeFlow == null
				|| TextUtils.isEmpty(currentDecodeFlow.getFlowName())) {
			return false;
		}

		// A flow must already be registered under its name to become current.
		if (!getDecodeFlowsHashMap()
				.containsKey(currentDecodeFlow.getFlowName())) {
			return false;
		}

		currentPreviewDecodeFlow = currentDecodeFlow;
		// Resetting idle lets the next frame start decoding at once; a task still running for the
		// old flow has its result dropped by the identity check in doInBackground.
		engineIsIdle = true;
		return true;
	}

	/**
	 * 根据Tag查找Decode
	 */
	public synchronized boolean setCurrentPreviewDecodeFlowByTag(
			String decodeName) {
		HashMap<String, KakaLibAbsDecodeFlow> decodeFlows = getDecodeFlowsHashMap();
		KakaLibAbsDecodeFlow decodeFlow = decodeFlows.get(decodeName);
		if (decodeFlow != null) {
			// The found flow is always registered, so this call succeeds and its result can be
			// ignored.
			setCurrentPreviewDecodeFlow(decodeFlow);
			return true;
		}
		return false;
	}

	/*
	 * 获取相机的数据，并做解码，实现PreviewCallback接口的回调方法；
	 * 上一帧解码未完成时丢弃当前帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		KakaLibLog.Logd(TAG, "onPreviewFrame ..." + engineIsIdle);
		try {
			// Only one preview decode is in flight; frames arriving before the handlers clear the
			// flag are discarded.
			if (engineIsIdle) {
				engineIsIdle = false;
				Camera.Size previewSize = camera.getParameters().getPreviewSize();

				KakaLibImageWrapper imageWrapper = new KakaLibImageWrapper(
						data, previewSize.width, previewSize.height, camera.getParameters().getPreviewFormat());

				performDecodeDecode(imageWrapper);
			}
		} catch (Exception e) {
			// Without this reset, an exception before the task is queued would leave the flag
			// false and stall every later frame.
			engineIsIdle = true;
			KakaLibLog.Loge(TAG, "onPreviewFrame e:" + e.getLocalizedMessage());
		}
	}

	/**
	 * 相机预览模式下的Decode解码
	 */
	private void performDecodeDecode(final KakaLibImageWrapper imageWrapper) {
		KakaLibLog.Logd(TAG, "performDecodeDecode ...");
		// In this case engineIsIdle stays false, so frames keep being ignored until
		// setCurrentPreviewDecodeFlow resets it.
		if (getCurrentPreviewDecodeFlow() == null) {
			KakaLibLog.Logd(TAG,
					"performDecodeDecode  getCurrentPreviewDecodeFlow() == null...");
			return;
		}
		// Captured as final, so the task decodes with, and reports to, the flow that was current
		// at dispatch even if it changes later.
		final KakaLibAbsDecodeFlow decodeFlow = getCurrentPreviewDecodeFlow();

		KakaLibAbsDecodeResultProcesser decodeResultProcesser = decodeFlow
				.getDecodeResultProcesser();
		if (decodeResultProcesser != null) {
			// decodePrepare runs on the calling thread, before the task is queued.
			decodeResultProcesser.decodePrepare();
		}

		AsyncTask<Void, Exception, Object> decodeAsyncTask = new AsyncTask<Void, Exception, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				try {
					KakaLibLog
							.Logd(TAG,
									"performDecodeDecode   getCurrentPreviewDecodeFlow().decode(imageWrapper)...");
					result = decodeFlow.decode(imageWrapper);
					// 解码期间解码流程已切换，丢弃结果
					if (decodeFlow != getCurrentPreviewDecodeFlow()) {
						// No failure is published here; the flow switch has already set
						// engineIsIdle back to true.
						return null;
					}
				} catch (Exception e) {
					KakaLibLog.Loge(
							TAG,
							"currentDecodeFlow:"
									+ getCurrentPreviewDecodeFlow()
											.getFlowName() + ",decode error:"
									+ e.getLocalizedMessage());
					// publishProgress delivers the exception to onProgressUpdate on the main
					// thread, which runs handleDecodeFailed.
					this.publishProgress(e);
					return null;
				}
				// A null result is turned into a NullPointerException so decodeFailed sees every
				// failure the same way; onPostExecute then skips the null.
				if (result == null) {
					this.publishProgress(new NullPointerException(
							"decode result is null"));
				}
				return result;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				handleDecodeFailed(this, decodeFlow, values);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					KakaLibLog.Logd(TAG, "onPostExecute ....");
					handleDecodeSuccess(this, decodeFlow, result, imageWrapper);
				}
			}
		};
		// Queued on the executor built in the constructor rather than started directly.
		taskExec.execute(decodeAsyncTask);
	}

	/**
	 * 本地图片的Decode解码
	 */
	public void performDecodeDecode(final String path) {
		final KakaLibQRCodeFromAlbumDecodeFlow qrCodeFromAlbumDecodeFlow = getmAlbumDecodeFlow();
		// With no album flow set, nothing runs and no success or failure callback is made.
		if (qrCodeFromAlbumDecodeFlow == null) {
			return;
		}
		KakaLibAbsDecodeResultProcesser decodeResultProcesser = qrCodeFromAlbumDecodeFlow
				.getDecodeResultProcesser();
		if (decodeResultProcesser != null) {
			decodeResultProcesser.decodePrepare();
		}

		AsyncTask<Void, Exception, Object> decodeAsyncTask = new AsyncTask<Void, Exception, Object>() {
			private KakaLibImageWrapper imageWrapper;

			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				// Built in the background because it loads from the path; kept in a field so
				// onPostExecute can pass the same wrapper to the success handler.
				imageWrapper = new KakaLibImageWrapper(path);
				// The flow is read again here and in the callbacks, so replacing the album flow
				// while a task runs changes which flow decodes and handles the result.
				KakaLibQRCodeFromAlbumDecodeFlow albumDecodeFlow = getmAlbumDecodeFlow();
				try {
					result = albumDecodeFlow.decode(imageWrapper);
				} catch (Exception e) {
					KakaLibLog.Loge(TAG,
							"currentDecodeFlow:"
									+ albumDecodeFlow.getFlowName()
									+ ",decode error:" + e.getLocalizedMessage());
					this.publishProgress(e);
					return null;
				}
				if (result == null) {
					this.publishProgress(new NullPointerException(
							"decode result is null"));
				}
				return result;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				handleDecodeFailed(this, getmAlbumDecodeFlow(), values);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					handleDecodeSuccess(this, getmAlbumDecodeFlow(), result,
							imageWrapper);
				}
			}
		};
		taskExec.execute(decodeAsyncTask);
	}

	/**
	 * 处理Decode解码后的失败的Exception类型
	 */
	private void handleDecodeFailed(
			AsyncTask<Void, Exception, Object> asyncTask,
			KakaLibAbsDecodeFlow decodeFlow, Exception... values) {
		// Cleared before the cancel check, so even a cancelled task lets preview decoding resume.
		engineIsIdle = true;

		Exception exception = null;
		if (values != null && values.length > 0) {
			// Only the first published exception is passed to the processer.
			exception = values[0];
		}
		if (asyncTask == null || asyncTask.isCancelled()) {
			return;
		}
		if (decodeFlow == null || decodeFlow.getDecodeResultProcesser() == null) {
			return;
		}
		// decodeFailed returns true when the processer takes over; otherwise another frame is
		// requested to keep scanning. Example: decode returns null, a NullPointerException is
		// published, decodeFailed returns false, and requestCameraFrame runs.
		boolean hasCustomBehavior = decodeFlow.getDecodeResultProcesser()
				.decodeFailed(exception);
		if (!hasCustomBehavior) {
			requestCameraFrame();
		}
	}

	/**
	 * 处理Decode解码后的成功类型
	 */
	private <T> void handleDecodeSuccess(
			AsyncTask<Void, Exception, Object> asyncTask,
			KakaLibAbsDecodeFlow decodeFlow, T result,
			KakaLibImageWrapper imageWrapper) {
		KakaLibLog.Logd(TAG, "handleDecodeSuccess....");
		engineIsIdle = true;
		if (asyncTask == null || asyncTask.isCancelled()) {
			return;
		}

		if (decodeFlow == null) {
			return;
		}

		if (result != null) {
			// Frame delivery stops before the result is handled, so no new frame starts a decode
			// while the result is being processed.
			stopCameraFrame();
			boolean terminal = false;
			KakaLibAbsDecodeResultProcesser decodeResultProcesser = decodeFlow
					.getDecodeResultProcesser();
			if (decodeResultProcesser != null) {
				if (decodeResultProcesser.needPlayDecodeSuccessSound()) {
					playScanSuccessSound();
				}
				if (decodeResultProcesser.needShowDecodeSuccessAnimation()
						&& result instanceof DecodeResult) {
					playLockAnim((DecodeResult) result);
				}
				// A true return means the processer is done with this result, and preview mode is
				// restarted.
				terminal = decodeResultProcesser.handleDecodeResult(result,
						imageWrapper);
				if (terminal) {
					restartPreviewMode();
				}
			}

			if (result instanceof DecodeResult) {
				DecodeResult decodeResult = (DecodeResult)result;
				// Only QR-type DecodeResult values are sent as a tracking event, with the decoded
				// text.
				if (decodeResult.type == CodeType.QR) {
					UserTrackHelper.getUserTrackWrapper().commitEvent("huoyansdk_qr",decodeResult.strCode);

					try {
						// 扫描特定二维码时提示版本信息
						if ("[TELL_ME_HUOYAN_KAKA_GOGOGO_102]".equals(decodeResult.strCode)) {
							StringBuilder sb = new StringBuilder();
							sb.append("AppVersion=").append(KaKaLibUtils.getAppVersionName(fragmentActivity)).append(",\n");
							sb.append("SO=").append("tbdecode_1.0.1_0807");
							ToastUtil.toastLongMsg(fragmentActivity,sb.toString());
						}
					} catch (Exception e) {
						return ;
					}
				}
			}

		}
	}

	/**
	 * This and the following overrides forward to the preview controller and return false, or null
	 * for getPreviewSize, when none was given.
	 */
	@Override
	public boolean invokeCameraPreviewMethod() {
		if (currentPreviewController != null) {
			return currentPreviewController.invokeCameraPreviewMethod();
		}
		return false;
	}

	@Override
	public boolean restartPreviewMode() {
		if (currentPreviewController != null) {
			return currentPreviewController.restartPreviewMode();
		}
		return false;
	}

	@Override
	public boolean restartPreviewModeAndRequestOneFrame() {
		if (currentPreviewController != null) {
			return currentPreviewController
					.restartPreviewModeAndRequestOneFrame();
		}
		return false;
	}

	@Override
	public boolean requestCameraFrame() {
		if (currentPreviewController != null) {
			return currentPreviewController.requestCameraFrame();
		}
		return false;
	}

	@Override
	public boolean stopCameraFrame() {
		if (currentPreviewController != null) {
			return currentPreviewController.stopCameraFrame();
		}
		return false;
	}

	@Override
	public boolean playLockAnim(DecodeResult result) {
		if (currentPreviewController != null) {
			return currentPreviewController.playLockAnim(result);
		}
		return false;
	}

	@Override
	public boolean playScanSuccessSound() {
		if (currentPreviewController != null) {
			return currentPreviewController.playScanSuccessSound();
		}
		return false;
	}

	@Override
	public Point getPreviewSize() {
		if (currentPreviewController != null) {
			return currentPreviewController.getPreviewSize();
		}
		return null;
	}

}
