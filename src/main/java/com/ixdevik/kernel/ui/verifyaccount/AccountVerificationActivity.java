/*
 * Lets a user confirm a linked account by entering a password next to a prefilled, read-only user
 * id, then sends the credentials to BlockIDSDK.verifyUserAccount along with origin data from the
 * magic link and the device location. onCreate styles the views, reads the intent extras and asks
 * for location permission if it is missing. onStart or the permission result then leads to
 * fetchLocation, which stores the coordinates and calls applyAuthType. applyAuthType either shows
 * the form or, for the "none" auth type, verifies right away with the form hidden. verifyAccount
 * and enableControls toggle the shared isVerifying flag and the progress overlay, and
 * exitVerification decides where cancelling leads.
 */
package com.ixdevik.kernel.ui.verifyaccount;

import theme.ThemeApplier;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.a_2;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.acr.model.ACRPublicKeyResponse;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.utils.Accounts;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.LocationService;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import branding.BrandingConfig;
import dialogs.DialogAction;
import eventlog.EventLogger;
import listeners.SsnEditorActionListener;
import tasks.DelayedTask;
import app.util.CodecUtils;
import verification.VerifyAccountCallback;

import java.util.List;
import java.util.Objects;

public class AccountVerificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Requested in onCreate with request code 1041 when it is not already held;
     * onRequestPermissionsResult continues the flow.
     */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    public ConstraintLayout childLayout, progressLayout;
    public AppCompatTextView pleaseWaitText;
    public TextInputEditText userIdInput, passwordInput;
    public AppCompatButton addAccountButton, cancelButton;
    public AppCompatImageView backImage;
    public ProgressBar progressBar;
    /**
     * True from verifyAccount until enableControls runs; while set, the back press is ignored and
     * background taps do not hide the keyboard.
     */
    public boolean isVerifying;
    /**
     * Stays false unless the K_IS_FROM_APP_AUTH extra is present; it steers exitVerification
     * toward ApplicationAuthActivity.
     */
    public boolean isFromAppAuth;
    public String code;
    /**
     * Sent as the user id in verifyAccount, so the request uses this value rather than the text in
     * userIdInput.
     */
    public String adUserId;
    /**
     * A URL whose "code" query parameter verifyAccount decodes; if it is null, verification
     * aborts.
     */
    public String magicLinkData;
    /**
     * Set only by applyAuthType and null before that, so a cancel logged earlier contains
     * "authType null".
     */
    public String authType;
    /**
     * Cleared after a successful read, so fetchLocation does nothing afterwards and a later
     * onStart cannot run applyAuthType again.
     */
    public LocationService locationTracker;
    /**
     * Stays 0 if no location was read, and is then sent to the SDK as "0.0".
     */
    public double latitude = 0;
    public double longitude = 0;

    /**
     * Replaces the default back handling: nothing happens during verification; otherwise a cancel
     * event is logged and exitVerification decides the destination.
     */
    @Override
    public final void onBackPressed() {
        if (!isVerifying) {
            EventLogger.getInstance(AccountVerificationActivity.this).logEvent("User Onboarding", "authType " + authType + " Cancel Request");
            exitVerification();
        }
    }

    /**
     * The child and progress layouts also use this listener but match no branch, so their taps do
     * nothing; only the root layout's tap hides the keyboard.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back || id == R.id.btn_cancel) {
            EventLogger.getInstance(AccountVerificationActivity.this).logEvent("User Onboarding", "authType " + authType + " Cancel Request");
            exitVerification();
        } else if (id == R.id.btn_add_account) {
            submitCredentials();
        } else if (id == R.id.layout_account_verification) {
            if (!isVerifying) {
                hideKeyboard();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verification);
        ConstraintLayout mainLayout = findViewById(R.id.layout_account_verification);
        mainLayout.setOnClickListener(this);
        mainLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        childLayout = findViewById(R.id.layout_child_account_verification);
        childLayout.setOnClickListener(this);
        childLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        progressLayout = findViewById(R.id.layout_progress_account_verification);
        progressLayout.setOnClickListener(this);
        progressLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        progressBar = findViewById(R.id.progress_bar_account_verification);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        pleaseWaitText = findViewById(R.id.txt_please_wait_account_verification);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(this);

        AppCompatTextView header = findViewById(R.id.txt_header);
        header.setText(getString(R.string.label_account_verification));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), header);
        header.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        AppCompatTextView plsEnterUserIdAndPwdText = findViewById(R.id.txt_pls_enter_userid_pwd);
        plsEnterUserIdAndPwdText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), plsEnterUserIdAndPwdText);

        // Both the focused and hovered states get the warm grey stroke on the two input boxes.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_hovered}
        };

        int[] colors = new int[]{
                Color.parseColor(BrandingConfig.instance.colors.getWarmGrey()),
                Color.parseColor(BrandingConfig.instance.colors.getWarmGrey())
        };

        ColorStateList strokeColors = new ColorStateList(states, colors);

        // The hint colour is given only for the focused state.
        int[][] hitStates = new int[][]{
                new int[]{android.R.attr.state_focused},
        };

        int[] hitColor = new int[]{
                Color.parseColor(BrandingConfig.instance.colors.getDarkGrey())
        };

        ColorStateList hitColors = new ColorStateList(hitStates, hitColor);

        TextInputLayout usrIdTxtIpLayout = findViewById(R.id.til_userid);
        usrIdTxtIpLayout.setBoxStrokeColorStateList(strokeColors);
        usrIdTxtIpLayout.setHintTextColor(hitColors);

        TextInputLayout pwdTxtIpLayout = findViewById(R.id.til_password);
        pwdTxtIpLayout.setBoxStrokeColorStateList(strokeColors);
        pwdTxtIpLayout.setHintTextColor(hitColors);

        userIdInput = findViewById(R.id.edt_user_id);
        userIdInput.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getWarmGrey()));
        userIdInput.setHintTextColor(Color.parseColor(BrandingConfig.instance.colors.getWarmGrey()));
        userIdInput.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        // The user id field is read-only
        Handler handler = new Handler(Looper.getMainLooper());
        // The posted call runs on the main looper after onCreate returns and repeats
        // setFocusable(false), in addition to the two immediate calls below.
        handler.postDelayed(() -> userIdInput.setFocusable(false), 0);
        userIdInput.setFocusable(false);
        userIdInput.setFocusableInTouchMode(false);

        passwordInput = findViewById(R.id.edt_password);
        passwordInput.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        passwordInput.setHintTextColor(Color.parseColor(BrandingConfig.instance.colors.getWarmGrey()));
        passwordInput.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new SsnEditorActionListener(this, 1));

        addAccountButton = findViewById(R.id.btn_add_account);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), addAccountButton);
        a_2.j(BrandingConfig.instance.colors, addAccountButton);
        addAccountButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        cancelButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
        cancelButton.setOnClickListener(this);

        // When an extra is absent, isFromAppAuth keeps false and magicLinkData keeps null.
        if (getIntent().hasExtra("K_IS_FROM_APP_AUTH")) {
            isFromAppAuth = getIntent().getBooleanExtra("K_IS_FROM_APP_AUTH", false);
        }
        if (getIntent().hasExtra("K_MAGIC_LINK_DATA")) {
            magicLinkData = getIntent().getStringExtra("K_MAGIC_LINK_DATA");
        }
        code = getIntent().getStringExtra("code");
        adUserId = getIntent().getStringExtra("K_AD_USER_ID");
        // If K_AD_USER_ID is missing the field is empty, and submitCredentials will then refuse to
        // submit.
        userIdInput.setText(adUserId);

        locationTracker = new LocationService(AccountVerificationActivity.this);

        // When the permission is already held, no request is made and onStart starts the location
        // step instead.
        if (!PermissionUtils.hasPermissions(REQUIRED_PERMISSIONS, AccountVerificationActivity.this)) {
            requestPermissions(REQUIRED_PERMISSIONS, 1041);
        }

    }

    /**
     * Cases are checked in order: a mandatory magic link with x0_2.g() returning null shows an
     * error dialog; otherwise app-auth callers go to authentication; enrolled users just finish;
     * anyone else gets the default back behaviour with RESULT_CANCELED. In the middle condition,
     * && binds tighter than ||.
     */
    public final void exitVerification() {
        if (BrandingConfig.instance.appConstants.isMagicLinkMandatory() && x0_2.g() == null) {
            ErrorDialog errorDialog = new ErrorDialog(AccountVerificationActivity.this);
            errorDialog.showErrorWithButton(null, getString(R.string.label_error_unauthorized), getString(R.string.label_contact_your_administrator), getString(R.string.label_ok), new DialogAction(this, errorDialog, 4));
        } else {
            if (isFromAppAuth && !BrandingConfig.instance.appConstants.isMagicLinkMandatory()) {
                DeepLinkActivity.deepLinkUrl = null;
                navigateToAuthentication();
            } else if (MainApplication.isAuthEnrolled() && !BrandingConfig.instance.appConstants.isMagicLinkMandatory()
                    || MainApplication.isAuthEnrolled() && BrandingConfig.instance.appConstants.isMagicLinkMandatory() && x0_2.g() != null) {
                // Clearing the shared deep link stops it from being processed again after this
                // screen closes.
                DeepLinkActivity.deepLinkUrl = null;
                finish();
            } else {
                super.onBackPressed();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * checkProviders must run before locationAvailable is read. If no location is available, the
     * GPS dialog is shown and applyAuthType is not reached on this path.
     */
    public final void fetchLocation() {
        if (locationTracker != null) {
            locationTracker.checkProviders();
            if (locationTracker.locationAvailable) {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
                locationTracker = null;
                applyAuthType();
            } else {
                locationTracker.showGpsDialog();
            }
        }
    }

    /**
     * The parameter is passed to the dialog, while the logged text uses the authType field. The
     * last entry of the list from x0_2.g() supplies the origin and user id written to the event
     * log as JSON. DelayedTask runs 2000 ms after the dialog appears, and new Handler() binds to
     * the calling thread's looper.
     */
    public final void showSuccess(String authType) {
        BIDLinkedAccount linkedAccount = null;
        List<BIDLinkedAccount> linkedAccountsList = (List<BIDLinkedAccount>) x0_2.g();
        if (linkedAccountsList != null && linkedAccountsList.size() != 0) {
            linkedAccount = linkedAccountsList.get(linkedAccountsList.size() - 1);
        }
        if (linkedAccount != null) {
            EventLogger.getInstance(AccountVerificationActivity.this).logEvent("User Onboarding", "authType " + this.authType + " Success " + new Gson().toJson(new Accounts(linkedAccount.getOrigin(), linkedAccount.getUserId())));
        }
        SuccessDialog successDialog = new SuccessDialog(AccountVerificationActivity.this, authType);
        successDialog.show();
        new Handler().postDelayed(new DelayedTask(this, successDialog, 11), 2000);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked. If every permission is granted the location is read;
        // otherwise the flow goes on without coordinates and latitude and longitude stay 0.
        if (PermissionUtils.allGranted(grantResults)) {
            fetchLocation();
        } else {
            applyAuthType();
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Needs both fine and coarse location, while onCreate requests only fine; this runs on
        // every start until locationTracker has been cleared.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchLocation();
        }
    }

    /**
     * The UI is locked before the link is parsed, so the button cannot start a second request. Any
     * early return goes through abortVerification, which unlocks it.
     */
    public final void verifyAccount() {
        isVerifying = true;
        progressLayout.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        userIdInput.setEnabled(false);
        passwordInput.setEnabled(false);
        addAccountButton.setClickable(false);
        cancelButton.setClickable(false);
        backImage.setClickable(false);

        // The magic link's "code" parameter carries Base64-encoded JSON
        Uri uri = magicLinkData == null ? null : Uri.parse(magicLinkData);
        // For example, a link ending in "?code=<Base64 text>" yields that text, which is decoded
        // with the platform default charset and parsed as JSON into ACRPublicKeyResponse to supply
        // api, tag and community.
        String dcode = uri == null ? null : uri.getQueryParameter("code");
        if (dcode == null) {
            abortVerification();
            return;
        }
        byte[] data = Base64.decode(dcode, Base64.DEFAULT);
        String decodeStr = new String(data);
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        String deviceId = getIntent().getStringExtra("K_DEVICE_ID");

        ACRPublicKeyResponse acrPublicKeyResponse = BIDUtil.JSONStringToObject(decodeStr, ACRPublicKeyResponse.class);
        if (acrPublicKeyResponse == null) {
            abortVerification();
            return;
        }

        // Location is sent as text, e.g. latitude 12.5 becomes "12.5". The password comes straight
        // from the field, and for the "none" auth type it is the empty string.
        // VerifyAccountCallback receives the phone number and parsed response to handle the
        // result.
        BlockIDSDK.getInstance().verifyUserAccount(
                code,
                adUserId,
                Objects.requireNonNull(passwordInput.getText()).toString(),
                phoneNumber,
                acrPublicKeyResponse.getApi(),
                acrPublicKeyResponse.getTag(),
                acrPublicKeyResponse.getCommunity(),
                "1.20.20.67E68772",
                String.valueOf(latitude),
                String.valueOf(longitude),
                deviceId,
                CodecUtils.getPushId(),
                CodecUtils.getPushProvider(),
                new VerifyAccountCallback(this, phoneNumber, acrPublicKeyResponse)
        );
    }

    /**
     * Used when the link lacks a code or its JSON fails to parse; it unlocks the form and shows an
     * unauthorized warning.
     */
    private void abortVerification() {
        enableControls();
        ToastManager.getInstance().show(AccountVerificationActivity.this, getString(R.string.label_error_unauthorized), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
    }

    /**
     * The intent flag and overridePendingTransition(0, 0) suppress the transition animations.
     * finishAffinity closes this activity and those below it that share its affinity, so back does
     * not return here.
     */
    public final void navigateToAuthentication() {
        Intent intent = new Intent(AccountVerificationActivity.this, ApplicationAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();
    }

    /**
     * Any exception is swallowed, for example when getCurrentFocus() returns null.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = null;
            imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText() && imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exact inverse of the lock at the start of verifyAccount.
     */
    public final void enableControls() {
        isVerifying = false;
        progressLayout.setVisibility(View.GONE);
        pleaseWaitText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        userIdInput.setEnabled(true);
        passwordInput.setEnabled(true);
        addAccountButton.setClickable(true);
        cancelButton.setClickable(true);
        backImage.setClickable(true);
    }

    /**
     * The match ignores case, so "NONE" or "None" also hides the form and verifies without user
     * input, which skips the empty-field check in submitCredentials. A missing extra leaves
     * authType null and shows the form.
     */
    public final void applyAuthType() {
        authType = getIntent().hasExtra("K_AUTH_TYPE") ? getIntent().getStringExtra("K_AUTH_TYPE") : null;
        if (!TextUtils.isEmpty(authType) && authType.equalsIgnoreCase(CheckAdVerificationStatus.K_AUTH_TYPES.K_NONE.vaultKeyId)) {
            childLayout.setVisibility(View.GONE);
            verifyAccount();
        } else {
            childLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both fields must be non-empty; otherwise only a warning toast appears and no request is
     * sent.
     */
    public final void submitCredentials() {
        hideKeyboard();

        if (Objects.requireNonNull(userIdInput.getText()).toString().equals("") ||
                Objects.requireNonNull(passwordInput.getText()).toString().equals("")) {
            ToastManager.getInstance().show(AccountVerificationActivity.this, getResources().getString(R.string.label_enter_userid_and_password), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
        } else {
            verifyAccount();
        }
    }

}
