/*
 * Hands out the tracking implementation, backed by TBS.
 */
package com.cyrarex.kakalib.util;

/**
 * 获取UserTrackWrapperABS的实现类
 *
 */
public abstract class UserTrackHelper {

    public static UserTrackWrapperABS getUserTrackWrapper() {
        // Each call builds a new instance; nothing is cached.
        return new UserTrackWrapperTBS();
    }
}
