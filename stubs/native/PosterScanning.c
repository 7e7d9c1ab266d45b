/*
 * Stand-in for the vendor's native PosterScanning library (libPosterScanning.so), which
 * KakaScanEngine and KakaPosterScanningEngine load. It computes simple, deterministic features:
 * a 32-byte hash of the picture bytes for posters and a 64-byte 8x8 luminance grid for logos.
 * The stand-in server (stubs/server) computes the same features from its shipped pictures.
 */
#include <jni.h>
#include <stdint.h>

#define POSTER_FEATURE_LEN 32
#define LOGO_FEATURE_LEN 64

/* Eight interleaved FNV-1a style words over the input, written little-endian. */
static jint poster_feature(JNIEnv *env, jbyteArray jpgstream, jbyteArray des) {
    if (jpgstream == NULL || des == NULL) {
        return 0;
    }
    jsize len = (*env)->GetArrayLength(env, jpgstream);
    if (len <= 0 || (*env)->GetArrayLength(env, des) < POSTER_FEATURE_LEN) {
        return 0;
    }
    jbyte *src = (*env)->GetByteArrayElements(env, jpgstream, NULL);
    if (src == NULL) {
        return 0;
    }
    uint32_t hv[8];
    for (int k = 0; k < 8; k++) {
        hv[k] = 2166136261u + (uint32_t) k;
    }
    for (jsize j = 0; j < len; j++) {
        int k = j % 8;
        hv[k] = (hv[k] ^ (uint8_t) src[j]) * 16777619u;
    }
    (*env)->ReleaseByteArrayElements(env, jpgstream, src, JNI_ABORT);

    jbyte out[POSTER_FEATURE_LEN];
    for (int k = 0; k < 8; k++) {
        out[k * 4] = (jbyte) (hv[k] & 0xff);
        out[k * 4 + 1] = (jbyte) ((hv[k] >> 8) & 0xff);
        out[k * 4 + 2] = (jbyte) ((hv[k] >> 16) & 0xff);
        out[k * 4 + 3] = (jbyte) ((hv[k] >> 24) & 0xff);
    }
    (*env)->SetByteArrayRegion(env, des, 0, POSTER_FEATURE_LEN, out);
    return POSTER_FEATURE_LEN;
}

JNIEXPORT jint JNICALL Java_com_cyrarex_kaka_decode_KakaScanEngine_imgTest(JNIEnv *env, jclass clazz,
        jbyteArray jpgstream, jint imgWidth, jint imgHeight, jbyteArray des) {
    return poster_feature(env, jpgstream, des);
}

JNIEXPORT jint JNICALL Java_com_cyrarex_kaka_posterscanning_KakaPosterScanningEngine_imgTest(JNIEnv *env, jclass clazz,
        jbyteArray jpgstream, jint imgWidth, jint imgHeight, jbyteArray des) {
    return poster_feature(env, jpgstream, des);
}

/* 8x8 grid of integer luminance averages over the rect of the NV21 frame's Y plane. */
JNIEXPORT jint JNICALL Java_com_cyrarex_kaka_decode_KakaScanEngine_GetLogoFeature(JNIEnv *env, jclass clazz,
        jbyteArray src, jint width, jint height, jint left, jint top, jint rectWidth, jint rectHeight,
        jbyteArray des) {
    if (src == NULL || des == NULL || width <= 0 || height <= 0) {
        return 0;
    }
    if (rectWidth < 8 || rectHeight < 8 || left < 0 || top < 0
            || left + rectWidth > width || top + rectHeight > height) {
        return 0;
    }
    if ((int64_t) (*env)->GetArrayLength(env, src) < (int64_t) width * height
            || (*env)->GetArrayLength(env, des) < LOGO_FEATURE_LEN) {
        return 0;
    }
    jbyte *y = (*env)->GetByteArrayElements(env, src, NULL);
    if (y == NULL) {
        return 0;
    }
    jbyte out[LOGO_FEATURE_LEN];
    for (int gy = 0; gy < 8; gy++) {
        int y0 = top + gy * rectHeight / 8;
        int y1 = top + (gy + 1) * rectHeight / 8;
        for (int gx = 0; gx < 8; gx++) {
            int x0 = left + gx * rectWidth / 8;
            int x1 = left + (gx + 1) * rectWidth / 8;
            int64_t sum = 0;
            for (int py = y0; py < y1; py++) {
                const jbyte *row = y + (int64_t) py * width;
                for (int px = x0; px < x1; px++) {
                    sum += (uint8_t) row[px];
                }
            }
            int64_t count = (int64_t) (y1 - y0) * (x1 - x0);
            out[gy * 8 + gx] = (jbyte) (sum / count);
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, y, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, des, 0, LOGO_FEATURE_LEN, out);
    return LOGO_FEATURE_LEN;
}
