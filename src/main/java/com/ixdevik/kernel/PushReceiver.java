/*
 * Handles incoming push broadcasts after the identity SDK is ready. If this app's process is in
 * the foreground, it relays the user id and payload to in-app listeners through a local broadcast.
 * Otherwise it posts a notification whose tap opens the authenticator, the launcher or the login
 * screen. The choice depends on whether the SDK is unlocked and on MainApplication's isAppActive
 * flag.
 */
package com.ixdevik.kernel;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

import java.util.List;

import me.pushy.sdk.Pushy;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pushes that arrive before the SDK is ready are dropped, not queued.
        if (!BlockIDSDK.getInstance().isReady())
            return;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String user_id = extras.getString("userId");
            String notification_data = extras.getString("data");

            // Relies on MainApplication.instance having been set by the application's onCreate.
            ActivityManager activityManager = (ActivityManager) MainApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);

            final List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
            boolean isAppRunning = false;
            if (services != null) {
                final String packageName = MainApplication.instance.getPackageName();
                for (ActivityManager.RunningAppProcessInfo process : services) {
                    // Counts as running only when a process named after the package has foreground
                    // importance; visible or background processes take the notification path.
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                        isAppRunning = true;
                        break;
                    }
                }
            }
            if (isAppRunning) {
                // Only receivers registered with LocalBroadcastManager for the PushNotification
                // action in this process get this.
                Intent broadCast = new Intent("PushNotification");
                broadCast.putExtra("user_id", user_id);
                broadCast.putExtra("notification_data", notification_data);
                broadCast.putExtra("app_state", "Foreground");
                LocalBroadcastManager.getInstance(MainApplication.instance).sendBroadcast(broadCast);
            } else {
                String appState = null;
                Intent intent1 = null;
                // An unlocked SDK goes straight to the authenticator, with app_state left null;
                // otherwise isAppActive chooses the launcher (Killed) or login (Background).
                if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
                    intent1 = new Intent(MainApplication.instance, AuthenticatorActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (MainApplication.isAppActive) {
                    intent1 = new Intent(MainApplication.instance, LauncherActivity.class);
                    intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent1.setAction(Intent.ACTION_MAIN);
                    appState = "Killed";
                } else {
                    intent1 = new Intent(MainApplication.instance, LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    appState = "Background";
                }
                intent1.putExtra("app_state", appState);
                intent1.putExtra("user_id", user_id);
                intent1.putExtra("notification_data", notification_data);

                // The low 32 bits of the clock, possibly negative, serve as both the PendingIntent
                // request code and the notification id, so pushes in different milliseconds do not
                // replace each other.
                int requestID = (int) System.currentTimeMillis();

                // FLAG_ONE_SHOT lets the tap fire once; FLAG_IMMUTABLE is required for
                // PendingIntents on Android 12 and later.
                final PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.instance, requestID, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                // The channel id string also serves as the channel's display name when it is
                // created below.
                String channelId = MainApplication.instance.getString(R.string.default_notification_channel_id);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification)
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("body"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                // Android 8.0 requires a notification channel to be set
                Pushy.setNotificationChannel(notificationBuilder, context);

                // Get an instance of the NotificationManager service
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Android 8.0 requires a notification channel to be created
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not make a duplicate, so
                    // this is repeated on every push.
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, MainApplication.instance.getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_DEFAULT));
                }

                notificationManager.notify(requestID, notificationBuilder.build());
            }
        }
    }
}
