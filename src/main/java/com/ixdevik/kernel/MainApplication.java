/*
 * Sets up the process: loads a native library, builds the branding configuration from JSON assets,
 * opens encrypted preferences, initializes the identity SDK and push messaging, and schedules
 * native root and tamper checks that end the process on any hit. It watches the whole process
 * through ProcessLifecycleOwner. onStart decides whether to force the device-security settings
 * screen or a login screen, and onStop locks the SDK. The static flags below are shared with other
 * screens and tell onStart which redirects to skip. Activity callbacks track the latest activity
 * in a weak reference.
 */
package com.ixdevik.kernel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.push.BaseActivity;
import app.push.TenantConfig;

import com.androidnetworking.AndroidNetworking;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.branding.appconstants.AppConstantsModel;
import com.ixdevik.kernel.branding.enrollmentconfig.EnrollmentConfigModel;
import com.ixdevik.kernel.branding.uicolors.ColorsModel;
import com.ixdevik.kernel.branding.uifonts.FontsModel;
import com.ixdevik.kernel.ui.DeviceAuthSettingActivity;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.registerationscreen.RegisterTenant;
import com.ixdevik.kernel.ui.userconsent.ConsentPinVerificationActivity;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import branding.BrandingConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.List;

import eventlog.EventLogger;

import me.pushy.sdk.Pushy;

import app.util.CodecUtils;

import strings.StringLookup;

