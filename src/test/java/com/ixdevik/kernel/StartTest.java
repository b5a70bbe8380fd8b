package com.ixdevik.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.security.crypto.EncryptedSharedPreferences;

import app.license.LicenseManager;
import app.push.TenantConfig;
import branding.BrandingConfig;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.branding.appconstants.AppConstantsModel;
import com.ixdevik.kernel.ui.DeviceAuthSettingActivity;
import com.ixdevik.kernel.ui.IDPWebViewActivity;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.migration.MigrationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import keys.WalletManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import strings.StringLookup;

/**
 * The start jobs: the process start, the foreground gate, the splash and its routes,
 * the screen-lock requirement, the managed IdP kiosk and the data migration.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    private Application app;
    private IdentityPlatformServer server;

    @BeforeClass
    public static void keepJvmOnBackgroundErrors() {
        // Firebase Sessions binds a service that Robolectric answers with no binder; its background
        // thread then throws, and Crashlytics, finding no default handler, ends the JVM (exit 1).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // Once-per-process flags and SDK state from an earlier test in this JVM: a fresh device.
        MainApplication.isDeviceAuthSettingShown = false;
        MainApplication.isLoginRedirectSuppressed = false;
        TestWallet.settle();
        BlockIDSDK.getInstance().resetSDK(StringLookup.getString(-140770927036011L), TenantConfig.tenant, "test start");
        BIDAuthProvider.getInstance().lockSDK();
    }


    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Branding from the assets, encrypted preferences, the SDK with its licence key; the tamper check finds nothing. */
    @Test
    public void appStartReadsBrandingEncryptsPrefsAndPassesTamperCheck() {
        assertEquals("AUTH_PIN", BrandingConfig.instance.appConstants.getPrimaryAuth());
        assertTrue(BrandingConfig.instance.colors.getSecondary4().startsWith("#"));
        assertTrue(SharedPrefsHelper.prefs instanceof EncryptedSharedPreferences);
        SharedPrefsHelper.instance.putString("probe", "secret-value");
        assertEquals("secret-value", SharedPrefsHelper.instance.getString("probe"));
        // The file under the package's name holds neither the name nor the value in the clear.
        String raw = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw, raw.contains("probe") || raw.contains("secret-value"));
        assertFalse(BlockIDSDK.getInstance().isReady()); // licence key set, no tenant or wallet yet
        // exitIfRooted runs one second after start: a positive check would end this JVM here.
        idle(1500);
        assertEquals(MainApplication.instance, app);
    }

    /** The start's licence re-check, refused by the server, broadcasts an SDK reset; with the server gone it answers without stopping the app. */
    @Test
    public void licenceRecheckAtStartStaysInForce() throws Exception {
        server = TestWallet.register(); // sets the licence key on a ready SDK, as the start does
        assertEquals("License check issue", TestWallet.resets.get(0).getStringExtra("message"));

        // A tenant whose licence server answered once and then went away: the answer carries the connection error.
        IdentityPlatformServer other = IdentityPlatformServer.start();
        BIDTenant tenant = new BIDTenant("acme", "default", other.baseUrl());
        BIDWallet wallet = WalletManager.getInstance().generateWallet();
        APIKeyPair keys = new APIKeyPair(StringLookup.getString(-140770927036011L), wallet.getPrivateKey(), wallet.getPublicKey(), other.publicKey);
        List<ErrorManager.ErrorResponse> answers = new ArrayList<>();
        LicenseManager.getInstance().fetchLicense(app, tenant, keys, (success, message, error, license) -> answers.add(error));
        GrantedSdk.await(() -> answers.size() == 1);
        assertEquals(ErrorManager.License.INVALID.getCode(), answers.get(0).getCode());
        other.stop();
        LicenseManager.getInstance().fetchLicense(app, tenant, keys, (success, message, error, license) -> answers.add(error));
        GrantedSdk.await(() -> answers.size() == 2);
        assertEquals(ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode(), answers.get(1).getCode());
    }

    /** No wallet yet: the splash shows its texts, then after 2 s routes to registration. */
    @Test
    public void splashRoutesUnregisteredDeviceToRegistration() {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(splash.versionText.getText().toString().startsWith(app.getString(R.string.app_version)));
        idle(1900);
        assertNull(next(splash));
        idle(200);
        assertEquals(UserNotRegisterActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Splash routes: no screen lock asks for one (once per process); a registered wallet goes to enrolment, or to login once a factor is enrolled. */
    @Test
    public void splashRoutesByDeviceLockAndEnrolment() throws Exception {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(2000);
        Intent intent = next(splash);
        assertEquals(DeviceAuthSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(2000);
        assertNull(next(again));

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = TestWallet.register("mod_pin");
        splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(2000);
        assertEquals(ApplicationAuthActivity.class.getName(), next(splash).getComponent().getClassName());

        BIDAuthProvider.getInstance().setPin(BIDUtil.md5HashV1("12345678"), null);
        splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(2000);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** A managed build with the ID-scanner restrictions opens the IdP kiosk instead. */
    @Test
    public void splashWithManagedIdpUrlOpensKiosk() {
        BrandingConfig.instance.appConstants = new Gson().fromJson("{\"primaryAuth\":\"AUTH_PIN\",\"fetchManagedConfiguration\":true}", AppConstantsModel.class);
        Bundle restrictions = new Bundle();
        restrictions.putBoolean(app.getString(R.string.label_mode_id_scanner), true);
        restrictions.putString(app.getString(R.string.label_ipd_url), "https://idp.example.com/scan");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(2000);
        Intent intent = next(splash);
        assertEquals(IDPWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://idp.example.com/scan", intent.getStringExtra(StringLookup.decode(-150670826653291L)));
    }

    /** Going to the background locks the SDK; coming back with a factor enrolled asks to log in again. */
    @Test
    public void backgroundLocksAndForegroundAsksForLogin() throws Exception {
        server = TestWallet.register("mod_pin");
        BIDAuthProvider.getInstance().setPin(BIDUtil.md5HashV1("12345678"), null);
        MainApplication application = MainApplication.instance;
        application.onStop(ProcessLifecycleOwner.get());
        assertFalse(BIDAuthProvider.getInstance().isSDKUnLocked());
        application.onStart(ProcessLifecycleOwner.get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // A suppressed cycle (system credential prompt) neither locks nor redirects, once.
        BIDAuthProvider.getInstance().unlockSDK();
        MainApplication.isLoginRedirectSuppressed = true;
        application.onStop(ProcessLifecycleOwner.get());
        assertTrue(BIDAuthProvider.getInstance().isSDKUnLocked());
        application.onStart(ProcessLifecycleOwner.get());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MainApplication.isLoginRedirectSuppressed);

        // The screen lock removed while away: the lock requirement instead, once per process.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        application.onStart(ProcessLifecycleOwner.get());
        assertEquals(DeviceAuthSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        application.onStart(ProcessLifecycleOwner.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Without a screen lock the screen says so and opens the system's set-password; once set it moves on. */
    @Test
    public void deviceAuthSettingAsksForScreenLockThenContinues() {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        ActivityController<DeviceAuthSettingActivity> controller = Robolectric.buildActivity(DeviceAuthSettingActivity.class).setup();
        DeviceAuthSettingActivity screen = controller.get();
        assertEquals(app.getString(R.string.label_screen_lock_error_1), screen.securityErrorView1.getText().toString());
        screen.deviceSettingButton.performClick();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, next(screen).getAction());

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        controller.pause().resume(); // back from the system settings
        assertEquals(UserNotRegisterActivity.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * The kiosk loads the IdP page; an outside link loads in place with "Close", back returns to the IdP page.
     * Begins behind the splash → kiosk hand-off (the splash puts the URL under a hidden key): the
     * screen is started with its own key, K_IDP_URL.
     */
    @Test
    public void idpKioskLoadsPageAndKeepsLinksInPlace() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Intent intent = new Intent(app, IDPWebViewActivity.class).putExtra("K_IDP_URL", "https://idp.example.com/scan");
        IDPWebViewActivity kiosk = Robolectric.buildActivity(IDPWebViewActivity.class, intent).setup().get();
        assertEquals("https://idp.example.com/scan", shadowOf(kiosk.webView).getLastLoadedUrl());
        assertTrue(kiosk.webView.getSettings().getJavaScriptEnabled());
        assertEquals(app.getString(R.string.label_exit), kiosk.cancelText.getText().toString());

        WebResourceRequest link = request("https://help.example.com/page");
        assertTrue(shadowOf(kiosk.webView).getWebViewClient().shouldOverrideUrlLoading(kiosk.webView, link));
        assertEquals("https://help.example.com/page", shadowOf(kiosk.webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.label_close), kiosk.cancelText.getText().toString());
        kiosk.onBackPressed();
        assertEquals("https://idp.example.com/scan", shadowOf(kiosk.webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.label_exit), kiosk.cancelText.getText().toString());
    }

    /** Kiosk with the camera refused: it loads nothing and says the camera is needed (behind the same hand-off). */
    @Test
    public void idpKioskWithoutCameraShowsError() {
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        Intent intent = new Intent(app, IDPWebViewActivity.class).putExtra("K_IDP_URL", "https://idp.example.com/scan");
        IDPWebViewActivity kiosk = Robolectric.buildActivity(IDPWebViewActivity.class, intent).setup().get();
        assertNull(shadowOf(kiosk.webView).getLastLoadedUrl());
        kiosk.onRequestPermissionsResult(1014, new String[]{android.Manifest.permission.CAMERA}, new int[]{-1});
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.label_allow_camera_permission), dialog.messageView.getText().toString());
    }

    /**
     * With a PIN kept under the old vault key the splash opens the migration, which moves it into the document store.
     * The migration screen begins behind the splash's hand-off (the flag goes under a hidden key): it
     * is started with its own key, K_IS_BLOCKID_DATA_MIGRATION.
     */
    @Test
    public void migrationMovesOldVaultDataIntoDocuments() throws Exception {
        server = TestWallet.register();
        String oldKey = "com.bid.auth.pin";
        BIDVault.getInstance().putValue(oldKey, BIDUtil.md5HashV1("12345678"));
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(2000);
        assertEquals(MigrationActivity.class.getName(), next(splash).getComponent().getClassName());
        Intent intent = new Intent(app, MigrationActivity.class).putExtra("K_IS_BLOCKID_DATA_MIGRATION", true);
        MigrationActivity screen = Robolectric.buildActivity(MigrationActivity.class, intent).setup().get();
        GrantedSdk.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertTrue(android.text.TextUtils.isEmpty(BIDVault.getInstance().getValue(oldKey)));
        assertTrue(BlockIDSDK.getInstance().isPinRegistered());
        assertTrue(BlockIDSDK.getInstance().verifyPin("12345678"));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }
}
