/*
 * Runs the browser half of a FIDO2 ceremony. It decodes the parameters and key pair passed in its
 * intent, opens the webauthn page in a custom tab through a bound custom tabs service, and at the
 * same time waits on the session API for the page to post its outcome. Either the session response
 * or the tab being hidden decides the result, which goes back through FIDO2Helper's stored
 * callback. The refreshing flag is shared by the navigation callback, restartForRefresh and the
 * session handler, so only one of them ends the flow. Once a session result arrives, the activity
 * relaunches itself with a refresh flag to clear the tab.
 */
package com.ixdevik.blockid.sdk.fido2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import androidx.core.content.ContextCompat;
import customtabs.CustomTabsCallback;
import customtabs.CustomTabsCallbackWrapper;
import customtabs.CustomTabsClient;
import customtabs.CustomTabsIntentBuilder;
import customtabs.CustomTabsServiceConnection;
import customtabs.CustomTabsSession;

public class FIDO2Activity extends AppCompatActivity {
    /**
     * Client from the connected custom tabs service; cleared on disconnect and on unbind.
     */
    private CustomTabsClient customTabsSession;
    /**
     * Session created on the service with the navigation callback; null if newSession failed, and
     * null after unbind.
     */
    private CustomTabsSession navigator;
    /**
     * Set by whichever path ends the flow first, so that a second ending is blocked.
     */
    private boolean refreshing;
    private CustomTabsServiceConnection serviceConnection;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Exit if page is refreshing
        if (getIntent().getBooleanExtra("K_FIDO2_PAGE_REFRESH", false)) return;

        // Both extras are JSON written by FIDO2Helper.launchFido2Activity; the key pair is only
        // passed on to the session poll.
        APIKeyPair apiKeyPair = BIDUtil.JSONStringToObject(getIntent().getStringExtra("K_FIDO2_API_KEY_PAIR"),
                APIKeyPair.class);
        FIDO2Helper.Fido2Params fido2Params =
                BIDUtil.JSONStringToObject(getIntent().getStringExtra("K_FIDO2_PAYLOAD"), FIDO2Helper.Fido2Params.class);
        // Without parameters neither the tab nor the session poll starts, and no result is
        // delivered.
        if (fido2Params == null) return;
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.sessionId = fido2Params.sessionId;
        sessionInfo.url = fido2Params.sessionUrl;
        // The session id and URL travel to the page as JSON, UTF-8 encoded and Base64 without line
        // breaks, so they fit in one query parameter.
        String encode = Base64.encodeToString(BIDUtil.objectToJSONString(sessionInfo, true).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
        // Each field is appended to the query string as it is; for example, method authenticate
        // yields "&method=authenticate".
        openCustomTab(fido2Params.webauthnUrl + "?username=" +
                fido2Params.username + "&method=" + fido2Params.method + "&licensekey=" + fido2Params.licensekey + "" +
                "&communityId=" + fido2Params.communityId + "&tenantId=" + fido2Params.tenantId + "&sessionInfo=" + encode);
        // The poll starts right after binding is requested, without waiting for the tab to open,
        // so both run side by side.
        startSession(fido2Params.sessionUrl, fido2Params.sessionId, apiKeyPair);
    }

