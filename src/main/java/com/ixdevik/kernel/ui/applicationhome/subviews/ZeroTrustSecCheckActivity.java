/*
 * Shows three device checks with branded styling: fingerprint enrolment, screen lock and root
 * status. onCreate only binds and styles the views. onResume, while the SDK is unlocked, asks
 * BlockIDSDK for fingerprint and screen-lock status, marks each icon checked or unchecked, and
 * makes an unchecked icon clickable. The activity is its own click listener: back closes it, and
 * an unchecked icon opens the matching system settings screen. An unauthorized-access error from
 * either SDK call shows its message, redirects to login and stops the update.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import branding.BrandingConfig;
import resources.ResourceHelper;

public class ZeroTrustSecCheckActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatTextView headerText;
    public AppCompatTextView touchIdText;
    public AppCompatTextView screenLockText;
    public AppCompatTextView rootText;
    public AppCompatImageView rootIcon;
    public AppCompatImageView screenLockIcon;
    public AppCompatImageView touchIdIcon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zero_trust_sec_check);

        ConstraintLayout parentActivity = findViewById(R.id.parent_zero_trust_sec_check);
        parentActivity.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        AppCompatImageView backButton = findViewById(R.id.img_back);
        // The activity handles its own back clicks, and onClick tells the views apart by id.
        backButton.setOnClickListener(this);
        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_zero_trust_security_check));
        s0_2.g(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        touchIdText = findViewById(R.id.txt_touchid);
        x0_2.h(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), touchIdText);
        touchIdText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        screenLockText = findViewById(R.id.txt_screen_lock);
        x0_2.h(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), screenLockText);
        screenLockText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        rootText = findViewById(R.id.txt_root);
        x0_2.h(BrandingConfig.instance.fonts, getApplicationContext().getAssets(), rootText);
        rootText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        // The icons are only bound here and get their images in onResume.
        rootIcon = findViewById(R.id.img_check_root);
        touchIdIcon = findViewById(R.id.img_check_touchid);
        screenLockIcon = findViewById(R.id.img_check_screen_lock);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // While the SDK is locked nothing is updated, and the icons keep their layout images.
        if(BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // Fingerprint status is checked first, so an unauthorized error here returns before
            // the screen lock is queried.
            BIDGenericResponse fingerPrintEnableResult = BlockIDSDK.getInstance().isDeviceFingerPrintEnable();
            if (fingerPrintEnableResult.getStatus()) {
                touchIdIcon.setImageDrawable(ResourceHelper.getDrawable(getApplicationContext(), R.drawable.ic_black_checked));
            } else {
                // On an unauthorized-access error, the SDK message is shown and login is
                // requested. Nothing further is updated afterwards.
                if (fingerPrintEnableResult.getErrorResponse() != null && fingerPrintEnableResult.getErrorResponse().getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                    ToastManager.getInstance().show(this, fingerPrintEnableResult.getErrorResponse().getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    BaseActivity.redirectToLogin(this);
                    return;
                }
                touchIdIcon.setImageDrawable(ResourceHelper.getDrawable(getApplicationContext(), R.drawable.ic_black_uncheck));
                // Only the unchecked state attaches a click listener, which opens enrolment
                // settings through onClick.
                touchIdIcon.setOnClickListener(this);
            }
            // Unlike the fingerprint query, the screen-lock query takes an application Context.
            BIDGenericResponse screenLockResult = BlockIDSDK.getInstance().isDeviceSecure(getApplicationContext());
            if (screenLockResult.getStatus()) {
                screenLockIcon.setImageDrawable(ResourceHelper.getDrawable(getApplicationContext(), R.drawable.ic_black_checked));
            } else {
                if (screenLockResult.getErrorResponse() != null && screenLockResult.getErrorResponse().getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                    ToastManager.getInstance().show(this, screenLockResult.getErrorResponse().getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    BaseActivity.redirectToLogin(this);
                    return;
                }
                screenLockIcon.setImageDrawable(ResourceHelper.getDrawable(getApplicationContext(), R.drawable.ic_black_uncheck));
                screenLockIcon.setOnClickListener(this);
            }
            // The root row gets the not-rooted label and checked icon without its own SDK query.
            // It is reached only after both earlier checks finish without an unauthorized error.
            rootText.setText(getResources().getString(R.string.label_device_is_not_rooted));
            rootIcon.setImageDrawable(ResourceHelper.getDrawable(getApplicationContext(), R.drawable.ic_black_checked));

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on three ids (back, fingerprint icon, screen-lock icon). Clicks from any
        // other view are ignored.
        int viewId = v.getId();
        if (viewId == R.id.img_back) {
            finish();
        } else if (viewId == R.id.img_check_touchid) {
            // Android P (API 28) and later open the fingerprint enrolment action, and older
            // versions fall back to the general settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Intent enableBiometricIntent = new Intent("android.settings.FINGERPRINT_ENROLL");
                startActivity(enableBiometricIntent);
            } else {
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
            }
        } else if (viewId == R.id.img_check_screen_lock) {
            // SET_NEW_PASSWORD is the DevicePolicyManager action that asks the user to set a
            // screen lock.
            Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
            startActivity(intent);
        }
    }
}
