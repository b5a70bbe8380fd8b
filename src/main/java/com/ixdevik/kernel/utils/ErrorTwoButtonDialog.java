/*
 * Shows a branded, non-cancelable yes/no dialog with a title and a styled message. The constructor
 * applies BrandingConfig colors and fonts and attaches a click listener, given this dialog, to
 * each button once. The buttons stay local variables, so only those listeners react to taps.
 * showMessage stores the caller's click and dismiss listeners in public fields, reveals the
 * non-empty texts and shows the dialog.
 */
package com.ixdevik.kernel.utils;

import android.view.View;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;

import com.ixdevik.kernel.blockid.R;

import java.util.Objects;

import branding.BrandingConfig;

public final class ErrorTwoButtonDialog extends Dialog {
    public final AppCompatImageView iconView;
    public DialogInterface.OnClickListener onClickListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public final AppCompatTextView messageView;
    public final AppCompatTextView titleView;

    public ErrorTwoButtonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_error_2_buttons);
        // Back presses and outside taps cannot close the dialog.
        setCancelable(false);
        Window window = Objects.requireNonNull(getWindow());
        window.setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatButton yesButton = findViewById(R.id.btn_dialog_error_yes);
        AppCompatButton noButton = findViewById(R.id.btn_dialog_error_no);
        this.messageView = findViewById(R.id.txt_dialog_error_message);
        this.titleView = findViewById(R.id.txt_dialog_error_title);
        this.iconView = findViewById(R.id.img_dialog_error_icon);
        // Both divider lines are colored without being kept as fields, so nothing in this class
        // changes them later.
        findViewById(R.id.view_dialog_error_horizontal).setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getError5()));
        findViewById(R.id.view_dialog_error_vertical).setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getError5()));
        this.titleView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError2()));
        s0_2.g(BrandingConfig.instance.fonts, context.getAssets(), this.titleView);
        this.messageView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError3()));
        x0_2.h(BrandingConfig.instance.fonts, context.getAssets(), this.messageView);
        noButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError4()));
        // Typeface.createFromAsset throws a RuntimeException if the semibold font path from the
        // branding fonts is not found in the assets, which aborts construction.
        noButton.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        noButton.setOnClickListener(new com.ixdevik.blockid.sdk.documentScanner.ViewClickListener(this, 7));
        yesButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError4()));
        yesButton.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        // The button listeners are bound once here, so showMessage only needs to set the texts and
        // the stored listeners.
        yesButton.setOnClickListener(new app.dialogs.ScreenClickListener(this, 6));
    }

    public final void showMessage(String title, SpannableStringBuilder message, DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
        this.onClickListener = clickListener;
        this.onDismissListener = dismissListener;
        try {
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            }
            // TextUtils.isEmpty accepts the SpannableStringBuilder as a CharSequence, and setText
            // keeps its spans, so the caller's styling is shown as built.
            if (!TextUtils.isEmpty(message)) {
                this.messageView.setVisibility(View.VISIBLE);
                this.messageView.setText(message);
            }
        } catch (Exception e) {
            // Failures while filling are printed, and the dialog is still shown.
            e.printStackTrace();
        }
        show();
    }
}
