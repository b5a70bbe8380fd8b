package com.ixdevik.kernel;

import android.content.Context;

import androidkeystore.AndroidKeyStoreProvider;
import branding.BrandingConfig;
import com.airbnb.lottie.LottieTask;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import strings.StringLookup;

/**
 * The application as Robolectric starts it (it takes Test&lt;Application&gt; from the test class path):
 * the device's keystore stand-in is installed before MainApplication starts. Robolectric starts each
 * test as a new process but keeps static fields, so the once-per-process singletons are cleared.
 * Two system services are looked up under hidden names, which are placeholders here: the device
 * answers them with the service of the type that the code casts the answer to.
 */
public class TestMainApplication extends MainApplication {

    static {
        // Crashlytics (started by a content provider, before onCreate) ends the process on an
        // uncaught exception when no default handler was set before it; here such a background
        // failure is only logged.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        // Lottie loads an animation on the thread that asks for it, so that no load of a test's
        // view ends (and starts its countdown) in a later test.
        LottieTask.EXECUTOR = Runnable::run;
        AssetReader.instance = null;
        BrandingConfig.instance = null;
        SharedPrefsHelper.prefs = null;
        SharedPrefsHelper.instance = null;
        super.onCreate();
    }

    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (service == null && name.equals(StringLookup.getString(-141591265789547L))) {
            return super.getSystemService(Context.ACTIVITY_SERVICE); // MainApplication.onStart: (ActivityManager)
        }
        if (service == null && name.equals(StringLookup.get(-158126889879147L))) {
            return super.getSystemService(Context.INPUT_METHOD_SERVICE); // PinVerificationActivity: (InputMethodManager)
        }
        return service;
    }
}
