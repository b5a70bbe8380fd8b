/*
 * Verifies a phone number by having the user send an SMS. onCreate packs the session id and URL
 * into a Base64 JSON body and opens the SMS app. When the user returns, onResume requests the
 * session response from the SDK. onPhoneEnrolmentResult handles an enrolment result: on success it
 * either launches the account or ACR verification flow or, from phone verification, registers a
 * phone document. The paused and smsSent flags order these steps around the trip to the SMS app,
 * and a result arriving while paused is parked in phoneResponse until onResume.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ACRActivity;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ViewClickListener;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.ui.verifyaccount.CheckAdVerificationStatus;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import app.dialogs.ActionClickListener;
import app.push.BaseActivity;
import branding.BrandingConfig;
import dialogs.ErrorDialogClickListener;
import app.adapters.CallbackDispatcher;
import eventlog.EventLogger;
import app.callbacks.CallbackHandler;
import listeners.ActivityClickListener;
import resources.ResourceHelper;
import results.ActivityResultListener;

public class SimVerificationActivity extends BaseActivity {
    /**
     * This is static and first evaluated at class initialisation; registerPhoneDocument refreshes
     * it from the SDK's current DID. The document id is that DID followed by ".phone".
     */
    public static String documentId = BlockIDSDK.getInstance().getDID() + ".phone";
    /**
     * Result launcher for the verification screens; results go to an ActivityResultListener built
     * with code 10.
     */
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this, 10));
    /**
     * smsSent marks that the SMS app was opened, and paused that the activity went to the
     * background; onResume needs both before it polls the session.
     */
    public boolean fromPhoneVerification, paused, smsSent, asValidationRequired, fromAppAuth, fromLogin, verificationFailed = false;
    public ProgressBar progressBar;
    public AppCompatImageView iconView;
    public AppCompatTextView titleView, messageView;
    public Button okButton, retryButton, cancelButton;
    public String sessionUrl, sessionId, smsServiceNumber;
    /**
     * Holds a successful result that arrived while paused; onResume consumes it and resets it to
     * null.
     */
    public GetPhoneResponse phoneResponse;
    public CheckAdVerificationStatus.AdValidationStatus adStatus;

    /**
     * On success, parses the JSON response into GetPhoneResponse and continues at once unless the
     * host is paused, in which case the parsed value stays in phoneResponse for onResume. On
     * failure, logs an event and shows a dialog or the failed state depending on the error code.
     */
    public static void onPhoneEnrolmentResult(SimVerificationActivity host, boolean success, String response, ErrorManager.ErrorResponse errorResponse) {
        if (success) {
            GetPhoneResponse phoneResponse = BIDUtil.JSONStringToObject(response, GetPhoneResponse.class);
            host.phoneResponse = phoneResponse;

            if (!host.paused) {
                // Cleared before continuing so onResume does not process the same response a
                // second time.
                host.phoneResponse = null;
                if (!host.fromPhoneVerification) {
                    host.launchVerificationFlow(phoneResponse, host.asValidationRequired, host.adStatus);
                } else {
                    host.registerPhoneDocument(phoneResponse);
                }
            }
        } else {
            ErrorDialog errorDialog = new ErrorDialog(host);
            ErrorDialogClickListener errorDialogClickListener = new ErrorDialogClickListener(host, errorDialog, 5);
            // Connection errors get the offline dialog, whose button listener is built with code
            // 5.
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                //region Event Logging
                EventLogger eventLogger = EventLogger.getInstance(host);
                StringBuilder sb = new StringBuilder();
                sb.append("Fail (Code: ");
                sb.append(errorResponse.getCode());
                sb.append(", Message: ");
                // An empty message is appended as the text "null", giving for example "Fail (Code:
                // 404, Message: null)".
                sb.append(!TextUtils.isEmpty(errorResponse.getMessage()) ? errorResponse.getMessage() : null);
                sb.append(")");
                eventLogger.logEvent("Phone Enrolment", sb.toString());
                //endregion

                String msg = host.getString(R.string.label_please_check_your_internet_connection);
                Drawable warningDrawable = ResourceHelper.getDrawable(host, R.drawable.kernel_ic_warning);
                errorDialog.showError(warningDrawable, host.getString(R.string.label_your_are_offline), msg, errorDialogClickListener);
            } else if (errorResponse.getCode() == 400 || errorResponse.getCode() == 404) {
                //region Event Logging
                EventLogger eventLogger = EventLogger.getInstance(host);
                StringBuilder sb = new StringBuilder();
                sb.append("Fail (Code: ");
                sb.append(errorResponse.getCode());
                sb.append(", Message: ");
                sb.append(!TextUtils.isEmpty(errorResponse.getMessage()) ? errorResponse.getMessage() : null);
                sb.append(")");
                eventLogger.logEvent("Phone Enrolment", sb.toString());
                //endregion

                if ("session has expired".equalsIgnoreCase(errorResponse.getMessage()) || "session with this sessionId doesn't exist".equalsIgnoreCase(errorResponse.getMessage())) {
                    // false selects the retry/cancel variant of showFailedState rather than the
                    // incorrect-number variant.
                    host.verificationFailed = false;
                    host.showFailedState();
                    host.bindRetryButtons();
                }
            } else {
                EventLogger eventLogger = EventLogger.getInstance(host);
                StringBuilder sb = new StringBuilder();
                sb.append("Fail (Message: ");
                sb.append(!TextUtils.isEmpty(errorResponse.getMessage()) ? errorResponse.getMessage() : null);
                sb.append(")");
                eventLogger.logEvent("Phone Enrolment", sb.toString());

                // Remaining errors show a generic dialog with the server's message and no icon.
                errorDialog.showError(null, host.getString(R.string.label_error), errorResponse.getMessage(), errorDialogClickListener);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_verification);

        // Each flag keeps its false default unless the extra is present.
        if (getIntent().hasExtra("K_IS_FROM_APP_AUTH")) {
            fromAppAuth = getIntent().getBooleanExtra("K_IS_FROM_APP_AUTH", false);
        }

        if (getIntent().hasExtra("K_IS_FROM_LOGIN")) {
            fromLogin = getIntent().getBooleanExtra("K_IS_FROM_LOGIN", false);
        }

        if (getIntent().hasExtra("K_IS_FROM_PHONE_VERIFICATION")) {
            fromPhoneVerification = getIntent().getBooleanExtra("K_IS_FROM_PHONE_VERIFICATION", false);
        }

        ConstraintLayout mainLayout = findViewById(R.id.parent_layout_sim_verification);
        // Colours and fonts come from the current branding configuration; font names are asset
        // paths loaded with Typeface.createFromAsset.
        mainLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        iconView = findViewById(R.id.img_sim_verification);
        titleView = findViewById(R.id.txt_sim_verification_title);
        titleView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getBold()));
        messageView = findViewById(R.id.txt_sim_verification_message);
        messageView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
        messageView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));
        progressBar = findViewById(R.id.progress_bar_sim_verification);
        okButton = findViewById(R.id.btn_setup_mobile_verification_ok);
        okButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));
        okButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        retryButton = findViewById(R.id.btn_setup_mobile_verification_retry);
        retryButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));
        retryButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        cancelButton = findViewById(R.id.btn_setup_mobile_verification_cancel);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));
        cancelButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        // Re-entry after a failed account verification shows the incorrect-number state with an OK
        // button handled by ActivityClickListener code 3, and sends no SMS.
        if (getIntent().getBooleanExtra("K_ACCOUNT_VERIFICATION_FAILED", false)) {
            verificationFailed = true;
            showFailedState();
            okButton.setOnClickListener(new ActivityClickListener(this, 3));
        } else {
            String adValidationStatus = getIntent().getStringExtra("K_AD_VALIDATION_STATUS");
            asValidationRequired = getIntent().getBooleanExtra("K_IS_AS_VALIDATION_REQUIRED", false);
            // The AD validation status arrives as a JSON string extra; launchVerificationFlow
            // later reads its ACR public key response.
            adStatus = BIDUtil.JSONStringToObject(adValidationStatus, CheckAdVerificationStatus.AdValidationStatus.class);
            sessionUrl = getIntent().getStringExtra("K_SESSION_URL");
            sessionId = getIntent().getStringExtra("K_SESSION_ID");
            smsServiceNumber = getIntent().getStringExtra("K_SMS_SERVICE_NUMBER");
            SMSPayload smsPayload = new SMSPayload();
            smsPayload.sessionId = sessionId;
            smsPayload.url = sessionUrl;
            // The SMS body is the payload's JSON, UTF-8 encoded and Base64 encoded with NO_WRAP so
            // it contains no line breaks.
            String data = BIDUtil.objectToJSONString(smsPayload, true);
            byte[] byteData = data.getBytes(StandardCharsets.UTF_8);
            String base64 = Base64.encodeToString(byteData, Base64.NO_WRAP);

            // A leading plus is added when missing, so "12345" becomes "+12345" while "+12345" is
            // kept as is.
            String number = smsServiceNumber.startsWith("+") ? smsServiceNumber : "+" + smsServiceNumber;
            final Uri smsUri = Uri.parse("smsto:" + number);
            final Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.putExtra("sms_body", base64);
            // Opening the SMS app pauses this activity; smsSent tells the following onResume to
            // poll the session.
            startActivity(smsIntent);
            smsSent = true;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean isSdkUnlocked = BIDAuthProvider.getInstance().isSDKUnLocked();
        boolean isAuthEnrolled = MainApplication.isAuthEnrolled();
        // Polls once per SMS trip, after a pause, and only when the SDK's unlock state matches
        // whether auth is enrolled: both true or both false.
        if (smsSent && paused && ((isSdkUnlocked && isAuthEnrolled) || (!isSdkUnlocked && !isAuthEnrolled))) {
            // Reset first so later resumes do not request the session again.
            smsSent = false;
            // The SDK reports back through a CallbackHandler built with this activity and code 10.
            BlockIDSDK.getInstance().getSessionResponse(sessionUrl, sessionId, new CallbackHandler(this, 10));
        } else if (phoneResponse != null) {
            GetPhoneResponse pendingResponse = phoneResponse;
            phoneResponse = null;
            if (!fromPhoneVerification) {
                launchVerificationFlow(pendingResponse, asValidationRequired, adStatus);
            } else {
                registerPhoneDocument(pendingResponse);
            }
        }
        // Cleared last, after the checks above have read it.
        paused = false;
    }

    /**
     * Outside phone verification, clears the deep link and restarts at the app-auth or home
     * screen, finishing this task's activities with finishAffinity. From phone verification,
     * performs the normal back navigation and logs a cancel event.
     */
    public final void exitToHome() {
        Intent intent;
        if (!fromPhoneVerification) {
            DeepLinkActivity.deepLinkUrl = null;
            intent = fromAppAuth ? new Intent(this, ApplicationAuthActivity.class) : new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finishAffinity();
        } else {
            // Calls the superclass directly because this class's own onBackPressed does nothing.
            super.onBackPressed();
            //region Event Logging
            EventLogger eventLogger = EventLogger.getInstance(this);
            eventLogger.logEvent("Phone Enrolment", "Cancel Request");
            //endregion
        }
    }

    @Override
    public final void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Read by onResume and onPhoneEnrolmentResult to decide whether to act now or wait.
        paused = true;
    }

    /**
     * verificationFailed picks between two failure layouts: false shows the generic failed text
     * with retry and cancel buttons, and true shows the incorrect-number text with the OK button.
     */
    public final void showFailedState() {
        if (!verificationFailed) {
            progressBar.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.my_credentials_img_failed);
            titleView.setText(R.string.label_failed_mobile_verification);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.label_mobile_verification_failed);
            retryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.my_credentials_img_failed);
            titleView.setText(R.string.label_mobile_number_incorrect);
            messageView.setVisibility(View.VISIBLE);
            String msg = getIntent().getStringExtra("K_VERIFICATION_FAILED_MESSAGE");
            // The message from the intent is used when present, otherwise the default description.
            messageView.setText(TextUtils.isEmpty(msg) ? getString(R.string.label_mobile_number_incorrect_desc) : msg);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches handlers built with codes 5 and 6 to the two buttons that showFailedState makes
     * visible.
     */
    public final void bindRetryButtons() {
        retryButton.setOnClickListener(new ViewClickListener(this, 5));
        cancelButton.setOnClickListener(new ActionClickListener(this, 6));
    }

    /**
     * When the intent marks a phone number as required and none came back, shows the retryable
     * failed state. Otherwise opens AccountVerificationActivity if asValidationRequired is set, or
     * ACRActivity if not, passing tenant, user and phone details and waiting for a result.
     */
    public final void launchVerificationFlow(GetPhoneResponse phoneResponse, boolean asValidationRequired, CheckAdVerificationStatus.AdValidationStatus adStatus) {
        boolean isPhoneNumberRequired = getIntent().getBooleanExtra("K_PHONE_NUMBER_REQUIRED", false);

        if (isPhoneNumberRequired && (phoneResponse == null || TextUtils.isEmpty(phoneResponse.phoneNumber))) {
            verificationFailed = false;
            showFailedState();
            bindRetryButtons();
        } else {
            String magicLinkData = null;
            if (getIntent().hasExtra("K_MAGIC_LINK_DATA")) {
                magicLinkData = getIntent().getStringExtra("K_MAGIC_LINK_DATA");
            }
            String deviceId = getIntent().getStringExtra("K_DEVICE_ID");
            Intent intent;
            if (asValidationRequired) {
                intent = new Intent(this, AccountVerificationActivity.class);
            } else {
                intent = new Intent(this, ACRActivity.class);
            }
            // The tenant is rebuilt from the tag, community and API of adStatus's ACR public key
            // response and passed as JSON; adStatus must be non-null here.
            intent.putExtra("K_BID_TENANT", (new Gson()).toJson(new BIDTenant(adStatus.getAcrPublicKeyResponse().getTag(), adStatus.getAcrPublicKeyResponse().getCommunity(), adStatus.getAcrPublicKeyResponse().getApi())));
            intent.putExtra("K_MAGIC_LINK_DATA", magicLinkData);
            intent.putExtra("code", adStatus.getAcrPublicKeyResponse().getCode());
            intent.putExtra("K_AD_USER_ID", adStatus.getUserID());
            intent.putExtra("K_AUTH_TYPE", adStatus.getAuthType());
            intent.putExtra("phoneNumber", phoneResponse.phoneNumber);
            // Forwarded from this activity's own intent, where the SIM selection step put the
            // chosen SIM's ICCID when it could read it.
            intent.putExtra("K_DEVICE_ID", deviceId);
            intent.putExtra("K_IS_FROM_LOGIN", fromLogin);
            intent.putExtra("K_IS_FROM_APP_AUTH", fromAppAuth);
            intent.putExtra("K_TENANT_NAME", getIntent().getStringExtra("K_TENANT_NAME"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Started for a result, which ActivityResultListener receives.
            activityLauncher.launch(intent);
            overridePendingTransition(0, 0);
        }
    }

    //region Register phone document
    public final void registerPhoneDocument(GetPhoneResponse getPhoneResponse) {
        // A missing or empty phone number shows the retryable failed state instead of registering.
        if (getPhoneResponse == null || TextUtils.isEmpty(getPhoneResponse.phoneNumber)) {
            verificationFailed = false;
            showFailedState();
            bindRetryButtons();
        } else {
            LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
            // Recomputed from the current DID, so a DID "abc" gives "abc.phone".
            documentId = BlockIDSDK.getInstance().getDID() + ".phone";
            linkedHashMap.put("id", documentId);
            linkedHashMap.put("type", "phone");
            linkedHashMap.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
            linkedHashMap.put("phone", getPhoneResponse.phoneNumber);

            // The map holds the id, type "phone", the misc_document category and the number; the
            // SDK's answer goes to a CallbackDispatcher with code 13.
            BlockIDSDK.getInstance().registerDocument(SimVerificationActivity.this, linkedHashMap, null, null, null, new CallbackDispatcher(this, 13));
        }
    }
    //endregion

    @Keep
    public static class SMSPayload {
        public String sessionId;
        public String url;

        private SMSPayload() {}
    }

    @Keep
    public static class GetPhoneResponse {
        /**
         * Filled by parsing the session response JSON and read by launchVerificationFlow and
         * registerPhoneDocument.
         */
        public String phoneNumber;

        private GetPhoneResponse() {}
    }
}
