/*
 * Non-cancelable branded dialog offering a setup button and a maybe-later link. The constructor
 * inflates the layout and colors and fonts each view from BrandingConfig.current. showWithAction()
 * sets the button label and stores the SetupIdentityActions listener before showing. Setup
 * dismisses and then calls onSetupIdentity(); maybe-later dismisses, calls onMaybeLater(), and
 * then notifies the SetupIdentityDismissListener, which the setup path does not notify.
 */
package com.ixdevik.kernel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.ixdevik.kernel.blockid.R;

import java.util.Objects;

import branding.BrandingConfig;

public final class SetupIdentityDialog extends Dialog {
    public static final int NO_FLAG = 0;
    public final AppCompatImageView placeholderImage;
    public final AppCompatTextView maybeLaterView;
    public final AppCompatButton setupButton;
    public final AppCompatButton okButton;
    public final AppCompatTextView messageView;
    /**
     * Read at click time, so it must be set through showWithAction() before a click if either
     * action is to be reported.
     */
    public SetupIdentityActions actionListener;
    public final SetupIdentityDismissListener dismissListener;

    public SetupIdentityDialog(Context context, SetupIdentityDismissListener dismissListener) {
        super(context);
        this.dismissListener = dismissListener;
        // Neither a back press nor an outside tap closes it; only the click handlers here or an
        // explicit dismiss() do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_setup_identity);
        CardView cardView = findViewById(R.id.card_view_biometric_flow);
        // Color.parseColor throws IllegalArgumentException for a branding value that is not a
        // valid color string, so bad branding makes construction fail.
        cardView.setCardBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));
        placeholderImage = findViewById(R.id.img_placeholder);
        AppCompatTextView titleView = findViewById(R.id.txt_enroll_identity_title);
        titleView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getNatural02()));
        // Each createFromAsset call loads a font file from assets at the path that branding
        // supplies.
        titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getBold()));
        messageView = findViewById(R.id.txt_enroll_identity_message);
        messageView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getNatural02()));
        messageView.setTypeface(Typeface.createFromAsset(
                context.getAssets(), BrandingConfig.current.fonts.getRegular()));
        setupButton = findViewById(R.id.btn_setup_identity);
        setupButton.setBackgroundTintList(
                ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));
        setupButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        setupButton.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getBold()));
        okButton = findViewById(R.id.btn_ok);
        okButton.setBackgroundTintList(
                ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));
        okButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        okButton.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getBold()));
        maybeLaterView = findViewById(R.id.txt_maybe_later);
        maybeLaterView.setTextColor(Color.parseColor(BrandingConfig.current.colors.getNatural02()));
        maybeLaterView.setTypeface(Typeface.createFromAsset(
                context.getAssets(), BrandingConfig.current.fonts.getRegular()));
        // Bound here rather than in showWithAction(), so the link works even when the dialog is
        // shown with plain show().
        maybeLaterView.setOnClickListener(view -> onClickMaybeLaterAction());
        // Set the dialog window background to transparent
        Window window = getWindow();
        // A transparent window background leaves only the card's own background visible.
        Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
    }

    public final void showWithAction(String positiveBtnText, SetupIdentityActions listener) {
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            if (setupButton != null) {
                setupButton.setText(positiveBtnText);
            }
        }
        this.actionListener = listener;

        // Replaces any earlier click listener, so each showWithAction call swaps in the new
        // behavior.
        setupButton.setOnClickListener(view1 -> {
            // The dialog is already dismissed when onSetupIdentity() runs.
            dismiss();
            if (actionListener != null) {
                actionListener.onSetupIdentity();
            }
        });
        show();
    }

    /**
     * Same empty check as showWithAction(); it relabels the button without showing the dialog.
     */
    public final void setButtonText(String btnText) {
        if (!TextUtils.isEmpty(btnText)) {
            if (setupButton != null) {
                setupButton.setText(btnText);
            }
        }
    }

    private void onClickMaybeLaterAction() {
        dismiss();
        if (actionListener != null) {
            actionListener.onMaybeLater();
        }
        // Runs after onMaybeLater(), so the two callbacks always fire in that order.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public interface SetupIdentityActions {
        void onSetupIdentity();

        void onMaybeLater();
    }

    public interface SetupIdentityDismissListener {
        void onDismiss();
    }
}
