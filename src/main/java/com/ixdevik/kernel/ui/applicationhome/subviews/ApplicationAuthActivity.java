/*
 * Shows a branded screen for enabling login and routes the user onward based on the deep-link
 * state held by DeepLinkActivity. onCreate styles every view from BrandingConfig and labels the
 * auth button for DEVICE or PIN primary auth. For DEVICE auth it may also start biometric
 * enrollment at once. onResume either runs the magic-link access check or, for an unhandled first
 * matching link, shows a loading state and asks CheckAdVerificationStatus to verify that link with
 * this activity as the callback. onValidated then sends the result to SIM selection, an error
 * dialog, or the account verification or ACR screen. Both the enrollment listener and an OK
 * keyguard result end in showSuccessDialog, which runs a follow-up task two seconds later.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ACRActivity;
import com.ixdevik.kernel.ui.acr.ActivityDismissListener;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.ui.verifyaccount.CheckAdVerificationStatus;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import app.adapters.CallbackDispatcher;
import app.push.BaseActivity;
import branding.BrandingConfig;
import app.callbacks.DocuVerifyCallback;
import app.callbacks.RunnableTask;
import clicks.ClickDispatcher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;
import resources.ResourceHelper;
import theme.ThemeApplier;

import java.util.Objects;

/**
 * Implementing ValidationCallback is what lets onResume pass this activity to verifyLink and
 * receive the outcome in onValidated.
 */
public class ApplicationAuthActivity extends BaseActivity implements CheckAdVerificationStatus.ValidationCallback {

