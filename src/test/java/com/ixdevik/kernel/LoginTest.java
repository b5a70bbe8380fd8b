package com.ixdevik.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;

import app.push.TenantConfig;
import branding.BrandingConfig;
import callbacks.LiveIdVerifyCaptureCallbackRouter;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.branding.appconstants.AppConstantsModel;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.acr.ACRActivity;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.login.LiveIdVerificationActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.login.PinVerificationActivity;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import strings.StringLookup;

/**
 * Login jobs: enrolling the PIN, the magic-link gate at set-up, PIN login with its
 * wipe after 10 failures, the LiveID login after the camera, and the central login screen.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private static final String PIN = "13572468";
    private Application app;
    private IdentityPlatformServer server;

    @BeforeClass
    public static void keepJvmOnBackgroundErrors() {
        // See StartTest: Firebase Sessions' background error must not end the JVM.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        TestWallet.settle();
        BlockIDSDK.getInstance().resetSDK(StringLookup.getString(-140770927036011L), TenantConfig.tenant, "test start");
        BIDAuthProvider.getInstance().lockSDK();
    }

    @After
    public void tearDown() {
        DeepLinkActivity.deepLinkUrl = null;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void typePin(EnrollPinActivity screen) {
        shadowOf(screen).setCurrentFocus(screen.pinInput); // the user taps the field
        screen.pinInput.setText(PIN);
    }

    /** The PIN button opens PIN enrolment; the PIN is enrolled on the server, and the set-up continues to Home. */
    @Test
    public void enrolPinThenContinueHome() throws Exception {
        server = TestWallet.register("mod_pin");
        ApplicationAuthActivity auth = Robolectric.buildActivity(ApplicationAuthActivity.class).setup().get();
        assertEquals(app.getString(R.string.label_pin_camel_case), auth.deviceAuthButton.getText().toString());
        auth.deviceAuthButton.performClick();
        Intent enrol = next(auth);
        assertEquals(EnrollPinActivity.class.getName(), enrol.getComponent().getClassName());

        EnrollPinActivity screen = Robolectric.buildActivity(EnrollPinActivity.class, enrol).setup().get();
        assertFalse(screen.nextButton.isEnabled());
        typePin(screen);
        assertTrue(screen.nextButton.isEnabled());
        // the typed PIN shows masked; the eye shows it
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, screen.pinInput.getInputType());
        screen.pinVisibilityIcon.performClick();
        assertEquals(InputType.TYPE_CLASS_NUMBER, screen.pinInput.getInputType());
        screen.nextButton.performClick();
        GrantedSdk.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(BlockIDSDK.getInstance().isPinRegistered());
        assertTrue(BlockIDSDK.getInstance().verifyPin(PIN));

        shadowOf(auth).receiveResult(enrol, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent home = next(auth);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** PIN enrolment's licence: without the PIN module a granted licence would give, enrolment is refused and nothing is enrolled. */
    @Test
    public void enrolPinNeedsPinModule() throws Exception {
        server = TestWallet.register("mod_face");
        EnrollPinActivity screen = Robolectric.buildActivity(EnrollPinActivity.class).setup().get();
        typePin(screen);
        screen.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(ErrorManager.License.MODULE_NOT_ENABLED.getMessage(), dialog.messageView.getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(BlockIDSDK.getInstance().isPinRegistered());
    }

    private String magicLink(String code) throws Exception {
        String json = "{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"acme\",\"community\":\"default\",\"code\":\"" + code + "\"}";
        return "https://link.example.com/" + StringLookup.get(-147239147783787L) + "?code="
                + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** A pending magic link is validated on the server: an invite goes to ACR, a directory login to account verification. */
    @Test
    public void magicLinkRoutesByItsCode() throws Exception {
        server = TestWallet.register("mod_pin");
        server.accessCodes.put("invite-1", "");   // invitations made in the admin console
        server.accessCodes.put("authn-1", "");
        DeepLinkActivity.deepLinkUrl = magicLink("invite-1");
        ApplicationAuthActivity auth = Robolectric.buildActivity(ApplicationAuthActivity.class).setup().get();
        GrantedSdk.await(() -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent acr = next(auth);
        assertEquals(ACRActivity.class.getName(), acr.getComponent().getClassName());
        assertEquals("invite-1", acr.getStringExtra("code"));

        DeepLinkActivity.deepLinkUrl = magicLink("authn-1");
        ApplicationAuthActivity again = Robolectric.buildActivity(ApplicationAuthActivity.class).setup().get();
        GrantedSdk.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(AccountVerificationActivity.class.getName(), next(again).getComponent().getClassName());
    }

    /** Magic-link rules: a link without a code is invalid; with linking mandatory and no account, set-up is refused. */
    @Test
    public void magicLinkGateErrors() throws Exception {
        server = TestWallet.register("mod_pin");
        DeepLinkActivity.deepLinkUrl = "https://link.example.com/" + StringLookup.get(-147239147783787L);
        Robolectric.buildActivity(ApplicationAuthActivity.class).setup();
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.label_invalid_link), dialog.messageView.getText().toString());

        DeepLinkActivity.deepLinkUrl = null;
        BrandingConfig.instance.appConstants = new Gson().fromJson("{\"primaryAuth\":\"AUTH_PIN\",\"isAccountLinkingMandatory\":true}", AppConstantsModel.class);
        Robolectric.buildActivity(ApplicationAuthActivity.class).setup();
        dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.label_error_unauthorized), dialog.titleView.getText().toString());
        assertEquals(app.getString(R.string.label_contact_your_administrator), dialog.messageView.getText().toString());
    }

    /** The right PIN unlocks; wrong ones count down, and the tenth wipes the wallet. */
    @Test
    public void pinLoginUnlocksAndTenFailuresWipe() throws Exception {
        server = TestWallet.register("mod_pin");
        BIDAuthProvider.getInstance().setPin(BIDUtil.md5HashV1(PIN), null);
        BIDAuthProvider.getInstance().lockSDK();
        PinVerificationActivity screen = Robolectric.buildActivity(PinVerificationActivity.class).setup().get();
        screen.pinView.setText(PIN);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(BIDAuthProvider.getInstance().isSDKUnLocked());

        BIDAuthProvider.getInstance().lockSDK();
        screen = Robolectric.buildActivity(PinVerificationActivity.class).setup().get();
        for (int i = 1; i <= 9; i++) {
            screen.pinView.setText("00000000");
            screen.pinView.setText("");
        }
        // "... 1 <attempt> left": the count, then the singular label (hidden texts, by their keys)
        assertTrue(screen.errorText.getText().toString().contains("1" + StringLookup.get(-157018788316779L) + StringLookup.get(-157031673218667L)));
        assertFalse(screen.isFinishing());
        assertTrue(BlockIDSDK.getInstance().isReady());
        screen.pinView.setText("00000000");
        assertTrue(screen.isFinishing());
        assertFalse(BlockIDSDK.getInstance().isReady());
        assertFalse(BlockIDSDK.getInstance().isPinRegistered());
        assertFalse(BIDAuthProvider.getInstance().isSDKUnLocked());
    }

    /**
     * LiveID login after the camera (no camera here): the captured face goes to the SDK's LiveID check (liveness,
     * then comparison with the enrolled face on the server) and the answer reaches the screen. The
     * SDK runs document checks only while unlocked, so at login (locked) the check is refused and the
     * screen closes without a result; unlocked, the face matches and the screen returns RESULT_OK.
     */
    @Test
    public void liveIdLoginAfterCapture() throws Exception {
        server = TestWallet.register("mod_face");
        LinkedHashMap<String, Object> liveId = new LinkedHashMap<>();
        liveId.put("id", BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
        liveId.put("type", "liveid");
        liveId.put("category", "identity_document");
        liveId.put("proofedBy", "blockid");
        liveId.put("face", "ZmFjZQ==");
        BIDAuthProvider.getInstance().setLiveID(liveId);
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GRAY);

        BIDAuthProvider.getInstance().lockSDK();
        LiveIdVerificationActivity locked = Robolectric.buildActivity(LiveIdVerificationActivity.class).setup().get();
        locked.showProgress();
        BlockIDSDK.getInstance().verifyLiveID(locked, face, null, null, null, null, new LiveIdVerifyCaptureCallbackRouter(locked, 9));
        GrantedSdk.await(locked::isFinishing);
        assertEquals(LiveIdVerificationActivity.NO_RESULT, shadowOf(locked).getResultCode());

        BIDAuthProvider.getInstance().unlockSDK();
        LiveIdVerificationActivity screen = Robolectric.buildActivity(LiveIdVerificationActivity.class).setup().get();
        screen.showProgress();
        BlockIDSDK.getInstance().verifyLiveID(screen, face, null, null, null, null, new LiveIdVerifyCaptureCallbackRouter(screen, 9));
        GrantedSdk.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** With a PIN enrolled the login screen runs PIN verification; success goes Home, or to the recovery phrase when asked. */
    @Test
    public void loginScreenRunsPinThenContinues() throws Exception {
        server = TestWallet.register("mod_pin");
        BIDAuthProvider.getInstance().setPin(BIDUtil.md5HashV1(PIN), null);
        BIDAuthProvider.getInstance().lockSDK();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent pin = next(login);
        assertEquals(PinVerificationActivity.class.getName(), pin.getComponent().getClassName());
        shadowOf(login).receiveResult(pin, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());

        Intent mnemonic = new Intent(app, LoginActivity.class).putExtra("K_MNEMONIC_FLOW", true);
        login = Robolectric.buildActivity(LoginActivity.class, mnemonic).setup().get();
        pin = next(login);
        shadowOf(login).receiveResult(pin, Activity.RESULT_OK, null);
        Intent backup = next(login);
        assertEquals(AccBackupActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals(AccBackupActivity.WORKFLOW_TYPE.MORE_TAB, backup.getSerializableExtra("K_FLOW"));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pin = next(login);
        shadowOf(login).receiveResult(pin, Activity.RESULT_CANCELED, null);
        assertNull(next(login));
        assertFalse(login.isFinishing());
    }

    /**
     * Login with device auth enrolled on a device without biometric hardware: the login from the splash
     * asks for the screen lock; cancelled, it shows the error, and after its OK the login button asks
     * again, whose confirmation goes Home.
     * Begins behind the licence check (TestWallet puts the state a granted licence leaves).
     */
    @Test
    public void loginFromSplashTakesScreenLockAnswer() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        server = TestWallet.register();
        BIDVault.getInstance().putValue(BIDAuthProvider.AUTH_ASSET_TYPE.getVaultKeyId(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE), "true");
        BIDAuthProvider.getInstance().lockSDK();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent toLogin = next(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Intent lock = next(login);
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", lock.getAction());
        shadowOf(login).receiveResult(lock, Activity.RESULT_CANCELED, null);
        assertNull(next(login));
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.label_error), dialog.titleView.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // title over the message (on one line, at a dialog's width), a thin divider, then OK
        assertTrue(dialog.titleView.getBottom() <= dialog.messageView.getTop() && dialog.messageView.getLineCount() == 1);
        assertTrue(dialog.findViewById(R.id.view_dialog_error).getHeight() <= 4 && dialog.btn1.getHeight() > 0);
        dialog.btn1.performClick();
        assertFalse(dialog.isShowing());

        assertTrue(login.loginButton.isShown());
        login.loginButton.performClick();
        lock = next(login);
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", lock.getAction());
        shadowOf(login).receiveResult(lock, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(BIDAuthProvider.getInstance().isSDKUnLocked());
    }
}
