package com.ixdevik.kernel.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ActivityDismissListener;
import com.ixdevik.kernel.ui.acr.DialogDismissListener;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.push.BaseActivity;
import app.ui.listeners.ActionClickListener;
import branding.BrandingConfig;
import theme.ThemeApplier;

/**
 * The login gate. It picks the login factor from the branding (device biometrics, PIN or LiveID),
 * runs it (PinVerificationActivity / LiveIdVerificationActivity for PIN and LiveID), and once the
 * SDK is unlocked continues to the screen the caller asked for: back to the screen below when
 * opened over the app, the recovery mnemonic, the push request, or Home.
 */
public class LoginActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;
    public static int defaultFlag = 0;

    public enum LoginOption {
        LOGIN_DEVICE_AUTH,
        LOGIN_PIN,
        LOGIN_LIVEID
    }

    public LoginOption loginOption;
    public boolean deviceAuthAvailable;
    public boolean deviceAuthSelected;
    /**
     * Set while a factor is being verified, so a resume does not start a second one.
     */
    public boolean loginInProgress;
    /**
     * The factor is started by itself only on the first resume; after the user backs out of it
     * the login button starts it again.
     */
    public boolean loginStarted;
    public AppCompatTextView headerText;
    public AppCompatButton loginButton;

    public final ActivityResultLauncher<Intent> verificationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onVerificationResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ConstraintLayout parentLayout = findViewById(R.id.constraint_login_parent);
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.app_name));
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, headerText);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), headerText);

        loginOption = getLoginOption();
        // A secured screen lock stands in where there is no biometric (the login falls back to it).
        deviceAuthAvailable = BlockIDSDK.getInstance().checkDeviceFingerPrintEnabled().getStatus()
                || BlockIDSDK.getInstance().checkIfDeviceIsSecured().getStatus();

        loginButton = findViewById(R.id.btn_login);
        loginButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));
        loginButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        if (loginOption == LoginOption.LOGIN_DEVICE_AUTH) {
            loginButton.setText(R.string.label_touch_id_face_id);
            loginButton.setOnClickListener(new ActionClickListener(this, 1));
        } else {
            loginButton.setText(loginOption == LoginOption.LOGIN_PIN ? R.string.label_pin_camel_case : R.string.label_verify_liveid);
            loginButton.setOnClickListener(v -> performLogin(loginOption, true));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loginStarted && !loginInProgress) {
            loginStarted = true;
            resumeLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Login cannot be skipped: leaving it closes the app.
        finishAffinity();
    }

    /**
     * The branding's login factor, else its primary factor. A PIN or LiveID that is not enrolled
     * falls back to device authentication.
     */
    public final LoginOption getLoginOption() {
        String loginAuth = BrandingConfig.instance.appConstants.getLoginAuth();
        if (loginAuth == null || loginAuth.isEmpty()) {
            loginAuth = BrandingConfig.instance.appConstants.getPrimaryAuth();
        }
        if (BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name().equals(loginAuth) && BlockIDSDK.getInstance().isPinRegistered()) {
            return LoginOption.LOGIN_PIN;
        }
        if (BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_LIVE_ID.name().equals(loginAuth)
                && BIDAuthProvider.getInstance().isAuthAssetEnrolled(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_LIVE_ID)) {
            return LoginOption.LOGIN_LIVEID;
        }
        if (!BIDAuthProvider.getInstance().isAuthAssetEnrolled(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE)
                && BlockIDSDK.getInstance().isPinRegistered()) {
            return LoginOption.LOGIN_PIN;
        }
        return LoginOption.LOGIN_DEVICE_AUTH;
    }

    /**
     * Starts the login again after an error or a return to this screen: the magic-link gate when
     * the branding makes a link mandatory and no account is linked, otherwise the login factor.
     */
    public final void resumeLogin() {
        if (BrandingConfig.instance.appConstants.isMagicLinkMandatory() && x0_2.g() == null) {
            showMagicLinkLogin();
        } else {
            proceedToLogin();
        }
    }

    public final void proceedToLogin() {
        // The recovery phrase is shown only after the factor is checked, even when unlocked.
        if (BIDAuthProvider.getInstance().isSDKUnLocked() && !getIntent().getBooleanExtra("K_MNEMONIC_FLOW", false)) {
            onLoginSuccess();
            return;
        }
        performLogin(loginOption, false);
    }

    /**
     * No account is linked while the branding requires a magic link: the user is told to contact
     * the administrator, and dismissing closes the app.
     */
    public final void showMagicLinkLogin() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showErrorWithButton(null, getString(R.string.label_error_unauthorized), getString(R.string.label_contact_your_administrator),
                getString(R.string.label_ok), new DialogDismissListener(this, errorDialog, 2));
    }

    /**
     * @param option        the factor to verify
     * @param userInitiated true when started by a tap on the login button
     */
    public final void performLogin(LoginOption option, boolean userInitiated) {
        loginOption = option;
        loginInProgress = true;
        switch (option) {
            case LOGIN_PIN:
                verificationLauncher.launch(new Intent(this, PinVerificationActivity.class));
                overridePendingTransition(0, 0);
                break;
            case LOGIN_LIVEID:
                verificationLauncher.launch(new Intent(this, LiveIdVerificationActivity.class));
                overridePendingTransition(0, 0);
                break;
            default:
                BIDAuthProvider.getInstance().verifyDeviceAuth(this, getString(R.string.label_biometric_auth),
                        getString(R.string.label_biometric_auth_req), false, new IBiometricResponseListener() {
                            @Override
                            public void onBiometricAuthResult(boolean isVerified, ErrorManager.ErrorResponse errorResponse) {
                                deviceAuthSelected = false;
                                if (isVerified) {
                                    onLoginSuccess();
                                } else {
                                    showLoginError(errorResponse);
                                }
                            }

                            @Override
                            public void onNonBiometricAuth(boolean isFallback) {
                                MainApplication.isLoginRedirectSuppressed = isFallback;
                            }
                        });
                break;
        }
    }

    public final void onVerificationResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            onLoginSuccess();
        } else {
            // Backed out of (or left) the PIN / LiveID screen: stay here; the button starts it again.
            // Asked for the recovery phrase (from the menu): back to where the user was.
            loginInProgress = false;
            if (getIntent().getBooleanExtra("K_MNEMONIC_FLOW", false)) {
                finish();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without biometric hardware device auth falls back to the screen lock, whose answer comes
        // here rather than to the listener: confirmed unlocks, cancelled fails as a factor would.
        if (requestCode == BIDAuthProvider.K_KEYGUARD_RESPONSE && resultCode == RESULT_OK) {
            BIDAuthProvider.getInstance().updateSDKAfterPatterUnlock();
            onLoginSuccess();
        } else if (requestCode == BIDAuthProvider.K_KEYGUARD_RESPONSE) {
            showLoginError(null);
        }
    }

    public final void showLoginError(ErrorManager.ErrorResponse errorResponse) {
        ErrorDialog errorDialog = new ErrorDialog(this);
        String message = errorResponse != null ? errorResponse.getMessage() : getString(R.string.label_something_went_wrong);
        errorDialog.showErrorWithButton(null, getString(R.string.label_error), message, getString(R.string.label_ok),
                new ActivityDismissListener(this, errorDialog, 4));
    }

    /**
     * After a failed verification the user retries with the login button; asked for the recovery
     * phrase, the screen closes instead.
     */
    public final void onErrorDismissed() {
        loginInProgress = false;
        if (getIntent().getBooleanExtra("K_MNEMONIC_FLOW", false)) {
            finish();
        }
    }

    public final void onLoginSuccess() {
        loginInProgress = false;
        Intent intent;
        if (getIntent().getBooleanExtra("K_MNEMONIC_FLOW", false)) {
            intent = new Intent(this, AccBackupActivity.class);
            intent.putExtra("K_FLOW", AccBackupActivity.WORKFLOW_TYPE.MORE_TAB);
        } else if (getIntent().hasExtra("notification_data")) {
            intent = new Intent(this, AuthenticatorActivity.class);
            intent.putExtras(getIntent());
        } else if (!isTaskRoot()) {
            // Opened over the running app: unlocking returns to the screen below.
            finish();
            overridePendingTransition(0, 0);
            return;
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtras(getIntent());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
