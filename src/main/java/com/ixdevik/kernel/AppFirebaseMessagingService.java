/*
 * Handles Firebase Cloud Messaging data messages and token refreshes for the app. A data message
 * is dropped when its payload is empty or the BlockID SDK is not ready. Otherwise it is either
 * broadcast locally to the foreground UI or shown as a system notification that opens one of three
 * activities. Both paths forward the userId and data values as the user_id and notification_data
 * extras. A non-empty new token is stored through CodecUtils as a firebase push id.
 */
package com.ixdevik.kernel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.util.CodecUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branding.BrandingConfig;

import app.push.PushyRegistrar;

import eventlog.EventLogger;

import java.util.Iterator;
import java.util.List;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    @SuppressLint ({"HardwareIds"})
    public static void logPushToken( String str ) {
        // Logs under a fixed event name through the EventLogger bound to MainApplication.instance,
        // so the application object must already exist.
        EventLogger.getInstance(MainApplication.instance).logEvent("Push token generated", str);
    }

    public static void startPushyRegistration() {
        // Each call starts a new thread running the same shared PushyRegistrar.instance, so two
        // calls run it twice at once.
        new Thread(PushyRegistrar.instance).start();
    }

    @Override
    public final void onMessageReceived( RemoteMessage remoteMessage ) {
        // Messages with no data payload, or that arrive before the SDK is ready, produce neither a
        // broadcast nor a notification.
        if (remoteMessage.getData().isEmpty() || !BlockIDSDK.getInstance().isReady()) {
            return;
        }
        // The app counts as foreground only when a process named after this package reports
        // IMPORTANCE_FOREGROUND. A null process list leaves z false, which leads to the
        // notification path.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ( (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE ) ).getRunningAppProcesses();
        boolean z = false;
        if (runningAppProcesses != null) {
            String packageName = getPackageName();
            Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo next = it.next();
                if (next.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && next.processName.equals(packageName)) {
                    z = true;
                    break;
                }
            }
        }
        if (z) {
            // No notification is shown in the foreground. Receivers registered with
            // LocalBroadcastManager for the PushNotification action get the payload, with
            // app_state set to Foreground.
            Intent intent = new Intent("PushNotification");
            intent.putExtra("user_id", remoteMessage.getData().get("userId"));
            intent.putExtra("notification_data", remoteMessage.getData().get("data"));
            intent.putExtra("app_state", "Foreground");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }
        Intent intent2 = null;
        String str = null;
        // An unlocked SDK opens AuthenticatorActivity and leaves str null, so app_state is put as
        // null. Otherwise isAppActive chooses between LauncherActivity, started like the home icon
        // with state Killed, and LoginActivity, with state Background.
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            Intent intent3 = new Intent(this, AuthenticatorActivity.class);
            intent3.addFlags(98304);
            intent2 = intent3;
        } else if (MainApplication.isAppActive) {
            Intent intent4 = new Intent(this, LauncherActivity.class);
            intent4.addCategory("android.intent.category.LAUNCHER");
            intent4.setAction("android.intent.action.MAIN");
            str = "Killed";
            intent2 = intent4;
        } else {
            Intent intent5 = new Intent(this, LoginActivity.class);
            intent5.addFlags(98304);
            str = "Background";
            intent2 = intent5;
        }
        intent2.putExtra("app_state", str);
        intent2.putExtra("user_id", remoteMessage.getData().get("userId"));
        intent2.putExtra("notification_data", remoteMessage.getData().get("data"));
        // The millisecond time is truncated to an int and used as both the PendingIntent request
        // code and the notification id. As a result, separate messages normally show separate
        // notifications instead of replacing each other.
        int currentTimeMillis = (int) System.currentTimeMillis();
        PendingIntent activity = PendingIntent.getActivity( this, currentTimeMillis, intent2, 1140850688 );
        String string = getString( R.string.default_notification_channel_id );
        Uri defaultUri = RingtoneManager.getDefaultUri(2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder( this, string )
                .setSmallIcon( R.mipmap.notification )
                .setContentTitle( remoteMessage.getData().get("title") )
                .setContentText( remoteMessage.getData().get("body") )
                .setAutoCancel( true )
                .setSound( defaultUri )
                .setContentIntent( activity )
                .setPriority( 1 );
        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        // Channels exist only from Android 8.0, and there a notification on a missing channel is
        // not shown. Recreating an existing channel id adds no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel( new NotificationChannel( string, getString( R.string.default_notification_channel_id ), 3 ) );
        }
        notificationManager.notify( currentTimeMillis, builder.build() );
    }

    @Override
    public final void onNewToken( String token ) {
      // Pushy starts only when branding requires it and Firebase gave an empty token.
      if (BrandingConfig.instance.appConstants.isPushyRequired() && TextUtils.isEmpty(token)) {
        startPushyRegistration();
      }
      if (!TextUtils.isEmpty(token)) {
        // Saves the token as the push id with firebase as its provider, then logs it as
        // Success,<token>_firebase.
        CodecUtils.setPushId(token);
        CodecUtils.setPushProvider("firebase");
        logPushToken("Success," + token + "_firebase");
      }
    }
}