public class MainApplication extends Application implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; resetSdk, exitIfRooted callers and PushReceiver read the application
     * through it.
     */
    public static MainApplication instance;
    /**
     * Chooses which tenant resetSdk passes to the SDK: the bundled TenantConfig.tenant when true,
     * otherwise the one built from the tenant field.
     */
    public static boolean useDefaultTenant = true;
    /**
     * Set true in onCreate and false in onStop within this class, so onStart sees true only on the
     * first start of a process.
     */
    public static boolean isAppActive;
    public static boolean isLoginOnTop;
    public static boolean isConsentPinOnTop;
    /**
     * Set once and never cleared here, so the device-auth settings screen is forced at most once
     * per process.
     */
    public static boolean isDeviceAuthSettingShown;
    /**
     * When true, onStop leaves the SDK unlocked and the next onStart skips the login redirect;
     * onStart then clears it, so it lasts for one background trip.
     */
    public static boolean isLoginRedirectSuppressed;
    public Handler handler = null;

    /**
     * Updated on create, start and resume but not cleared on pause or destroy, so it can point at
     * a stopped activity; the weak reference lets that activity be collected.
     */
    public static WeakReference<Activity> currentActivity;

    public RegisterTenant tenant;

    /**
     * Native root and tamper probes from the library loaded in onCreate; each returns true when
     * its indicator is found, and calling one before loadLibrary would throw UnsatisfiedLinkError.
     */
    private native boolean isFoundXposed();
    private native boolean isAccessedSuperuserApk();
    private native boolean isFoundBusyboxBinary();
    private native boolean isFoundResetprop();
    private native boolean isDetectedTestKeys();
    private native boolean isDetectedDevKeys();
    private native boolean isFoundDangerousProps();
    private native boolean isPermissiveSelinux();
    private native boolean isSuExists();
    private native boolean isFoundSuBinary();
    private native boolean isNotFoundReleaseKeys();
    private native boolean isFoundWrongPathPermission();
    private native boolean isFoundHooks();

    /**
     * Wipes every stored preference and resets the SDK. Requires
     * SharedPrefsHelper.prefs to be non-null, which depends on encrypted-preferences
     * creation in onCreate having succeeded.
     */
    public static void resetSdk(String reason) {
        // Logged before the wipe so the reason is recorded even if a later step throws.
        EventLogger.getInstance(instance).logEvent(StringLookup.getString(-142407309575787L), reason);

        // clear plus apply empties every key and writes to disk asynchronously; a
        // NullPointerException follows here if the encrypted prefs were never created.
        SharedPreferences.Editor editor = SharedPrefsHelper.prefs.edit();
        editor.clear();
        editor.apply();

        if (useDefaultTenant) {
            BlockIDSDK.getInstance().resetSDK(StringLookup.getString(-142656417678955L), TenantConfig.tenant, reason);
        } else {
            // Rebuilds the registered tenant from tag, community and api, so tenant must be set
            // whenever useDefaultTenant is false.
            BlockIDSDK.getInstance().resetSDK(StringLookup.getString(-143296367806059L), new BIDTenant(instance.tenant.getTag(), instance.tenant.getCommunity(), instance.tenant.getApi()), reason);
        }
        // Requests a push token again after the reset, with completion handled by the given
        // listener.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(androidx.core.app.b_2.a);
    }

    @SuppressLint("HardwareIds")
    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before the delayed exitIfRooted call below, which uses the native methods.
        System.loadLibrary(StringLookup.getString(-140792401872491L));

        instance = this;
        isAppActive = true;

        // Bound to the main looper, so the delayed root checks run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        registerActivityLifecycleCallbacks(this);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        AndroidNetworking.initialize(getApplicationContext());

        // Guards against a second setup in the same process; AssetReader must exist before
        // BrandingConfig because the branding models are read through it.
        if (AssetReader.instance != null) {
            throw new RuntimeException("Should be initialized only once");
        }
        AssetReader.instance = new AssetReader();
        AssetReader.instance.context = getApplicationContext();

        if (BrandingConfig.instance != null) {
            throw new RuntimeException("Initialized already called.");
        }
        BrandingConfig.instance = new BrandingConfig();
        // Each file is parsed in its own try so a bad file leaves only that model null;
        // appConstants is dereferenced later in onCreate and onStart, so app_constants.json must
        // parse.
        try {
            BrandingConfig.instance.colors = new Gson().fromJson(AssetReader.instance.readAssetFile("brand_colors.json"), ColorsModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BrandingConfig.instance.fonts = new Gson().fromJson(AssetReader.instance.readAssetFile("brand_fonts.json"), FontsModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BrandingConfig.instance.appConstants = new Gson().fromJson(AssetReader.instance.readAssetFile("app_constants.json"), AppConstantsModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BrandingConfig.instance.enrollmentConfig = new Gson().fromJson(AssetReader.instance.readAssetFile("enrollment_config.json"), EnrollmentConfigModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Encrypted preferences are stored in a file named after the package
        if (SharedPrefsHelper.prefs == null) {
            try {
                // The master key is held in the Android Keystore; AES256_SIV encrypts preference
                // names deterministically so a name maps to the same stored key on every lookup.
                MasterKey masterKey = new MasterKey.Builder(instance)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build();
                SharedPrefsHelper.prefs = (EncryptedSharedPreferences) EncryptedSharedPreferences.create(instance, instance.getPackageName(), masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        if (SharedPrefsHelper.instance == null) {
            SharedPrefsHelper.instance = new SharedPrefsHelper();
        }

        // The SDK is initialized before the lifecycle observer is added because onStart calls into
        // it.
        BlockIDSDK.initialize(instance);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        BlockIDSDK.getInstance().setLicenseKey(StringLookup.getString(-140770927036011L));

        // Tags crash reports with a value read from Settings.Secure under a looked-up name.
        FirebaseCrashlytics.getInstance().setCustomKey(StringLookup.getString(-141685755070059L), Settings.Secure.getString(getContentResolver(), StringLookup.getString(-141655690298987L)));

        // Runs one second after startup; the first failed check ends the process.
        handler.postDelayed(() -> exitIfRooted(this), 1000);

        // With push enabled, Pushy listens only when the configured provider matches the looked-up
        // name, and Pushy registration is used when Google Play services are missing.
        if (BrandingConfig.instance.appConstants.isPushyRequired()) {
            if (CodecUtils.getPushProvider().equals(StringLookup.getString(-141565495985771L))) {
                // The served Pushy SDK (1.0.68) has no toggleForegroundService; listen starts
                // the same Pushy socket service.
                Pushy.listen(this);
            }
            if (!BIDUtil.isGMSAvailable(this)) {
                AppFirebaseMessagingService.startPushyRegistration();
            }
        }

        // Compares the provider stored on the last run with the current one and logs a change;
        // nothing is logged on a first run, when the stored value is empty.
        String previousPushProvider = SharedPrefsHelper.instance.getString(StringLookup.getString(-141836078925419L));
        String currentPushProvider = StringLookup.getString(-141724409775723L);
        if (!TextUtils.isEmpty(previousPushProvider) && !currentPushProvider.equals(previousPushProvider)) {
            EventLogger.getInstance(this).logEvent(StringLookup.getString(-141385107359339L), StringLookup.getString(-141294913046123L) + previousPushProvider + StringLookup.getString(-141539726181995L) + currentPushProvider);
        }
        // Stored after the comparison so the next launch compares against this run's provider.
        SharedPrefsHelper.instance.putString(StringLookup.getString(-141561201018475L), currentPushProvider);

    }

    // Terminates the process as soon as any root or tamper indicator is found
    public static void exitIfRooted(final MainApplication instance) {

        // Checks run in a fixed order; the first one that returns true exits with status 0, so the
        // rest never run.
        if (instance.isDetectedTestKeys())
            System.exit(0);

        if (instance.isDetectedDevKeys())
            System.exit(0);

        if (instance.isNotFoundReleaseKeys())
            System.exit(0);

        // The dangerous-properties probe runs only below Android 13.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (instance.isFoundDangerousProps()) {
                System.exit(0);
            }
        }
        if (instance.isPermissiveSelinux())
            System.exit(0);

        if (instance.isSuExists()) {
            System.exit(0);
        }

        if (instance.isAccessedSuperuserApk()) {
            System.exit(0);
        }

        if (instance.isFoundSuBinary()) {
            System.exit(0);
        }

        if (instance.isFoundBusyboxBinary()) {
            System.exit(0);
        }

        if (instance.isFoundXposed()) {
            System.exit(0);
        }

        if (instance.isFoundResetprop()) {
            System.exit(0);
        }

        if (instance.isFoundWrongPathPermission()) {
            System.exit(0);
        }

        if (instance.isFoundHooks()) {
            System.exit(0);
        }

    }

    /**
     * Runs the same checks in the same order as exitIfRooted; onStart calls it on each return to
     * the foreground.
     */
    public static void exitIfTampered(MainApplication instance) {

        if (instance.isDetectedTestKeys())
            System.exit(0);

        if (instance.isDetectedDevKeys())
            System.exit(0);

        if (instance.isNotFoundReleaseKeys())
            System.exit(0);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (instance.isFoundDangerousProps()) {
                System.exit(0);
            }
        }
        if (instance.isPermissiveSelinux())
            System.exit(0);

        if (instance.isSuExists()) {
            System.exit(0);
        }

        if (instance.isAccessedSuperuserApk()) {
            System.exit(0);
        }

        if (instance.isFoundSuBinary()) {
            System.exit(0);
        }

        if (instance.isFoundBusyboxBinary()) {
            System.exit(0);
        }

        if (instance.isFoundXposed()) {
            System.exit(0);
        }

        if (instance.isFoundResetprop()) {
            System.exit(0);
        }

        if (instance.isFoundWrongPathPermission()) {
            System.exit(0);
        }

        if (instance.isFoundHooks()) {
            System.exit(0);
        }

    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Checks are repeated one second after each move to the foreground, not only at startup.
        handler.postDelayed(() -> exitIfTampered(this), 1000);

        // Recomputed on each start from the top activity of this app's tasks.
        isLoginOnTop = false;
        isConsentPinOnTop = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(StringLookup.getString(-141591265789547L));
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();

        if (tasks != null) {
            if (tasks.size() > 0) {
                // Stops at the first task whose top activity's class name contains the login or
                // consent-PIN class name, so at most one flag is set.
                for (ActivityManager.AppTask task : tasks) {
                    ComponentName componentName = task.getTaskInfo().topActivity;
                    if (componentName != null) {
                        if (!TextUtils.isEmpty(componentName.getClassName())) {
                            if (componentName.getClassName().contains(LoginActivity.class.getName())) {
                                isLoginOnTop = true;
                                break;
                            } else if (componentName.getClassName().contains(ConsentPinVerificationActivity.class.getName())) {
                                isConsentPinOnTop = true;
                                break;
                            }
                        }

                    }
                }
            }
        }

        BIDGenericResponse responseFingerPrintResponse = BlockIDSDK.getInstance().checkDeviceFingerPrintEnabled();

        BIDGenericResponse isDeviceLockSecured = BlockIDSDK.getInstance().checkIfDeviceIsSecured();

        // True when the branding's primary auth equals the AUTH_DEVICE name.
        boolean isDeviceAuth = BrandingConfig.instance.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name());

        // All redirects are skipped while a managed IPD URL is set.
        if (TextUtils.isEmpty(BaseActivity.getManagedIpdUrl(instance))) {
            // Device settings are forced when there is no secure lock screen, or when device auth
            // is primary and fingerprint is not enabled; this clears the task stack.
            if ((!isDeviceLockSecured.getStatus()) || (isDeviceAuth && !responseFingerPrintResponse.getStatus())) {
                if (!isDeviceAuthSettingShown) {
                    isDeviceAuthSettingShown = true;
                    Intent intent = new Intent(MainApplication.this, DeviceAuthSettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    MainApplication.this.startActivity(intent);
                }
            } else {
                // Login is forced only after a background trip (isAppActive false) with a PIN or
                // device auth enrolled, and not when login, consent PIN or a data restore is
                // already in progress or a redirect is suppressed.
                if (!isAppActive && isAuthEnrolled()) {
                    if (!isLoginOnTop && !isLoginRedirectSuppressed && !VIDToBIDDataTransferActivity.restoreStarted) {
                        if (!isConsentPinOnTop) {
                            Intent intent = new Intent(MainApplication.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Pending deep-link data is copied into the login intent only when
                            // each value is non-null.
                            if (DeepLinkActivity.getFirstMatchingLink() != null)
                                intent.putExtra(StringLookup.getString(-141449531868779L), DeepLinkActivity.getFirstMatchingLink());
                            if (DeepLinkActivity.getThirdMatchingLink() != null)
                                intent.putExtra(StringLookup.getString(-142214036047467L), DeepLinkActivity.getThirdMatchingLink());
                            if (DeepLinkActivity.referrerHost != null)
                                intent.putExtra(StringLookup.getString(-142360064935531L), DeepLinkActivity.referrerHost);
                            if (DeepLinkActivity.getSecondMatchingLink() != null)
                                intent.putExtra(StringLookup.getString(-142287050491499L), DeepLinkActivity.getSecondMatchingLink());
                            if (DeepLinkActivity.getParsedLinkParam() != null)
                                intent.putExtra(StringLookup.getString(-141952043042411L), DeepLinkActivity.getParsedLinkParam());
                            MainApplication.this.startActivity(intent);
                        }
                    }
                }
                // Cleared on every pass through this branch, so a suppression lasts one foreground
                // return.
                isLoginRedirectSuppressed = false;
            }
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Locking on each background trip is what the login redirect in onStart later unlocks,
        // unless redirect suppression is on.
        if (!isLoginRedirectSuppressed)
            BIDAuthProvider.getInstance().lockSDK();

        isAppActive = false;
    }

    public static boolean isAuthEnrolled() {
        // Either enrolled PIN or enrolled device auth is enough.
        return BlockIDSDK.getInstance().isPinRegistered() || BlockIDSDK.getInstance().isDeviceAuthEnrolled();
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Counts dots in a looked-up key and takes 8 uppercased characters from another looked-up
     * string, at offset 8, 7 or 9. For example, a key with three dots and length 16 gives
     * substring(8, 16); three dots at another length give substring(7, 15); any other count gives
     * substring(9, 17). A string shorter than the end index throws
     * StringIndexOutOfBoundsException.
     */
    public static String getDeviceCodePrefix() {
        String identifierKey = StringLookup.getString(-142665007613547L);
        String identifierValue;
        int count = 0;

        for (int i = 0; i < identifierKey.length(); i++) {
            if (identifierKey.charAt(i) == '.') {
                count++;

            }
        }

        if (count == 3 && identifierKey.length() == 16) {
            identifierValue = StringLookup.getString(-142875461011051L).toUpperCase().substring(8, 16);
        } else if (count == 3) {
            identifierValue = StringLookup.getString(-142811036501611L).toUpperCase().substring(7, 15);
        } else {
            identifierValue = StringLookup.getString(-142471734085227L).toUpperCase().substring(9, 17);
        }
        return identifierValue;
    }

    /**
     * Uses the same dot-count rule to take a leading slice of a looked-up string: 7 characters for
     * three dots at length 16, 6 for three dots at another length, otherwise 8.
     */
    public static String getDeviceCodeSuffix() {
        String identifierKey = StringLookup.getString(-141891913500267L);
        String identifierValue;
        int count = 0;

        for (int i = 0; i < identifierKey.length(); i++) {
            if (identifierKey.charAt(i) == '.') {
                count++;

            }
        }

        if (count == 3 && identifierKey.length() == 16) {
            identifierValue = StringLookup.getString(-142102366897771L).toUpperCase().substring(0, 7);
        } else if (count == 3) {
            identifierValue = StringLookup.getString(-142037942388331L).toUpperCase().substring(0, 6);
        } else {
            identifierValue = StringLookup.getString(-142798151599723L).toUpperCase().substring(0, 8);
        }
        return identifierValue;
    }
}
