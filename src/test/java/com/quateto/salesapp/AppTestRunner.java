/*
 * Used through @RunWith, so every test class that needs the real HTTP client classes gets this
 * adjusted class loader.
 */
package com.quateto.salesapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that loads org.apache.http.* from the class path (httpclient/httpcore 4.5)
 * instead of the 22 leftover org.apache.http classes inside android-all, which otherwise win
 * and break DefaultHttpClient over https (IncompatibleClassChangeError on SSLSocketFactory).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder starts from Robolectric's default configuration for the method, so every
        // other instrumentation rule stays as it is; only this package is left to the ordinary
        // class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
