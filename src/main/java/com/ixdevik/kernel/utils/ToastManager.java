/*
 * Shows a custom long-duration toast for an Activity, styled by ToastType with a background, a
 * text color and an icon taken from resources and BrandingConfig. The lazily created singleton
 * holds no other state, and each show() call inflates a new view.
 */
package com.ixdevik.kernel.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.ixdevik.kernel.blockid.R;

import branding.BrandingConfig;

public final class ToastManager {

    /**
     * Created on the first getInstance() call; since the class keeps no per-call state, one
     * instance serves every Activity.
     */
    public static ToastManager instance;

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
            return instance;
        } else {
            return instance;
        }
    }

    @Keep
    public enum ToastType {
        TOAST_TYPE_ERROR,
        TOAST_TYPE_WARNING,
        TOAST_TYPE_SUCCESS
    }

    /**
     * gravity is a Gravity constant, applied with zero x and y offsets. Needs a live Activity for
     * inflation, assets and theme.
     */
    public final void show(Activity mActivity, String message, ToastType toastType, int gravity){
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Looks for a view with the toast layout's parent id in the Activity to use as the
        // inflation root; when none exists the lookup yields null and the inflated view stands
        // alone.
        ViewGroup layoutRoot = mActivity.findViewById(R.id.layout_parent_custom_toast);
        View toastView = inflater.inflate(R.layout.view_custom_toast, layoutRoot);
        ConstraintLayout constraintLayout = toastView.findViewById(R.id.layout_parent_custom_toast);
        AppCompatTextView tvMessage = toastView.findViewById(R.id.tv_message);
        tvMessage.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), BrandingConfig.current.fonts.getRegular()));
        // Null or empty messages fall back to the generic something-went-wrong string.
        if (TextUtils.isEmpty(message)){
            message = mActivity.getResources().getString(R.string.label_something_went_wrong_message);
        }
        tvMessage.setText(message);
        AppCompatImageView ivAlert = toastView.findViewById(R.id.iv_alert);
        // Each type sets a matching trio of background drawable, branding text color and icon.
        // Example: TOAST_TYPE_WARNING uses bg_toast_warning, the DullOrange color and
        // ic_warning_yellow.
        switch (toastType)
        {
            case TOAST_TYPE_ERROR:
                constraintLayout.setBackground(
                        ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.bg_toast_error, mActivity.getTheme()));
                tvMessage.setTextColor(Color.parseColor(BrandingConfig.current.colors.getMisc2()));
                ivAlert.setBackground(
                        ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ic_alert_error, mActivity.getTheme()));
                break;
            case TOAST_TYPE_WARNING:
                constraintLayout.setBackground(
                        ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.bg_toast_warning, mActivity.getTheme()));
                tvMessage.setTextColor(Color.parseColor(BrandingConfig.current.colors.getDullOrange()));
                ivAlert.setBackground(
                        ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ic_warning_yellow, mActivity.getTheme()));
                break;
            case TOAST_TYPE_SUCCESS:
                constraintLayout.setBackground(
                        ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.bg_toast_success, mActivity.getTheme()));
                tvMessage.setTextColor(Color.parseColor(BrandingConfig.current.colors.getNastyGreen()));
                ivAlert.setBackground(
                        ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ic_checkbox_green, mActivity.getTheme()));
                break;
        }

        // The duration is fixed at LENGTH_LONG; callers control only gravity.
        Toast toast = new Toast(mActivity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.setView(toastView);
        toast.show();
    }

}
