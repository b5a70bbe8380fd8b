/*
 * Exercises the app's push handling under Robolectric. Each test starts from a logged-in wallet
 * registered against a local identity platform server, which tearDown stops. Tests set the app's
 * foreground state, then hand a data push to the FCM service or an intent to the Pushy receiver.
 * They check the outcome through the next activity started on an open screen or through the one
 * posted notification's content intent. The SDK singleton, the stored push id and the static
 * MainApplication.isAppActive flag are shared across steps, so each test sets the state it depends
 * on before delivering a push.
 */
package com.ixdevik.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountOTPActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

import app.util.CodecUtils;

import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import me.pushy.sdk.Pushy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A login push (FCM service and the Pushy receiver) routed to the authenticator, in
 * the foreground through the in-app broadcast and in the background through a notification; the
 * push token kept as the push id, and Pushy's token sent to the accounts' servers; the SDK-reset
 * broadcast's toast on any open screen.
 */
@RunWith(AppTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The keyguard is marked secure before registering, so every test runs as a device with a
        // screen lock.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // The returned server has to be kept so tearDown can stop it after each test.
        server = LoggedInWallet.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void appInForeground(boolean foreground) {
        // This process is the only entry in the fake process list, so its importance alone decides
        // whether the app looks foreground or background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private static RemoteMessage push() {
        // The data keys userId, data, title and body are the fields the assertions read back as
        // user_id and notification_data extras.
        return new RemoteMessage.Builder("app@fcm.googleapis.com").addData("userId", "alice").addData("data", "ZGF0YQ==")
                .addData("title", "Login request").addData("body", "Approve?").build();
    }

    /** The screen the newest notification opens. */
    private Intent notificationTarget() {
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Requiring exactly one notification makes a leftover from an earlier delivery fail the
        // check, which is why the background test cancels all notifications between pushes.
        assertEquals(1, notifications.size());
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, the
        // screen a tap would open.
        return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void foregroundPushOpensTheAuthenticatorWithItsData() {
        // The screen is created first because the foreground path reaches the authenticator
        // through an in-app broadcast that an open screen handles.
        AccountOTPActivity screen = Robolectric.buildActivity(AccountOTPActivity.class).setup().get();
        appInForeground(true);
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(push());
        // Idling the main looper delivers the queued local broadcast, so the activity start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", next.getStringExtra("user_id"));
        assertEquals("ZGF0YQ==", next.getStringExtra("notification_data"));
        assertEquals("Foreground", next.getStringExtra("app_state"));
        // In the foreground the push is shown as a screen only, never as a notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void backgroundPushNotifiesAndOpensTheAuthenticatorOrLogin() {
        appInForeground(false);
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push());
        Intent target = notificationTarget();
        assertEquals(AuthenticatorActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("ZGF0YQ==", target.getStringExtra("notification_data"));
        // While the SDK is unlocked the notification carries no app_state extra; only the locked
        // case below adds one.
        assertNull(target.getStringExtra("app_state"));

        app.getSystemService(NotificationManager.class).cancelAll();
        // Locking the SDK and clearing isAppActive make the same push target login instead, with
        // app_state "Background".
        BIDAuthProvider.getInstance().lockSDK();
        MainApplication.isAppActive = false;
        service.onMessageReceived(push());
        target = notificationTarget();
        assertEquals(LoginActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("Background", target.getStringExtra("app_state"));
    }

    @Test
    public void pushyPushInTheBackgroundNotifiesTheAuthenticator() {
        appInForeground(false);
        // Pushy delivers the same fields as intent extras rather than a RemoteMessage; no body is
        // given here.
        Intent pushy = new Intent().putExtra("userId", "alice").putExtra("data", "ZGF0YQ==").putExtra("title", "Login request");
        new PushReceiver().onReceive(app, pushy);
        Intent target = notificationTarget();
        assertEquals(AuthenticatorActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("alice", target.getStringExtra("user_id"));
    }

    @Test
    public void pushBeforeTheSdkIsReadyIsDropped() {
        // Resetting with a null licence key and tenant leaves the SDK not ready, and both push
        // channels must then post nothing.
        com.ixdevik.blockid.sdk.BlockIDSDK.getInstance().resetSDK(null, null, "test");
        appInForeground(false);
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(push());
        new PushReceiver().onReceive(app, new Intent().putExtra("userId", "alice").putExtra("data", "ZGF0YQ=="));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void newFirebaseTokenBecomesThePushId() {
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", CodecUtils.getPushId());
        assertEquals("firebase", CodecUtils.getPushProvider());
    }

    @Test
    public void pushyTokenReachesTheAccountsServers() throws Exception {
        // The run points the Pushy SDK at the stand-in (its enterprise endpoint) and trusts its certificate.
        Pushy.setEnterpriseConfig(server.tlsBaseUrl() + "/pushy", null, app);
        // HttpsURLConnection's default socket factory is replaced so the Pushy SDK's HTTPS calls
        // accept the local server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.sslSocketFactory());
        // as installed: the permissions the manifest asks for (Pushy checks its own) are granted
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoggedInWallet.link(server, "alice");
        // The DID is read after linking because the server records devices under it.
        String did = BlockIDSDK.getInstance().getDID();

        AppFirebaseMessagingService.startPushyRegistration();
        // Registration runs in the background, so idleUntil polls until the server holds this
        // device, and assertTrue fails if it never does.
        assertTrue(LoggedInWallet.idleUntil(() -> server.devices.containsKey(did)));
        assertEquals("pushy", CodecUtils.getPushProvider());
        assertEquals(Pushy.getDeviceCredentials(app).token, CodecUtils.getPushId());
        // The server must hold the same token and provider that were stored locally.
        assertEquals(CodecUtils.getPushId(), server.devices.get(did).get("pushid").getAsString());
        assertEquals("pushy", server.devices.get(did).get("provider").getAsString());
    }

    @Test
    public void sdkResetBroadcastShowsTheResetToast() {
        AccountOTPActivity screen = Robolectric.buildActivity(AccountOTPActivity.class).setup().get();
        // The action string must match the one the open screen listens for, or no toast appears.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("BlockIDSDKResetNotification"));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a custom view, so its text is read from the tv_message view rather than
        // the toast itself.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(screen.getString(R.string.label_reset_sdk_error), message.getText().toString());
    }
}
