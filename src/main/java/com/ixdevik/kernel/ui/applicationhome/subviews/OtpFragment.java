/*
 * Shows the current one-time passcode with a countdown animation, styled from the branding config.
 * onCreateView inflates the layout, finds the views and applies colors and fonts. onResume
 * requests a code only while the SDK is unlocked. refreshTotp writes the code, sets where the
 * animation starts from the seconds left and attaches an OtpAnimatorListener. That listener calls
 * refreshTotp again when the animation ends, so the display renews every cycle. An
 * unauthorized-access error shows a toast and redirects to login.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.view.Gravity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.totp.TOTP;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import branding.BrandingConfig;
import theme.ThemeApplier;

public class OtpFragment extends androidx.fragment.app.Fragment {
    public static final int defaultIndex = 0;
    public View rootView;
    public AppCompatTextView passcodeText;
    public AppCompatTextView totpText;
    public LottieAnimationView timerAnimation;
    public AppCompatTextView otpLabel;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment returns it
        // and the framework adds it.
        this.rootView = inflater.inflate(R.layout.fragment_otp, container, false);
        ((ConstraintLayout) this.rootView.findViewById(R.id.constraint_otp_parent)).setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        this.timerAnimation = (LottieAnimationView) this.rootView.findViewById(R.id.timer_bg);
        this.passcodeText = (AppCompatTextView) this.rootView.findViewById(R.id.txt_passcode);
        x0_2.h(BrandingConfig.current.fonts, requireActivity().getAssets(), this.passcodeText);
        this.passcodeText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary2()));
        this.totpText = (AppCompatTextView) this.rootView.findViewById(R.id.txt_totp);
        x0_2.h(BrandingConfig.current.fonts, requireActivity().getAssets(), this.totpText);
        this.totpText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary1()));
        // Only the code text gets the branded bold font, loaded from assets.
        this.totpText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), BrandingConfig.current.fonts.getBold()));
        this.otpLabel = (AppCompatTextView) this.rootView.findViewById(R.id.txt_otp);
        ThemeApplier.applyTheme(BrandingConfig.current.colors, this.otpLabel);
        s0_2.g(BrandingConfig.current.fonts, requireActivity().getAssets(), this.otpLabel);
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While the SDK is locked no code is requested, so the text and animation keep whatever
        // state they had.
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            refreshTotp();
        }
    }

    public final void refreshTotp() {
        BIDGenericResponse genericResponse = BlockIDSDK.getInstance().getTOTP();
        if (genericResponse.getStatus()) {
            TOTP totp = (TOTP) genericResponse.getDataObject();
            // A successful response with null data leaves the screen as it is and adds no
            // listener, so no further refresh is scheduled from the animation.
            if (totp != null) {
                this.totpText.setText(totp.getOTP());
                long timeLeft = totp.getRemainingSecs();
                this.timerAnimation.setRenderMode(com.airbnb.lottie.RenderMode.AUTOMATIC);
                // start the timer animation at the point matching the seconds already elapsed in the 30 s window
                if (((int) timeLeft) < 30) {
                    // Example: 12 seconds left gives 10 * 18 / 300 = 0.6, so the animation starts
                    // 60% through. A value of 30 or more starts from 0. The int cast is used only
                    // for the comparison.
                    this.timerAnimation.setProgress((10 * (30 - timeLeft)) / 300.0f);
                } else {
                    this.timerAnimation.setProgress(0.0f);
                }
                // The listener is added before playAnimation, so it is in place for this cycle's
                // end.
                this.timerAnimation.addAnimatorListener(new OtpAnimatorListener(this));
                this.timerAnimation.playAnimation();
            }
        } else if (genericResponse.getErrorResponse() != null && genericResponse.getErrorResponse().getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
            ToastManager.getInstance().show(requireActivity(), genericResponse.getErrorResponse().getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            BaseActivity.redirectToLogin(getActivity());
        }
    }
}
