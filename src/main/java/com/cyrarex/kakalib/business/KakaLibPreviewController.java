package com.cyrarex.kakalib.business;

import android.graphics.Point;

import com.cyrarex.kaka.decode.DecodeResult;

/**
 * 预览过程控制类
 * 
 *         功能： 1.控制摄像头参数，状态，以及请求摄像头数据 2.资源初始化和销毁
 */
public interface KakaLibPreviewController {
	/**
	 * 重启预览模式
	 * 
	 * @return
	 */
	public boolean restartPreviewMode();

	/**
	 * 重启预览模式(restartPreviewMode之后开始执行requestCameraFrame())
	 * 
	 * @return
	 */
	public boolean restartPreviewModeAndRequestOneFrame();

	/**
	 * 请求摄像头数据
	 * 
	 * @return
	 */
	public boolean requestCameraFrame();

	/**
	 * 停止摄像头数据请求
	 * 
	 * @return
	 */
	public boolean stopCameraFrame();

	/**
	 * 播放条码锁定效果
	 * 
	 * @param result
	 * @return
	 */
	public boolean playLockAnim(DecodeResult result);

	/**
	 * 扫描success 提示音
	 * 
	 * @return
	 */
	public boolean playScanSuccessSound();

	/**
	 * 获取camera的预览size
	 * 
	 * @return
	 */
	public Point getPreviewSize();

	/**
	 * 唤醒摄像头预览方法，如果false 可以弹框提醒用户
	 * 
	 * @return
	 */
	public boolean invokeCameraPreviewMethod();
}