    /**
     * Called on each session outcome that ends the flow. It starts this activity again with the
     * refresh extra. CLEAR_TOP with SINGLE_TOP brings the activity to the front and removes
     * activities above it in the task. A fresh instance returns early from onCreate. Setting
     * refreshing first also keeps the tab-hidden event caused by this from being reported as a
     * cancel.
     */
    private void restartForRefresh() {
        if (refreshing) return;
        refreshing = true;
        Intent intent = new Intent(this, FIDO2Activity.class);
        intent.putExtra("K_FIDO2_PAGE_REFRESH", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void openCustomTab(String url) {
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                // Runs once the service connects; a warm-up failure is ignored because the tab can
                // still open without it.
                FIDO2Activity.this.customTabsSession = client;
                Objects.requireNonNull(client);
                try {
                    client.mService.warmup();
                } catch (RemoteException ignored) {
                }
                CustomTabsClient connectedClient = FIDO2Activity.this.customTabsSession;
                CustomTabsCallback navigationCallback = new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        // 6: the custom tab was hidden
                        if (navigationEvent == 6 && !FIDO2Activity.this.refreshing) {
                            // The tab was hidden before any session result. The binding is
                            // released, the session poll is closed and the caller is told the
                            // process was canceled.
                            FIDO2Activity.this.refreshing = true;
                            FIDO2Activity.this.unbindCustomTabsService();
                            SessionApi.getInstance().close();
                            FIDO2Activity.this.finish();
                            FIDO2Helper.getInstance()
                                    .deliverResult(false,
                                            new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_CANCELED_PROCESS.getCode(),
                                                    ErrorManager.CustomErrors.K_CANCELED_PROCESS.getMessage()));
                        }
                    }
                };
                Objects.requireNonNull(connectedClient);
                CustomTabsCallbackWrapper callbackWrapper = new CustomTabsCallbackWrapper(navigationCallback);
                // If newSession returns false or throws, session stays null and the tab opens
                // without a session, so no navigation events reach this activity, including the
                // cancel above.
                CustomTabsSession session = null;
                try {
                    if (connectedClient.mService.newSession(callbackWrapper)) {
                        session = new CustomTabsSession(connectedClient.mService, callbackWrapper,
                                connectedClient.mServiceComponentName);
                    }
                } catch (RemoteException ignored) {
                }
                FIDO2Activity.this.navigator = session;
                CustomTabsIntentBuilder builder = navigator != null
                        ? new CustomTabsIntentBuilder(FIDO2Activity.this.navigator)
                        : new CustomTabsIntentBuilder();
                // When the builder was made without a session, session parameters are still set,
                // with null values.
                if (!builder.mIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    builder.setSessionParameters(null, null);
                }
                builder.mIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",
                        builder.mInstantAppsEnabled);
                Intent builderIntent = builder.mIntent;
                Objects.requireNonNull(builder.mDefaultColorSchemeBuilder);
                builderIntent.putExtras(new Bundle());
                builder.mIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                Intent tabIntent = builder.mIntent;
                // NO_HISTORY drops the tab from history once it is left, so returning to the app
                // does not leave it underneath.
                tabIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                tabIntent.setData(Uri.parse(url));
                ContextCompat.startActivity(FIDO2Activity.this, tabIntent, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the client is dropped; navigator and the binding stay until
                // unbindCustomTabsService.
                FIDO2Activity.this.customTabsSession = null;
            }
        };
        // Kept in a field so the navigation callback can unbind it later.
        serviceConnection = connection;
        connection.setApplicationContext(getApplicationContext());
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        // Pins the bind intent to one fixed browser package.
        if (!TextUtils.isEmpty("com.android.chrome")) {
            intent.setPackage("com.android.chrome");
        }
        // BIND_WAIVE_PRIORITY stops the binding from raising the service process's priority to
        // match this app; the connection callback above runs once the bind succeeds.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * Asks the session API to wait for the response to sessionId at sessionUrl, using apiKeyPair;
     * the outcome returns through handleResult.
     */
    private void startSession(String sessionUrl, String sessionId, APIKeyPair apiKeyPair) {
        SessionApi.getInstance().scheduleSessionResponse(this,
                sessionUrl,
                sessionId,
                apiKeyPair,
                (status, message, errorResponse, payload) -> handleResult(status, message, errorResponse, payload));
    }

    /**
     * Maps the session outcome to a caller result. Success, or an expired or missing session,
     * restarts the activity to clear the tab and then delivers. The expired case needs code 400 or
     * 404 and the message "session has expired" in any letter case: 404 with "Session Has Expired"
     * reaches the last branch, while 500 with the same text falls into the middle one. There, only
     * the missing-sessionId message is reported, also as K_SESSION_EXPIRED. Any other failure
     * delivers nothing and leaves the activity open.
     */
    public void handleResult(boolean status, String message, ErrorManager.ErrorResponse errorResponse, String payload) {
        if (status) {
            restartForRefresh();
            // restartForRefresh only starts the relaunch, so the callback runs before the tab is
            // actually gone.
            FIDO2Helper.getInstance().deliverResult(status, null);
        } else if ((errorResponse.getCode() != 400 && errorResponse.getCode() != 404) || !errorResponse.getMessage().equalsIgnoreCase("session has expired")) {
            if (errorResponse.getMessage().equalsIgnoreCase("session with this sessionId doesn't exist")) {
                restartForRefresh();
                FIDO2Helper.getInstance()
                        .deliverResult(status, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SESSION_EXPIRED.getCode(),
                                ErrorManager.CustomErrors.K_SESSION_EXPIRED.getMessage()));
            }
        } else {
            restartForRefresh();
            FIDO2Helper.getInstance()
                    .deliverResult(status, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SESSION_EXPIRED.getCode(),
                            ErrorManager.CustomErrors.K_SESSION_EXPIRED.getMessage()));
        }
    }

    /**
     * Does nothing if no binding was ever requested.
     */
    private void unbindCustomTabsService() {
        if (serviceConnection == null)
            return;
        unbindService(serviceConnection);
        customTabsSession = null;
        navigator = null;
    }

    @Keep
    public class SessionInfo {
        public String sessionId;
        public String url;

        private SessionInfo() {
        }
    }
}
