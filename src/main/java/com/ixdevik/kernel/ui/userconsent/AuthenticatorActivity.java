/*
 * Receives an authentication request from one of three sources and sends it to a consent or
 * verifiable-credential screen. A push payload arrives Base64-encoded in "notification_data": a
 * session link from a trusted source is fetched through GetSessionAuthRequestApi, and any other
 * payload is parsed as an AuthRequestModel and passed to checkUserAndProceed. Without a push
 * payload the QR scanner is launched, with any magic-link data forwarded to it. routeAuthRequest
 * picks the next screen, processAuthRequest runs AuthenticateUserTask on a new thread, and
 * closeFlow chooses the exit. fromPush and fromDeepLink, both set in onCreate, shape event logs,
 * intent extras and the exit.
 */
package com.ixdevik.kernel.ui.userconsent;

import theme.ThemeApplier;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.CodecUtils;
import app.push.BaseActivity;
import app.consent.AuthenticateUserTask;
import app.callbacks.AuthNotificationCallback;
import app.dialogs.DeepLinkDismissListener;
import app.dialog.DismissListener;

import branding.BrandingConfig;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.kernel.apis.GetSessionAuthRequestApi;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;
import com.ixdevik.kernel.utils.DataHelper;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SuccessDialog;

import eventlog.EventLogger;

