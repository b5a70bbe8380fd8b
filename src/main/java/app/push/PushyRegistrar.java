package app.push;

import android.text.TextUtils;

import account.AccountUpdater;

import app.util.CodecUtils;

import com.ixdevik.kernel.AppFirebaseMessagingService;
import com.ixdevik.kernel.MainApplication;

import java.util.HashMap;

import me.pushy.sdk.Pushy;

/**
 * A utility class responsible for registering the device with Pushy
 * network and keeping the account updated.
 */
public final class PushyRegistrar
        implements Runnable {

    public static final PushyRegistrar instance = new PushyRegistrar();

    /**
     * Registers this device with Pushy, stores the token and provider, then pushes the new device
     * info to every account.
     */
    @Override
    public final void run() {

        try {

            // Assign a unique token to this device
            String token = Pushy.register(MainApplication.instance);

            // Store the push token and its provider
            CodecUtils.setPushId(token);
            CodecUtils.setPushProvider("pushy");

            // Log push Token History
            AppFirebaseMessagingService.logPushToken("Success," + token + "_pushy");

            // The shared updater is created here on first use if nothing has set it yet.
            if (AccountUpdater.instance == null) {
                AccountUpdater.instance = new AccountUpdater();
            }
            AccountUpdater updater = AccountUpdater.instance;
            // The location is sent as 0.0, 0.0 because this path has no position.
            HashMap<String, Object> deviceInfo = updater.buildDeviceInfo(
                    MainApplication.instance,
                    0.0d, 0.0d);
            // Accounts are deduplicated by origin before the update, so each origin receives the
            // new token once.
            updater.updateAccounts(
                    updater.uniqueByOrigin(),
                    deviceInfo,
                    true);

            // check whether the token is not null or empty that means have got the token, change toggle state as true
            if (!TextUtils.isEmpty(token)) {
                // The Pushy socket service is started only after a non-empty token was received.
                // The served Pushy SDK (1.0.68) has no toggleForegroundService; listen starts the
                // same service.
                Pushy.listen(MainApplication.instance);
            }
        } catch (Exception e) {

            // Any failure in registration or the account update is only logged here and not
            // rethrown. When that happens the Pushy service is not started.
            AppFirebaseMessagingService.logPushToken("Fail_pushy " + e.getMessage());
        }
    }
}
