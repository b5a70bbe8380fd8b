/*
 * Shows a branded, non-cancelable error dialog with an optional icon, title and message and up to
 * two buttons. The constructor finds the views, applies BrandingConfig colors and fonts, and gives
 * btn1 a default click listener; callers then use one of three show methods. showError and
 * showErrorWithButton always reveal btn1 and keep that default listener. showFullError also stores
 * a click listener and replaces the listeners of both buttons. Each show method stores the dismiss
 * listener in a public field before filling the views, and calls show() even if filling fails.
 */
package com.ixdevik.kernel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;

import java.util.Objects;

import branding.BrandingConfig;

public final class ErrorDialog extends Dialog {
    public final AppCompatButton btn1;
    public final AppCompatButton btn2;
    public final AppCompatImageView iconView;
    public DialogInterface.OnClickListener onClickListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public final AppCompatTextView messageView;
    public final AppCompatTextView subMessageView;
    public final AppCompatTextView titleView;
    public final View verticalDivider;

    public ErrorDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_error);
        // Back presses and outside taps cannot close the dialog, so closing depends on the button
        // listeners.
        setCancelable(false);
        Window window = Objects.requireNonNull(getWindow());
        window.setBackgroundDrawableResource(android.R.color.transparent);
        this.btn1 = findViewById(R.id.btn_dialog_error_btn1);
        this.btn2 = findViewById(R.id.btn_dialog_error_btn2);
        this.messageView = findViewById(R.id.txt_dialog_error_message);
        this.subMessageView = findViewById(R.id.txt_dialog_error_sub_message);
        this.titleView = findViewById(R.id.txt_dialog_error_title);
        this.iconView = findViewById(R.id.img_dialog_error_icon);
        View dividerView = findViewById(R.id.view_dialog_error);
        this.verticalDivider = findViewById(R.id.view_dialog_error_vertical);
        // The title uses Error1, while the message and sub-message use Error2. showFullError later
        // switches the message to Error3 for this instance.
        this.titleView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError1()));
        s0_2.g(BrandingConfig.instance.fonts, context.getAssets(), this.titleView);
        this.messageView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError2()));
        x0_2.h(BrandingConfig.instance.fonts, context.getAssets(), this.messageView);
        this.subMessageView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError2()));
        s0_2.g(BrandingConfig.instance.fonts, context.getAssets(), this.subMessageView);
        this.btn1.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError4()));
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, context.getAssets(), this.btn1);
        this.btn2.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError4()));
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, context.getAssets(), this.btn2);
        dividerView.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getError5()));
        this.verticalDivider.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getError5()));
        // This default listener stays on btn1 until showFullError replaces it.
        this.btn1.setOnClickListener(new auth.DeviceAuthClickListener(this, 6));
    }

    public final void showError(Drawable drawable, String title, String message, DialogInterface.OnDismissListener dismissListener) {
        this.onDismissListener = dismissListener;
        // Btn1 is shown in every case and keeps its current label, since this method never sets
        // button text.
        this.btn1.setVisibility(View.VISIBLE);
        try {
            // A null drawable, empty title or empty message leaves that view as the layout or an
            // earlier call left it; nothing is hidden.
            if (drawable != null) {
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageDrawable(drawable);
            }
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                this.messageView.setVisibility(View.VISIBLE);
                this.messageView.setText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }

    public final void showErrorWithButton(Drawable drawable, String title, String message, String buttonText, DialogInterface.OnDismissListener dismissListener) {
        // Works like showError, except that a non-empty buttonText replaces btn1's label; an empty
        // one keeps the current label.
        this.onDismissListener = dismissListener;
        this.btn1.setVisibility(View.VISIBLE);
        try {
            if (drawable != null) {
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageDrawable(drawable);
            }
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                this.messageView.setVisibility(View.VISIBLE);
                this.messageView.setText(message);
            }
            if (!TextUtils.isEmpty(buttonText)) {
                this.btn1.setText(buttonText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }

    public final void showFullError(Drawable drawable, String title, String message, String btn1Text, String btn2Text, DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
        // Both listeners are overwritten, so a value stored by an earlier call is lost even when
        // null is passed.
        this.onDismissListener = dismissListener;
        this.onClickListener = clickListener;
        try {
            if (drawable != null) {
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageDrawable(drawable);
            }
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                this.messageView.setVisibility(View.VISIBLE);
                // The color change persists on this instance, so a later showError call still
                // draws the message in Error3.
                this.messageView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError3()));
                this.messageView.setText(message);
            }
            // Unlike the other show methods, here btn1 appears only when it has non-empty text.
            // Btn2 and the vertical divider appear together.
            if (!TextUtils.isEmpty(btn1Text)) {
                this.btn1.setVisibility(View.VISIBLE);
                this.btn1.setText(btn1Text);
            }
            if (!TextUtils.isEmpty(btn2Text)) {
                this.btn2.setVisibility(View.VISIBLE);
                this.btn2.setText(btn2Text);
                this.verticalDivider.setVisibility(View.VISIBLE);
            }
            // Both listeners are set even for buttons left hidden. They replace the constructor's
            // btn1 listener for the rest of this instance's life.
            this.btn1.setOnClickListener(new app.ui.listeners.ActionClickListener(this, 5));
            this.btn2.setOnClickListener(new com.ixdevik.kernel.ui.applicationhome.subviews.ViewClickListener(this, 6));
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }
}