import resources.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import session.SessionResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatorActivity extends BaseActivity {

    /**
     * True only when onCreate found a push payload; it is never true together with fromDeepLink.
     */
    public boolean fromPush;
    public boolean fromDeepLink;
    public String appState;
    public ProgressBar progressBar;
    public ErrorDialog alertDialogHelper;
    public AppCompatTextView pleaseWaitText;
    /**
     * Set once the session request starts; while true, back presses are ignored.
     */
    public boolean isRequestInProgress;
    /**
     * Holds the WebAuthn challenge of the request being authenticated; processAuthRequest fills it
     * only when the request metadata carries a challenge.
     */
    public LinkedHashMap<String, Object> webAuthnParams = null;
    /**
     * The scanner's answer: RESULT_OK with an "authRequestModel" JSON extra goes to routeAuthRequest,
     * a cancel closes the flow (CallbackDispatcher2, the scanner-result handler).
     */
    public final ActivityResultLauncher<Intent> scanQrLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new app.callbacks.CallbackDispatcher2(this, NO_FLAG));
    /**
     * The consent screen's answer: RESULT_OK with data authenticates the request (SCEP scope first),
     * a cancel is logged before the flow closes (ActivityCallbackRouter, the consent-result handler).
     */
    public final ActivityResultLauncher<Intent> consentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new app.callbacks.ActivityCallbackRouter(this, NO_FLAG));

    /**
     * Dismissed in onDestroy if it is still showing.
     */
    public SuccessDialog loadingDialog;
    /**
     * Flag value passed to the two result handlers.
     */
    public static final int NO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator);

        ConstraintLayout constraintLayout = findViewById(R.id.constraint_authenticator_parent);
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        pleaseWaitText = findViewById(R.id.txt_please_wait_authenticator);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors,pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));
        progressBar = findViewById(R.id.progress_bar_authenticator);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));

        // app_state is used only in the push log text and is forwarded to the credential screen.
        if (getIntent().hasExtra("app_state")) {
            appState = getIntent().getStringExtra("app_state");
        }

        if (getIntent().hasExtra("notification_data")) {
            fromPush = true;
            try {

                // An input that is not valid Base64 throws, and the catch below shows the
                // invalid-payload dialog.
                String decodedString = new String(Base64.decode(getIntent().getStringExtra("notification_data"), Base64.NO_WRAP));

                if (decodedString.startsWith("https://")
                        && decodedString.contains("/sessions/session/")) {

                    String[] links = decodedString.split("/session/");

                    if (!BlockIDSDK.getInstance().isTrustedSessionSource(links[0])) {
                        showErrorDialog(getString(R.string.label_unsupported_notification),
                                getString(R.string.label_please_contact_customer_support_team), R.drawable.ic_alert);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        pleaseWaitText.setVisibility(View.VISIBLE);
                        // getInstance makes sure the singleton exists before its instance field is
                        // used on the next line.
                        GetSessionAuthRequestApi.getInstance();
                        isRequestInProgress = true;
                        GetSessionAuthRequestApi.instance.requestAuthSession(decodedString, new SessionResponseCallback(this, decodedString, 3));
                    }

                } else {
                    // A payload that is not a session link must be JSON for an AuthRequestModel; a
                    // parse error lands in the catch below.
                    checkUserAndProceed(new Gson().fromJson(decodedString, AuthRequestModel.class));
                }

            } catch (Exception e) {
                showErrorDialog(getString(R.string.label_error), getString(R.string.label_invalid_payload_received), R.drawable.ic_alert);
            }

        } else {
            fromPush = false;
            Intent intent = new Intent(this, ScanQRCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // fromDeepLink is set only when the extra has a non-null value, and the scanner
            // receives that value so it can handle the magic link itself.
            if (getIntent().hasExtra("K_MAGIC_LINK_DATA") && getIntent().getStringExtra("K_MAGIC_LINK_DATA") != null) {
                fromDeepLink = true;
                intent.putExtra("K_MAGIC_LINK_DATA", getIntent().getStringExtra("K_MAGIC_LINK_DATA"));
            }
            scanQrLauncher.launch(intent);
        }
    }

    /**
     * Writes at most one "Authentication" event, because fromPush and fromDeepLink are never both
     * true. A push with app state "bg" gives "Push_<provider> bg <message>". A push without app
     * state logs nothing.
     */
    public final void logAuthEvent(String message) {
        if (fromPush && !TextUtils.isEmpty(appState)) {
            EventLogger.getInstance(this).logEvent("Authentication", new StringBuilder()
                    .append("Push_")
                    .append(CodecUtils.getPushProvider())
                    .append(" ")
                    .append(appState)
                    .append(" ")
                    .append(message)
                    .toString());
        }

        if (fromDeepLink) {
            EventLogger.getInstance(this).logEvent("Authentication", "Deep Linking " + message);
        }

        if (!fromPush && !fromDeepLink) {
            EventLogger.getInstance(this).logEvent("Authentication", "QR " + message);
        }
    }

    public final void showAlertDialog(Drawable drawable, String title, String description) {
        // The dialog is shown only while the activity is neither finishing nor destroyed, so no
        // window is attached to a dead activity.
        boolean isActivityFinish = !isFinishing() && !isDestroyed();
        if (isActivityFinish) {
            alertDialogHelper = new ErrorDialog(this);
            alertDialogHelper.showErrorWithButton(drawable, title, description, getString(R.string.label_ok),
                    new DeepLinkDismissListener(this, 1));
        }
    }

    public final void showErrorDialog(String title, String msg, int icon) {
        boolean isActivityFinish = !isFinishing() && !isDestroyed();
        if (isActivityFinish) {
            alertDialogHelper = new ErrorDialog(this);

            // An empty message falls back to the session-not-available text.
            alertDialogHelper.showError(ResourceHelper.getDrawable(this, icon), title,
                    TextUtils.isEmpty(msg) ? GetSessionAuthRequestApi.SessionAuthRequestError.K_REQUESTED_SESSION_NOT_AVAILABLE.getMessage() : msg,
                    new DismissListener(this, 1)
            );
        }
    }

    /**
     * Chooses between the verifiable-credential screen and the plain consent screen for the JSON
     * request in data; selectedUser is forwarded only when non-empty.
     */
    public final void routeAuthRequest(String data, String selectedUser) {

        boolean isVcPresentaion = false;
        try {
            JSONObject scopeObject = new JSONObject(data);
            // Any "vc_" text in scopes is only a first hint; a payload without scopes, or data
            // that is not JSON, goes to plain consent.
            isVcPresentaion = scopeObject.getString("scopes").contains("vc_");
        } catch (JSONException e) {
            // a payload without scopes is not a VC presentation
        }

        if (isVcPresentaion) {
            String documentData = BIDDocumentProvider.getInstance().getUserDocument(null,
                    "verified_credential", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
            // Reset so the flag ends true only if a stored credential matches a requested vc_
            // scope.
            isVcPresentaion = false;
            if (!TextUtils.isEmpty(documentData) && !TextUtils.isEmpty(data)) {
                ArrayList<String> vcScopeList = new ArrayList<>();
                AuthRequestModel authRequest = new Gson().fromJson(data, AuthRequestModel.class);
                String[] scopeArray = authRequest.scopes.split(",");
                for (String scope : scopeArray) {
                    // Scopes are trimmed for this test but stored untrimmed; spaces are removed
                    // when they are compared below.
                    if (scope.trim().startsWith("vc_")) {
                        vcScopeList.add(scope);
                    }
                }

                if (!vcScopeList.isEmpty()) {
                    try {
                        JSONArray jsonArr = new JSONArray();
                        JSONArray jsonArray = new JSONArray(documentData);
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String vcTypeFromDoc = jsonObject.getString("vcType");

                            for (int j = 0; j < vcScopeList.size(); j++) {
                                // " vc_Employee" becomes "Employee" and matches a stored vcType of
                                // "employee", because the comparison ignores case.
                                String scopeTemp = vcScopeList.get(j).replace("vc_", "").replace(" ", "");
                                if (scopeTemp.equalsIgnoreCase(vcTypeFromDoc)) {
                                    jsonArr.put(jsonObject);
                                }
                            }
                        }
                        if (jsonArr.length() > 0) {
                            // Matching credentials are handed to the next screen through
                            // DataHelper instead of the intent.
                            DataHelper.getInstance().setJSONArray(jsonArr);
                            isVcPresentaion = true;
                        }
                    } catch (JSONException je) {
                        // A stored document that cannot be parsed falls back to plain consent.
                        isVcPresentaion = false;
                    }
                }
            }
        }

        if (isVcPresentaion) {

            Intent intent = new Intent(this, VerifiableCredentialsActivity.class);
            intent.putExtra("from_push", fromPush);
            intent.putExtra("from_deep_link", fromDeepLink);
            intent.putExtra("app_state", getIntent().getStringExtra("app_state"));
            intent.putExtra("authRequestModel", data);

            if (!TextUtils.isEmpty(selectedUser)) {
                intent.putExtra("user_id", selectedUser);
            }

            intent.putExtra("is_for_vc_presentation", true);

            consentLauncher.launch(intent);
            animateForward();
            // Returns so the plain consent screen is not launched as well.
            return;
        }

        Intent mIntent = new Intent(AuthenticatorActivity.this, UserConsentActivity.class);
        mIntent.putExtra("authRequestModel", data);
        mIntent.putExtra("from_push", fromPush);
        if (!TextUtils.isEmpty(selectedUser)) {
            mIntent.putExtra("user_id", selectedUser);
        }
        consentLauncher.launch(mIntent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while the session request is in progress.
        if (!isRequestInProgress) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed so they do not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (alertDialogHelper != null && alertDialogHelper.isShowing()) {
            alertDialogHelper.dismiss();
        }
    }

    /**
     * Saves any WebAuthn challenge, then runs AuthenticateUserTask on a new thread with the chosen
     * user, parameters, request and location, keeping the work off the main thread.
     */
    public final void processAuthRequest(String selectedUser, HashMap<String, Object> params, AuthRequestModel authRequest,
                            double latitude, double longitude, final String locationStr) {

        if (authRequest.metadata != null && authRequest.metadata.webauthn_challenge != null) {
            webAuthnParams = new LinkedHashMap<>();
            webAuthnParams.put("webauthn_challenge", authRequest.metadata.webauthn_challenge);
        }

        Thread thread = new Thread(new AuthenticateUserTask((AuthenticatorActivity.this),
                selectedUser, params, authRequest, latitude, longitude, locationStr));
        thread.start();
    }


    public final void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task, so Home becomes the
        // only screen.
        finishAffinity();
    }

    public final void checkUserAndProceed(AuthRequestModel requestModel) {
        try {
            // Scopes are lowercased and "windows" becomes "scep_creds", e.g. "Windows,Profile"
            // turns into "scep_creds,profile". Null scopes throw, and the catch shows the
            // invalid-payload dialog.
            requestModel.scopes = requestModel.scopes.toLowerCase(java.util.Locale.ROOT).replace("windows", "scep_creds");
            // The user id may be absent, in which case null goes to checkUserExist.
            String selectedUserID = getIntent().getStringExtra("user_id");
            BlockIDSDK.getInstance().checkUserExist(selectedUserID, requestModel.getOrigin(),
                    new AuthNotificationCallback(this, requestModel, selectedUserID));
        } catch (Exception exception) {
            showErrorDialog(getString(R.string.label_error), getString(R.string.label_invalid_payload_received), R.drawable.ic_alert);
        }
    }

    public final void closeFlow() {
        if (getIntent().hasExtra("notification_data")) {
            // A push flow that is the only activity in its task opens Home; otherwise the base
            // activity of the first app task decides between finishing and opening Home.
            if (isTaskRoot()) {
                goToHome();
                return;
            } else {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List tasks = activityManager.getAppTasks();
                if (tasks != null && tasks.size() > 0 && !((ActivityManager.AppTask) tasks.get(0)).getTaskInfo().baseActivity.getClassName().equals(LauncherActivity.class.getName())) {
                    finish();
                } else {
                    goToHome();
                }
            }
        } else if (getIntent().hasExtra("K_MAGIC_LINK_DATA")) {
            Intent showDialogIntent = new Intent(this, HomeActivity.class);
            showDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The referrer is forwarded to Home only when it has a non-null value.
            if (getIntent().hasExtra("K_REFERRER_URI") && getIntent().getStringExtra("K_REFERRER_URI") != null) {
                showDialogIntent.putExtra("K_REFERRER_URI", getIntent().getStringExtra("K_REFERRER_URI"));
            }
            startActivity(showDialogIntent);
            finishAffinity();
        } else {
            finish();
        }
        // The exit animation runs in every branch except the task-root push branch, which returns
        // early.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}
