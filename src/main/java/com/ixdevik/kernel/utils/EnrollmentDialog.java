/*
 * Builds a branded, non-cancelable dialog from the enrollment alert layout and fills it from an
 * EnrollmentDialogDetails model. The constructor finds the views and applies colors and fonts from
 * BrandingConfig.instance once. showEnrollmentDetails stores the caller's click and dismiss
 * listeners in public fields, reveals only the parts that have text, wires both buttons and shows
 * the dialog. The second button's listener reuses this same instance to show a follow-up message,
 * so its fields are read and rewritten from outside the class.
 */
package com.ixdevik.kernel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.branding.enrollmentconfig.EnrollmentConfigModel;

import java.util.Objects;

import branding.BrandingConfig;

public final class EnrollmentDialog extends Dialog {
    public final AppCompatButton btn1;
    public final AppCompatButton btn2;
    public DialogInterface.OnClickListener onClickListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public final AppCompatTextView messageView;
    public final AppCompatTextView titleView;
    public final View verticalDivider;

    public EnrollmentDialog(Context context) {
        super(context);
        setContentView(R.layout.enrollment_alert);
        // Back presses and outside taps cannot close the dialog, so closing is left to the button
        // listeners.
        setCancelable(false);
        // requireNonNull fails at once with a NullPointerException if the dialog has no window.
        // Making the window background transparent leaves only the layout to draw.
        Window window = Objects.requireNonNull(getWindow());
        window.setBackgroundDrawableResource(android.R.color.transparent);
        this.btn1 = findViewById(R.id.btn_enrollment_dialog_btn1);
        this.btn2 = findViewById(R.id.btn_enrollment_dialog_btn2);
        this.messageView = findViewById(R.id.txt_enrollment_dialog_message);
        this.titleView = findViewById(R.id.txt_enrollment_dialog_title);
        View dividerView = findViewById(R.id.view_enrollment_dialog);
        this.verticalDivider = findViewById(R.id.view_enrollment_dialog_vertical);
        // Color.parseColor throws IllegalArgumentException for a branding value it cannot parse,
        // which aborts construction.
        this.titleView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError2()));
        s0_2.g(BrandingConfig.instance.fonts, context.getAssets(), this.titleView);
        this.messageView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError3()));
        x0_2.h(BrandingConfig.instance.fonts, context.getAssets(), this.messageView);
        this.messageView.setLinkTextColor(Color.parseColor(BrandingConfig.instance.colors.getError4()));
        this.btn1.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError4()));
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, context.getAssets(), this.btn1);
        this.btn2.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError4()));
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, context.getAssets(), this.btn2);
        dividerView.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getError5()));
        this.verticalDivider.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getError5()));
    }

    public final void showEnrollmentDetails(EnrollmentConfigModel.EnrollmentDialogDetails enrollmentDialogDetails, DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
        // The listeners are stored before anything can fail, so they are in place even if filling
        // the views throws.
        this.onDismissListener = dismissListener;
        this.onClickListener = clickListener;
        try {
            // Empty or null parts are skipped rather than hidden, so such a view keeps whatever
            // visibility the layout or an earlier call gave it.
            if (!TextUtils.isEmpty(enrollmentDialogDetails.title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(enrollmentDialogDetails.title);
            }
            if (!TextUtils.isEmpty(enrollmentDialogDetails.message)) {
                this.messageView.setVisibility(View.VISIBLE);
                this.messageView.setClickable(true);
                // The message is parsed as HTML, and the link movement method makes its anchors
                // tappable.
                this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                this.messageView.setText(Html.fromHtml(enrollmentDialogDetails.message));
            }
            if (!TextUtils.isEmpty(enrollmentDialogDetails.btn1.btn_title)) {
                this.btn1.setVisibility(View.VISIBLE);
                this.btn1.setText(enrollmentDialogDetails.btn1.btn_title);
            }
            if (!TextUtils.isEmpty(enrollmentDialogDetails.btn2.btn_title)) {
                this.btn2.setVisibility(View.VISIBLE);
                this.btn2.setText(enrollmentDialogDetails.btn2.btn_title);
                this.verticalDivider.setVisibility(View.VISIBLE);
            }
            this.btn1.setOnClickListener(new app.dialogs.ClickActionListener(this, 5));
            // Btn2's listener captures the details, so a later tap can show the btn2 action texts
            // in this same dialog.
            this.btn2.setOnClickListener(new EnrollmentDialogBtn2Listener(this, enrollmentDialogDetails));
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }
}