    /**
     * Passed as both the enter and exit animation to overridePendingTransition, where 0 means no
     * transition animation.
     */
    public static final int initialValue = 0;
    public ConstraintLayout deviceAuthLayout;
    /**
     * onResume sends the first matching link for verification only while this is false.
     */
    public boolean linkHandled;
    public AppCompatTextView titleTextView;
    public ProgressBar progressBar;
    public AppCompatTextView waitTextView;
    public AppCompatTextView buildNumberTextView, versionTextView;
    public AppCompatButton deviceAuthButton;
    /**
     * Filled from intent extras in onCreate; when either is true, onBackPressed lets the back
     * press through.
     */
    public boolean isForAccountRestore, isForVidTransfer;
    public GradientDrawable buttonBorderDrawable;
    /**
     * Both launchers are created as field initializers, so they are registered before the activity
     * starts, as the Activity Result API requires. acrLauncher is the one used by redirectToAcr.
     */
    public final ActivityResultLauncher<Intent> deviceAuthLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher(this, 10));
    public final ActivityResultLauncher<Intent> acrLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DocuVerifyCallback(this, 13));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_controller);

        // Initialize the views
        ConstraintLayout constraintLayout = findViewById(R.id.constraint_application_auth_parent);
        // Color.parseColor throws IllegalArgumentException if a branding colour string is
        // malformed, and the same holds for every parseColor call below.
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));

        waitTextView = findViewById(R.id.txt_please_wait);
        ThemeApplier.apply(BrandingConfig.current.colors, waitTextView);
        waitTextView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        buttonBorderDrawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.button_border, getTheme()); // Cast to GradientDrawable
        // Fails fast with a NullPointerException if the drawable can't be loaded, instead of
        // failing later on setColor.
        Objects.requireNonNull(buttonBorderDrawable);
        buttonBorderDrawable.setColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        // The border is 1 pixel wide, in the branding secondary-3 colour around a secondary-4
        // fill.
        buttonBorderDrawable.setStroke(1, Color.parseColor(BrandingConfig.current.colors.getSecondary3()));

        deviceAuthLayout = findViewById(R.id.constraint_device_auth_layout);
        deviceAuthLayout.setBackground(buttonBorderDrawable);

        titleTextView = findViewById(R.id.txt_title_enable_login);
        ThemeApplier.apply(BrandingConfig.current.colors, titleTextView);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));



        deviceAuthButton = findViewById(R.id.btn_device_auth_login);
        deviceAuthButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary2()));
        deviceAuthButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        //set the auth button icon and label for the primary auth type DEVICE or PIN
        if(BrandingConfig.current.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name())) {
            deviceAuthButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_device_auth, getTheme()), null, null);
            deviceAuthButton.setText(R.string.label_touch_id_face_id);
        } else if(BrandingConfig.current.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name()))  {
            deviceAuthButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_device_pin, getTheme()), null, null);
            deviceAuthButton.setText(R.string.label_pin_camel_case);
        }
        deviceAuthButton.setOnClickListener(new ClickDispatcher(this, 1));

        // Enrollment starts straight away only for DEVICE primary auth, when the magic link is not
        // mandatory and x0_2.g() returns non-null. This is the reverse of the case where
        // checkMagicLinkAccess shows its unauthorized error.
        if (BrandingConfig.current.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name())) {
            if (!BrandingConfig.current.appConstants.isMagicLinkMandatory() && x0_2.g() != null) {
                startBiometricEnrollment();
            }
        }

        versionTextView = findViewById(R.id.txt_ver_number);
        versionTextView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
        // Builds a label such as the app_version string, a space, then the device code suffix.
        String versionString = getResources().getString(R.string.app_version) + " " + MainApplication.getDeviceCodeSuffix();
        versionTextView.setText(versionString);
        versionTextView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        buildNumberTextView = findViewById(R.id.txt_build_number);
        buildNumberTextView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
        // The build label is the app_build string and the device code prefix, wrapped in
        // parentheses.
        String buildString = "(" + getResources().getString(R.string.app_build) + " " + MainApplication.getDeviceCodePrefix() + ")";
        buildNumberTextView.setText(buildString);
        buildNumberTextView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        // Each flag is read only when its extra is present; otherwise the field keeps its default
        // of false.
        if (getIntent().hasExtra("is_for_account_restore")) {
            isForAccountRestore = getIntent().getBooleanExtra("is_for_account_restore", false);
        }
        if (getIntent().hasExtra("is_for_vid_transfer")) {
            isForVidTransfer = getIntent().getBooleanExtra("is_for_vid_transfer", false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        //If not auth with deep link
        if (DeepLinkActivity.getFirstMatchingLink() == null) {
            checkMagicLinkAccess();
        }


        // Loading state: the spinner and wait text become visible, while the title and auth box
        // become INVISIBLE and keep their layout space. init must run before instance is used, and
        // the result arrives in onValidated.
        if (DeepLinkActivity.getFirstMatchingLink() != null&& !linkHandled) {
            progressBar.setVisibility(View.VISIBLE);
            waitTextView.setText(getString(R.string.label_loading_please_wait));
            waitTextView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.INVISIBLE);
            deviceAuthLayout.setVisibility(View.INVISIBLE);
            CheckAdVerificationStatus.init(this);
            CheckAdVerificationStatus.instance.verifyLink(DeepLinkActivity.getFirstMatchingLink(), this);
        }

        // This check is independent of the two above. A second matching link or a parsed link
        // parameter shows a "complete app setup first" error even when a first link is also being
        // verified.
        if (DeepLinkActivity.getSecondMatchingLink() != null || DeepLinkActivity.getParsedLinkParam() != null) {
            ErrorDialog apperrorDialog = new ErrorDialog(this);
            apperrorDialog.showErrorWithButton(ResourceHelper.getDrawable(this, R.drawable.ic_invalid_magic_link), getString(R.string.label_error),
                    getString(R.string.label_complete_app_setup_first), getString(R.string.label_ok),
                    new FlowDismissListener(apperrorDialog, 0));
        }
    }

    public final void checkMagicLinkAccess() {
        //Check magic link access
        if (BrandingConfig.current.appConstants.isMagicLinkMandatory() && x0_2.g() == null) {
            // Shown when the magic link is mandatory but x0_2.g() returns null;
            // ActivityDismissListener handles its dismissal.
            ErrorDialog apperrorDialog = new ErrorDialog(this);
            apperrorDialog.showErrorWithButton(null, getString(R.string.label_error_unauthorized), getString(R.string.label_contact_your_administrator), getString(R.string.label_ok),
                    new ActivityDismissListener(this, apperrorDialog, 1));
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the keyguard request with RESULT_OK is handled: the SDK is updated after the
        // unlock, then the same device-auth success dialog as the biometric path is shown. All
        // other results are ignored.
        if (requestCode == BIDAuthProvider.K_KEYGUARD_RESPONSE && resultCode == RESULT_OK) {
            BIDAuthProvider.getInstance().updateSDKAfterPatterUnlock();
            showSuccessDialog("deviceAuth"); // Show success dialog
        }
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored unless the screen was opened for account restore or VID
        // transfer, so in normal use the user stays on this screen.
        if (isForAccountRestore || isForVidTransfer) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public final void onValidated(CheckAdVerificationStatus.AdValidationStatus adValidationStatus) {
        // Restores the normal title and auth box first, so they are visible behind whatever dialog
        // or screen follows.
        showAuthenticating();

        // The status flag is treated as whether AS PIN validation is required and is passed to
        // both redirects.
        boolean isAsPinValidationRequired = adValidationStatus.getStatus();

        // Order matters. A required phone number with an SMS service number wins even if an error
        // is set, and any error wins over the ACR route.
        if (adValidationStatus.getPhone() && adValidationStatus.getSmsServiceNumber() != null) {
            redirectToNativeSimBinding(adValidationStatus, isAsPinValidationRequired);
        } else if (adValidationStatus.getError() != null) {
            ErrorDialog errorDialog = new ErrorDialog(this);
            DismissActionListener dismissActionListener = new DismissActionListener(this, errorDialog, 0);
            String title, message;
            // Error mapping: 410 shows the invalid-link text, 429 the already-redeemed text, and
            // 1000 the server message with no title. A connection error shows a network dialog.
            // Any other code shows a generic title with the server message.
            if (adValidationStatus.getError().getCode() == 410) {
                title = getString(R.string.label_error);
                message = getString(R.string.label_invalid_link);
            } else if (adValidationStatus.getError().getCode() == 429) {
                title = getString(R.string.label_error);
                message = getString(R.string.code_already_redeemed);
            } else if (adValidationStatus.getError().getCode() == 1000) {
                // Error code 1000 shows only the message, without a title
                title = null;
                message = adValidationStatus.getError().getMessage();
            } else if (adValidationStatus.getError().getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                // The connection-error dialog uses showError with a network icon, and the return
                // skips the shared showErrorWithButton call below.
                errorDialog.showError(ResourceHelper.getDrawable(this, R.drawable.ic_network_error), getString(R.string.label_your_are_offline),
                        getString(R.string.label_please_check_your_internet_connection), dismissActionListener);
                return;
            } else {
                title = getString(R.string.label_error);
                message = adValidationStatus.getError().getMessage();
            }

            errorDialog.showErrorWithButton(null, title, message, getString(R.string.label_ok),
                    dismissActionListener);
        } else if ((DeepLinkActivity.getFirstMatchingLink() != null && adValidationStatus.getAcrPublicKeyResponse() != null)) {
            redirectToAcr(adValidationStatus, isAsPinValidationRequired);
        } else {
            ErrorDialog errorDialog2 = new ErrorDialog(this);
            errorDialog2.showError(null, getString(R.string.label_error), getString(R.string.label_something_went_wrong),
                    new DialogDismissHandler(this, errorDialog2, 0));
        }
    }

    private void redirectToAcr(CheckAdVerificationStatus.AdValidationStatus adValidationStatus, boolean isAsPinValidationRequired) {
        Intent intent = null;
        //If AS Pin Validation is required then navigate to the account verification page
        if (isAsPinValidationRequired) {
            intent = new Intent(ApplicationAuthActivity.this, AccountVerificationActivity.class);
            intent.putExtra("K_IS_FROM_APP_AUTH", true);
            intent.putExtra("K_BID_TENANT", new Gson().toJson(new BIDTenant(adValidationStatus.getAcrPublicKeyResponse().getTag(),
                    adValidationStatus.getAcrPublicKeyResponse().getCommunity(), adValidationStatus.getAcrPublicKeyResponse().getApi())));
        } else {
            //Navigate to ACR for processing the link, Send all required values like link, code, UserId etc
            intent = new Intent(ApplicationAuthActivity.this, ACRActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // These extras are shared by both targets; getAcrPublicKeyResponse is non-null here
        // because onValidated checked it before calling.
        intent.putExtra("K_MAGIC_LINK_DATA", DeepLinkActivity.getFirstMatchingLink());
        intent.putExtra("code", adValidationStatus.getAcrPublicKeyResponse().getCode());
        intent.putExtra("K_AD_USER_ID", adValidationStatus.getUserID());
        intent.putExtra("K_AUTH_TYPE", adValidationStatus.getAuthType());

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Launched through acrLauncher so its result goes to that launcher's callback.
        // NO_ANIMATION together with overridePendingTransition(0, 0) suppresses the transition.
        acrLauncher.launch(intent);
        overridePendingTransition(initialValue, initialValue);
    }

    private void redirectToNativeSimBinding(CheckAdVerificationStatus.AdValidationStatus adValidationStatus, boolean isAsPinValidationRequired) {
        Intent intent;
        intent = new Intent(this, SimSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("K_PHONE_NUMBER_REQUIRED", adValidationStatus.getPhone());
        intent.putExtra("K_SMS_SERVICE_NUMBER", adValidationStatus.getSmsServiceNumber());
        intent.putExtra("K_BID_TENANT", new Gson().toJson(new BIDTenant(adValidationStatus.getAcrPublicKeyResponse().getTag(),
                adValidationStatus.getAcrPublicKeyResponse().getCommunity(), adValidationStatus.getAcrPublicKeyResponse().getApi())));
        intent.putExtra("K_MAGIC_LINK_DATA", com.ixdevik.kernel.ui.acr.DeepLinkActivity.getFirstMatchingLink());
        intent.putExtra("code", adValidationStatus.getAcrPublicKeyResponse().getCode());
        intent.putExtra("K_AD_USER_ID", adValidationStatus.getUserID());
        intent.putExtra("K_IS_AS_VALIDATION_REQUIRED", isAsPinValidationRequired);
        // The whole validation status is also sent as JSON, alongside the individual fields above.
        intent.putExtra("K_AD_VALIDATION_STATUS", BIDUtil.objectToJSONString(adValidationStatus, true));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("K_IS_FROM_APP_AUTH", true);
        // Uses startActivity rather than a launcher, so no result comes back. finishAffinity then
        // closes this activity and those below it with the same affinity, so back can't return
        // here.
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Hides the spinner and wait text, presets the "authenticating" text for later display, and
     * shows the title and auth box, undoing the loading state set in onResume.
     */
    public final void showAuthenticating() {
        progressBar.setVisibility(View.INVISIBLE);
        waitTextView.setVisibility(View.INVISIBLE);
        waitTextView.setText(getString(R.string.label_authenticating_please_wait));
        titleTextView.setVisibility(View.VISIBLE);
        deviceAuthLayout.setVisibility(View.VISIBLE);

    }

    public final void startBiometricEnrollment() {
        String authenticationHeading = this.getResources().getString(R.string.label_biometric_auth);
        String authenticationMessage = this.getResources().getString(R.string.label_biometric_auth_enroll);

        // On success the device-auth success dialog is shown. On failure the error message is
        // toasted, and an unauthorized-access code also redirects to login.
        BIDAuthProvider.getInstance().enrollDeviceAuth(this, authenticationHeading, authenticationMessage, false, new IBiometricResponseListener() {
            @Override
            public void onBiometricAuthResult(boolean isVerified, ErrorManager.ErrorResponse errorResponse) {
                if (isVerified) {
                    showSuccessDialog("deviceAuth");
                } else {
                    ToastManager.getInstance().show(ApplicationAuthActivity.this, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                        redirectToLogin(ApplicationAuthActivity.this);
                    }
                }
            }

            @Override
            public void onNonBiometricAuth(boolean isFallback) {
                // Stores the fallback flag in the global MainApplication state, where other
                // screens can read it.
                MainApplication.isLoginRedirectSuppressed = isFallback;
            }
        });
    }

    public final void showSuccessDialog(String apptype) {
        String message = "";
        // "pin" and "deviceAuth" pick the success text; any other value leaves the message empty.
        switch (apptype) {
            case "pin":
                message = getResources().getString(R.string.label_pin_setup_successful);
                break;
            case "deviceAuth":
                message = getResources().getString(R.string.label_touch_id_face_id_enabled);
                break;
            default:
                break;
        }
        Dialog dialog = new SuccessDialog(this, message);
        dialog.show();

        // Run the follow-up for the success dialog after 2000ms
        new Handler().postDelayed(new RunnableTask(this, dialog, 7), 2000);
    }
}
