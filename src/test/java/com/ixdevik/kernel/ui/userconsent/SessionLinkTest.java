package com.ixdevik.kernel.ui.userconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppFirebaseMessagingService;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.GrantedLicence;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountOTPActivity;

import auth.AuthTokenHolder;

import httpclient.HttpClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A login request pushed, or scanned, as a session link (https://<sessions host>/sessions/
 * session/<id>) from a source that the tenant's settings trust: the request behind the link opens
 * the consent screen, and its approval authenticates to the session. Behind the licence step only:
 * its answer is handed over granted (GrantedLicence; the stand-in itself always refuses), so the
 * start reads the tenant's settings.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = GrantedLicence.class)
public class SessionLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private IdentityPlatformServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** A push of data for alice while the app is in the foreground, and the authenticator it opens. */
    private AuthenticatorActivity pushed(String data) {
        AccountOTPActivity screen = Robolectric.buildActivity(AccountOTPActivity.class).setup().get();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("userId", "alice").addData("data", Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).build());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(AuthenticatorActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void sessionLinkOpensConsentAndItsApprovalAuthenticatesToTheSession() throws Exception {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
        // The tenant's settings trust the stand-in's sessions host (https); the start reads them.
        String sessions = server.tlsBaseUrl() + "/sessions";
        server.config.add("mobile_app_configs." + app.getPackageName().replace(".", "_"),
                JsonParser.parseString("{\"blockidsdk\":{\"trusted_session_sources\":[\"" + sessions + "\"]}}"));
        assertTrue(LoggedInWallet.idleUntil(() -> BIDVault.getInstance().getTrustedSessionSources() != null));
        // The device trusts the stand-in's certificate: the app's shared client, made at start, is given that trust.
        HttpClient client = AuthTokenHolder.getInstance().getHttpClient();
        Field okHttp = HttpClient.class.getField("okHttpClient");
        okHttp.setAccessible(true);
        okHttp.set(client, client.okHttpClient.newBuilder().sslSocketFactory(server.tls.sslSocketFactory(), server.tls.trustManager()).build());
        LoggedInWallet.link(server, "alice");
        // A login page makes a session for its request; the push carries the session's link.
        HttpURLConnection page = (HttpURLConnection) new URL(server.baseUrl() + "/sessions/session/new").openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(("{\"origin\":{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG + "\",\"community\":\""
                + LoggedInWallet.COMMUNITY + "\",\"publicKey\":\"" + server.publicKey + "\"},\"scopes\":\"email\",\"authtype\":\"none\"}").getBytes(StandardCharsets.UTF_8));
        String session = "/sessions/session/" + JsonParser.parseString(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("sessionId").getAsString();
        String link = server.tlsBaseUrl() + session;

        AuthenticatorActivity authenticator = pushed(link);
        GrantedSdk.await(() -> shadowOf(authenticator).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(authenticator).getNextStartedActivityForResult();
        assertEquals(UserConsentActivity.class.getName(), consent.intent.getComponent().getClassName());
        String request = consent.intent.getStringExtra("authRequestModel");
        assertTrue(request, request.contains("\"scopes\":\"email\"") && request.contains("\"sessionURL\":\"" + link + "\""));
        UserConsentActivity consentScreen = Robolectric.buildActivity(UserConsentActivity.class, consent.intent).setup().get();
        GrantedSdk.await(() -> consentScreen.findViewById(R.id.btn_approve).isShown());
        consentScreen.findViewById(R.id.btn_approve).performClick();
        shadowOf(authenticator).receiveResult(consent.intent, shadowOf(consentScreen).getResultCode(), shadowOf(consentScreen).getResultIntent());
        GrantedSdk.await(() -> server.authenticated.containsKey(session + "/authenticate"));

        // Once scanned as a QR code (the text the camera gives), the link gives the scanner the same request.
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        scanner.handleScannedCode(link);
        GrantedSdk.await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        String scanned = shadowOf(scanner).getResultIntent().getStringExtra("authRequestModel");
        assertTrue(scanned, scanned.contains("\"scopes\":\"email\"") && scanned.contains("\"sessionURL\":\"" + link + "\""));

        // An unknown session, and a session on an untrusted host.
        AuthenticatorActivity unknown = pushed(sessions + "/session/unknown");
        GrantedSdk.await(() -> unknown.alertDialogHelper != null);
        assertEquals("The requested session is not available", unknown.alertDialogHelper.messageView.getText().toString());
        AuthenticatorActivity untrusted = pushed("https://evil.example/sessions/session/1");
        assertEquals(app.getString(R.string.label_unsupported_notification), untrusted.alertDialogHelper.titleView.getText().toString());
    }
}
