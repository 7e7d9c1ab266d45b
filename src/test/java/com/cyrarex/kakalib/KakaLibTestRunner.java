/*
 * Runs tests under Robolectric but leaves org.apache.http out of its instrumenting class loader,
 * so those classes load from the test class path unchanged.
 */
package com.cyrarex.kakalib;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with httpclient 4.5 taken from the class path rather than the old org.apache.http
 * classes of android-all.
 */
public class KakaLibTestRunner extends RobolectricTestRunner {

    public KakaLibTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration for each method and changes only that package.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
