/*
 * Plain holder; KakaLibScanProcesser reads only the content and treats a null or empty one as no
 * match, asking for a new frame.
 */
package com.cyrarex.kaka.decode;

/**
 * The content the server matched to a scanned logo, with the feature result it came from when the
 * scan carried its own YUV image.
 */
public class LogoDecodeResult {
    private String content;

    private ScanFeatureResult featureResult;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeatureResult(ScanFeatureResult featureResult) {
        this.featureResult = featureResult;
    }
}
