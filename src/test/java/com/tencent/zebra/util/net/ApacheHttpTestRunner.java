/*
 * A Robolectric runner that changes one thing in the class loader setup, so that tests such as
 * NetTasksTest build their org.apache.http objects from the httpclient library.
 */
package com.tencent.zebra.util.net;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests whose code uses Apache HttpClient: android-all holds old copies of
 * some org.apache.http classes, so that package is left to the test class path's httpclient.
 */
public class ApacheHttpTestRunner extends RobolectricTestRunner {

    public ApacheHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration for this method and adds only the exclusion;
        // the prefix with its trailing dot covers that package and its subpackages.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
