/*
 * Static factories that choose a result processer for each scan scenario. Each call builds a new
 * instance bound to the given controller and activity. Five of them return the
 * KakaLibAbsDecodeResultProcesser base type, and builderScanProcesser returns a
 * KakaLibScanProcesser.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.KakaLibScanController;

/**
 * 根据场景配置 DecodeResult 处理器
 */
public class KakaLibDecodeResultProcesserBuilder {
    /**
     * 扫商品
     */
    public static KakaLibAbsDecodeResultProcesser builderAccessMtopProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        // Product scans that use network lookups for bar codes and express numbers and a URL check
        // for QR links.
        return new KakaLibDecodeResultAccessMtopProcesser(scanController, fragmentActivity);
    }

    /**
     * 扫商品,只跳转淘宝客户端
     */
    public static KakaLibAbsDecodeResultProcesser builderTaobaoProductProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        // Same routing as the access processer, but a priced bar code opens
        // KakaLibProductResultActivity.
        return new KakaLibDecodeResultOnlyTaobaoProductProcesser(scanController, fragmentActivity);
    }

    /**
     * 扫商品,只返回原始内容
     */
    public static KakaLibAbsDecodeResultProcesser builderRawProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        // Shows the decoded content as text, with no network request.
        return new KakaLibDecodeResultDefaultProcesser(scanController, fragmentActivity);
    }

    /**
     * 图片识别 返回原始内容
     */
    public static KakaLibAbsDecodeResultProcesser builderQrFromAlbumRawProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        return new KakaLibDecodeResultQrFromAlbumRawProcesser(scanController, fragmentActivity);
    }

    /**
     * 图片识别 走 Mtop 接口
     */
    public static KakaLibAbsDecodeResultProcesser builderQrFromAlbumAccessMtopProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        return new KakaLibDecodeResultQrFromAlbumAccessMtopProcesser(scanController, fragmentActivity);
    }

    /**
     * 创建扫描处理器
     */
    public static KakaLibScanProcesser builderScanProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        return new KakaLibScanProcesser(scanController, fragmentActivity);
    }
}
