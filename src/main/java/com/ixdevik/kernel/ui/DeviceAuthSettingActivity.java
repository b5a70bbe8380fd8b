/*
 * Holds the user on a branded screen while the device has no screen lock or, when the branded
 * primary auth is device auth, has no enrolled fingerprint. onCreate brands the views and writes
 * the error pair for whichever check fails, and the button opens the matching system settings
 * page. Every onResume re-runs both SDK checks. Returning from settings therefore either refreshes
 * the message or, once both checks pass, forwards to the not-registered, login or application-auth
 * screen and finishes this one. Back closes the task and ends the process.
 */
package com.ixdevik.kernel.ui;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.media.a_2;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;

import branding.BrandingConfig;

public class DeviceAuthSettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Latest results of the SDK's fingerprint and secure-device checks. They are set in onCreate
     * and again in every onResume, and onClick reads them, so a click acts on the state from the
     * last resume.
     */
    public BIDGenericResponse fingerprintResponse;
    public BIDGenericResponse securedResponse;

    public AppCompatButton deviceSettingButton;
    public AppCompatTextView securityErrorView;
    public AppCompatTextView securityErrorView1;
    public AppCompatTextView securityErrorView2;

    @Override
    public void onClick(View v) {
        // A missing screen lock is handled before the fingerprint check, in the same order the
        // messages use.
        if (v.getId() == R.id.btn_device_setting) {
            if (!securedResponse.getStatus())
                startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
            else if (!fingerprintResponse.getStatus()) {
                try {
                    Intent intent;
                    // Picks the most specific enrolment screen the API level offers: biometric
                    // enrolment from R (API 30), fingerprint enrolment on P and Q (API 28–29),
                    // otherwise the general security settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                    else
                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    // Opens settings in a fresh task of its own; when the user comes back,
                    // onResume re-runs the checks.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any launch failure, such as no activity handling the chosen action on this
                    // device, falls back to the top-level settings screen.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_auth_setting);
        // Both system bars take the branded secondary-4 colour; parseColor throws on a malformed
        // branding value.
        getWindow().setNavigationBarColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        getWindow().setStatusBarColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getWindow().getDecorView().setSystemUiVisibility(8208);
        else
            getWindow().getDecorView().setSystemUiVisibility(8192);
        ConstraintLayout constraintLayoutRoot=((ConstraintLayout) findViewById(R.id.constraint_device_root_check));
        constraintLayoutRoot.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        /**********************************Security header ********************************/
        securityErrorView = findViewById(R.id.tv_security_error);
        s0_2.g(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), securityErrorView);
        securityErrorView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        /************************************Security message1****************************/
        securityErrorView1 = findViewById(R.id.tv_security_error1);
        x0_2.h(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), securityErrorView1);
        securityErrorView1.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        /************************************Security message2****************************/
        securityErrorView2 = findViewById(R.id.tv_security_error2);
        x0_2.h(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), securityErrorView2);
        securityErrorView2.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        /**********************************Button Setting button*******************************************/
        deviceSettingButton = findViewById(R.id.btn_device_setting);
        // The button gets the bold font through the SDK helper and its colours from the branded
        // colour set.
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), deviceSettingButton);
        a_2.j(BrandingConfig.instance.colors, deviceSettingButton);
        deviceSettingButton.setOnClickListener(this);


        // These first results only pick the initial message. If both checks pass, the layout's
        // default texts stay in place, and onResume, which runs right after onCreate, forwards the
        // user.
        fingerprintResponse = BlockIDSDK.getInstance().checkDeviceFingerPrintEnabled();
        securedResponse = BlockIDSDK.getInstance().checkIfDeviceIsSecured();
        // True only when the branded primary auth exactly equals the AUTH_DEVICE enum name; for
        // any other provider a missing fingerprint is not reported. A null primary auth would
        // throw here.
        boolean isDeviceAuth = BrandingConfig.instance.appConstants.getPrimaryAuth().equals
                (BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name());
        // Example: with no lock and no fingerprint, the screen-lock pair is shown; with a lock
        // set, device auth and no fingerprint, the device-auth pair is shown.
        if (!securedResponse.getStatus()) {
            securityErrorView1.setText(getString(R.string.label_screen_lock_error_1));
            securityErrorView2.setText(getString(R.string.label_screen_lock_error_2));
        } else if (isDeviceAuth && !fingerprintResponse.getStatus()) {
            securityErrorView1.setText(getString(R.string.label_device_auth_error_1));
            securityErrorView2.setText(getResources().getString(R.string.label_device_auth_error_2));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings page that onClick opened.
        fingerprintResponse = BlockIDSDK.getInstance().checkDeviceFingerPrintEnabled();
        securedResponse = BlockIDSDK.getInstance().checkIfDeviceIsSecured();
        boolean isDeviceAuth = BrandingConfig.instance.appConstants.getPrimaryAuth().equals
                (BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name());

        // Uses the same condition as onCreate, so if the user fixed only one problem, the text
        // switches to the message for the remaining one.
        if (!securedResponse.getStatus() || (isDeviceAuth && !fingerprintResponse.getStatus())) {
            if (!securedResponse.getStatus()) {
                securityErrorView1.setText(getString(R.string.label_screen_lock_error_1));
                securityErrorView2.setText(getString(R.string.label_screen_lock_error_2));
            } else if (isDeviceAuth && !fingerprintResponse.getStatus()) {
                securityErrorView1.setText(getString(R.string.label_device_auth_error_1));
                securityErrorView2.setText(getResources().getString(R.string.label_device_auth_error_2));
            }
        } else {
            // Both checks passed. An SDK that isn't ready leads to the not-registered screen, a
            // registered PIN leads to login, and anything else leads to application auth.
            Intent i;
            if (!BlockIDSDK.getInstance().isReady()) {
                i = new Intent(this, UserNotRegisterActivity.class);
            } else if (BlockIDSDK.getInstance().isPinRegistered()){
                i = new Intent(this, LoginActivity.class);
            } else {
                i = new Intent(this, ApplicationAuthActivity.class);
            }
            // No animation plus finish(), so this screen is swapped out quietly and back never
            // returns to it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity; System.exit then ends the process.
        finishAffinity();
        System.exit(0);

    }
}
