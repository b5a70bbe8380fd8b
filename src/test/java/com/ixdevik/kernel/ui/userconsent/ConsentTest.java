package com.ixdevik.kernel.ui.userconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.ui.LoggedInWallet;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * JOBS G1/G2: a login request read from a QR code (the part after the camera: the scanner's
 * handler with the text the camera gives) or a link, shown on the consent screen, approved, and
 * sent to the identity platform (REST stand-in) by AuthenticatorActivity.
 */
@RunWith(AppTestRunner.class)
public class ConsentTest {

    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
        LoggedInWallet.link(server, "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String request(String scopes, String authType) {
        return "{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG + "\",\"community\":\""
                + LoggedInWallet.COMMUNITY + "\",\"publicKey\":\"" + server.publicKey + "\",\"session\":\"s-1\","
                + "\"scopes\":\"" + scopes + "\",\"authtype\":\"" + authType + "\"}";
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrLoginIsApprovedAndSentToTheServer() throws Exception {
        AuthenticatorActivity authenticator = Robolectric.buildActivity(AuthenticatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthenticatorActivity.class)).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(authenticator).getNextStartedActivityForResult();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The camera's answer: the QR text, handed to the scanner's handler as the camera callback does.
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan.intent).setup().get();
        scanner.runOnUiThread(new app.capture.ConsentScreenTask(scanner, base64(request("Windows", "none")), 6));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent scanned = shadowOf(scanner).getResultIntent();
        assertTrue(scanned.getStringExtra("authRequestModel"), scanned.getStringExtra("authRequestModel").contains("\"scopes\":\"scep_creds\""));

        // Only the account-independent scope is asked for, so the consent screen is next.
        scanned.putExtra("authRequestModel", scanned.getStringExtra("authRequestModel").replace("scep_creds", "did"));
        shadowOf(authenticator).receiveResult(scan.intent, Activity.RESULT_OK, scanned);
        idle();
        ShadowActivity.IntentForResult consent = shadowOf(authenticator).getNextStartedActivityForResult();
        assertNotNull("consent screen opened", consent);
        assertEquals(UserConsentActivity.class.getName(), consent.intent.getComponent().getClassName());

        UserConsentActivity consentScreen = Robolectric.buildActivity(UserConsentActivity.class, consent.intent).setup().get();
        GrantedSdk.await(() -> consentScreen.approveButton.getVisibility() == android.view.View.VISIBLE);
        consentScreen.approveButton.performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(consentScreen).getResultCode());

        shadowOf(authenticator).receiveResult(consent.intent, Activity.RESULT_OK, shadowOf(consentScreen).getResultIntent());
        GrantedSdk.await(() -> authenticator.loadingDialog != null || authenticator.alertDialogHelper != null);
        assertNotNull("login approved (server answered ok)", authenticator.loadingDialog);
        assertTrue(authenticator.loadingDialog.isShowing());
    }
}
