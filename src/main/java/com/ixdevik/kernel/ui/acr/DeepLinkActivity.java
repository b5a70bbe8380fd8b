/*
 * Entry point for incoming link intents: onResume takes the intent's data URL and either requests
 * it over HTTP through DeepLinkCallback or passes it straight to handleDeepLink. handleDeepLink
 * stores the URL and referrer host in static fields. It then forwards to login, launcher or the
 * startNextScreen chain, depending on enrollment and whether the app is active. Other screens read
 * the stored link through the static getters, and ACRActivity clears it once the link is handled
 * or abandoned.
 */
package com.ixdevik.kernel.ui.acr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import strings.StringLookup;

import queue.RequestQueue;

import network.HttpRequest;
import network.HttpRequest.RequestBuilder;

public class DeepLinkActivity extends Activity {

    /**
     * Static, so these outlive this activity and are shared with every screen that reads or clears
     * them.
     */
    public static boolean fromDeepLink = false;
    public static String deepLinkUrl = null;
    public static String referrerHost = null;

    static {
        StringLookup.get(-147703004251755L);
        StringLookup.get(-147642874709611L);
        StringLookup.get(-147844738172523L);
        StringLookup.get(-147415241442923L);
        StringLookup.get(-147582745167467L);
    }

    /**
     * Does no work here; link handling is in onResume, so it runs each time the activity resumes.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses the next screen from SDK state. A not-ready SDK is reset and the user sent to
     * UserNotRegisterActivity. A registered PIN goes to LoginActivity with the stored link in a
     * fresh task, and anything else goes to ApplicationAuthActivity. Each branch finishes this
     * activity.
     */
    public final void startNextScreen() {
        // For enrolled users the license key is set before the readiness check below.
        if (MainApplication.isAuthEnrolled())
            BlockIDSDK.getInstance().setLicenseKey(StringLookup.get(-146384449291883L));
        if (!BlockIDSDK.getInstance().isReady()) {
            MainApplication.resetSdk(ResetSDKMessages.SDK_NOT_READY_WITH_DEEP_LINK.getMessage());
            Intent intent = new Intent(this, UserNotRegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        } else if (BlockIDSDK.getInstance().isPinRegistered()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(StringLookup.get(-147093118895723L), deepLinkUrl);
            // NEW_TASK with CLEAR_TASK replaces the existing task, so LoginActivity becomes the
            // only activity in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ApplicationAuthActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        String url = Uri.parse(getIntent().getData().toString()).toString();
        // URLs containing the fixed marker are first requested over HTTP, and DeepLinkCallback
        // gets the response along with the original url.
        if (url.contains(StringLookup.get(-145826103543403L))) {
            RequestBuilder builder = new RequestBuilder<>(url);
            HttpRequest request = new HttpRequest<>(builder);
            DeepLinkCallback deepLinkCallback = new DeepLinkCallback(DeepLinkActivity.this, url);
            request.responseType = 1;
            request.listener = deepLinkCallback;
            RequestQueue.getInstance().addRequest(request);
        } else
            handleDeepLink(url);
    }

    /**
     * Records the link, then routes it. An enrolled user whose app is not active goes to
     * LoginActivity with the link, referrer host and fromDeepLink. An active app gets
     * LauncherActivity in a cleared task unless the link equals a fixed value. Everything else
     * goes through startNextScreen. Any exception finishes this activity.
     */
    public final void handleDeepLink(String uriData) {
        try {
            // Written before routing, so the flag is set even if a later step throws.
            SharedPrefsHelper.instance.putBoolean(StringLookup.get(-146633557395051L), true);
            deepLinkUrl = uriData;
            Uri referrer = getReferrer();
            // getReferrer may return null, and referrerHost is then null too.
            referrerHost = referrer != null ? referrer.getHost() : null;
            if (MainApplication.isAuthEnrolled() && !MainApplication.isAppActive) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(StringLookup.get(-146534773147243L), deepLinkUrl);
                intent.putExtra(StringLookup.get(-146749521512043L), referrerHost);
                intent.putExtra(StringLookup.get(-146676507068011L), fromDeepLink);
                startActivity(intent);
                // Removes this activity and those below it sharing its affinity, after
                // LoginActivity has been started.
                finishAffinity();
            } else if (MainApplication.isAppActive && !deepLinkUrl.equals(StringLookup.get(-146320024782443L))) {
                Intent intent = new Intent(this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(StringLookup.get(-146324319749739L), deepLinkUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(StringLookup.get(-146264190207595L), fromDeepLink);
                intent.putExtra(StringLookup.get(-146457463735915L), referrerHost);
                startActivity(intent);
            } else
                startNextScreen();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Returns the stored link only if it contains the fixed marker, and null when no link is
     * stored or it does not match. The two getters below follow the same rule with their own
     * markers.
     */
    public static String getFirstMatchingLink() {
        String contentLink = StringLookup.get(-147239147783787L);
        if (deepLinkUrl != null && deepLinkUrl.contains(contentLink))
            return deepLinkUrl;
        return null;
    }

    public static String getSecondMatchingLink() {
        String dataLink = StringLookup.get(-146891255432811L);
        if (deepLinkUrl != null && deepLinkUrl.contains(dataLink))
            return deepLinkUrl;
        return null;
    }

    public static String getThirdMatchingLink() {
        String contentLink = StringLookup.get(-147260622620267L);
        if (deepLinkUrl != null && deepLinkUrl.contains(contentLink))
            return deepLinkUrl;
        return null;
    }

    /**
     * Returns null when no link is stored, or when the link lacks the key or does not end with the
     * fixed suffix. A matching link without the extra parameter is returned whole. With it, the
     * link is parsed and, if one query parameter is present, another parameter's value is
     * returned, which is null when that one is absent.
     */
    public static String getParsedLinkParam() {
        String singleParam, key = StringLookup.get(-146856895694443L),
                extraParam = StringLookup.get(-147054464190059L),
                singleLink = StringLookup.get(-146805356086891L);
        if (TextUtils.isEmpty(deepLinkUrl))
            return null;
        if (deepLinkUrl.contains(key) && deepLinkUrl.endsWith(singleLink)) {
            if (!deepLinkUrl.contains(extraParam))
                return deepLinkUrl;
            Uri uri = Uri.parse(deepLinkUrl);
            if (uri != null) {
                singleParam = uri.getQueryParameter(StringLookup.get(-146972859811435L));
                if (singleParam != null)
                    return uri.getQueryParameter(StringLookup.get(-147715889153643L));
            }
        }
        return null;
    }
}
