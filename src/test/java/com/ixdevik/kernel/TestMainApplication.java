package com.ixdevik.kernel;

import androidkeystore.AndroidKeyStoreProvider;
import branding.BrandingConfig;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

/**
 * The application as Robolectric starts it (it takes Test&lt;Application&gt; from the test class path):
 * the device's keystore stand-in is installed before MainApplication starts. Robolectric starts each
 * test as a new process but keeps static fields, so the once-per-process singletons are cleared.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        AssetReader.instance = null;
        BrandingConfig.instance = null;
        SharedPrefsHelper.prefs = null;
        SharedPrefsHelper.instance = null;
        super.onCreate();
    }
}
