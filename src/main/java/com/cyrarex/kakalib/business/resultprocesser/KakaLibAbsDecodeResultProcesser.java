package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;

/**
 * <pre>
 * 对于每一种不同的 UseCase，需要创建一个 AbsDecodeResultProcesser 的子类
 * 负责处理 解析结果，通过重载 handleDecodeResult 来实现自己的业务逻辑
 * </pre>
 */
public abstract class KakaLibAbsDecodeResultProcesser {
    /**
     * Both references are cleared by destory(). After that the getters return null, so any
     * callback that finishes later must check for null before using them.
     */
    private KakaLibScanController scanController;
    private FragmentActivity  fragmentActivity;

    public KakaLibAbsDecodeResultProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        this.scanController = scanController;
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * @return the scanController
     */
    public KakaLibScanController getScanController() {
        return scanController;
    }

    /**
     * @param scanController the scanController to set
     */
    public void setScanController(KakaLibScanController scanController) {
        this.scanController = scanController;
    }

    /**
     * @return the fragmentActivity
     */
    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    /**
     * @param fragmentActivity the fragmentActivity to set
     */
    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * 在此处理decode解析成功后的结果
     * 
     * @param result
     *            解析到的结果，一般子类需要重载此函数来处理解析到的结果
     * @param wrapper
     *            当前解析成功的原始图片
     * @return 返回值表示这次解析的结果是否是终结式的
     */
    public abstract <T> boolean handleDecodeResult(T result, KakaLibImageWrapper wrapper);

    /**
     * 返回值表示准备工作是否执行成功
     */
    public boolean decodePrepare() {
        // The base returns false. A subclass that needs setup must override this and report its
        // own success.
        return false;
    }

    /**
     * 该解析失败，需要业务做相关处理
     * @param throwable
     * @return 返回值表示这次解析的结果是否是终结式的
     */
    public abstract boolean decodeFailed(Throwable throwable);

    /**
     * 解析成功是否需要播放声音，默认true
     */
    public boolean needPlayDecodeSuccessSound() {
        return true;
    }

    /**
     * 解析成功是否需要播放成功动画，默认true
     */
    public boolean needShowDecodeSuccessAnimation() {
        return true;
    }

    /**
     * 做些自己的销毁工作
     */
    public void destory() {
        // The early null checks in the request callbacks depend on this. Once the activity is
        // cleared, they stop showing dialogs.
        fragmentActivity = null;
        scanController = null;
    }

}
