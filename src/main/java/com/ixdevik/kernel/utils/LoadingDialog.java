/*
 * Builds a non-cancelable loading dialog with a "please wait" text and an indeterminate progress
 * bar, both colored and given fonts from BrandingConfig. It adds no methods of its own, so showing
 * and dismissing use the Dialog methods.
 */
package com.ixdevik.kernel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixdevik.kernel.blockid.R;

import java.util.Objects;

import branding.BrandingConfig;

public final class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        // Back presses and outside taps cannot close the dialog, so it stays until dismiss() is
        // called.
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
        TextView pleaseWaitText = (AppCompatTextView) findViewById(R.id.txt_please_wait);
        pleaseWaitText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        pleaseWaitText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getRegular()));
        ((ProgressBar) findViewById(R.id.progress_bar_enroll)).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));
        Window window = Objects.requireNonNull(getWindow());
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
