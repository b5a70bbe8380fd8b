/*
 * Builds a branded dialog with a title, a message and an OK button, styled from the current
 * branding colours and fonts; the dialog attaches no click behaviour of its own.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixdevik.kernel.blockid.R;

import java.util.Objects;

import branding.BrandingConfig;

public final class SmsComposerDialog extends Dialog {
    /**
     * Public so callers can attach a click handler, for instance a DialogDismissClickListener that
     * notifies a dismiss listener and then closes the dialog.
     */
    public final AppCompatButton okButton;

    public SmsComposerDialog(Context context) {
        super(context);
        // Content must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.dialog_sms_composer);

        AppCompatTextView titleView = findViewById(R.id.txt_dialog_sms_composer_title);
        titleView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));
        titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getRegular()));

        AppCompatTextView msgView = findViewById(R.id.txt_dialog_sms_composer_message);
        msgView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));
        msgView.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getRegular()));

        okButton = findViewById(R.id.btn_dialog_sms_composer_ok);
        okButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        okButton.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getRegular()));

        // A transparent window background lets the layout's own shape show; requireNonNull throws
        // if the dialog has no window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
    }
}
