/*
 * Shows the given message in a non-cancellable dialog built from the dialog_success layout, with
 * its title and message colored and set in fonts from the shared BrandingConfig. All four
 * constructors repeat the same base setup and differ in one extra element. That element is a
 * visible sub-message, an RFID status line shown on request, or an optional icon with a hidden
 * title and a larger bold message. Each field is assigned only by the constructor that uses its
 * view, so the other constructors leave it null. Every constructor ends by making the window
 * background transparent.
 */
package com.ixdevik.kernel.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;

import com.ixdevik.kernel.blockid.R;

import java.util.Objects;

import branding.BrandingConfig;
import theme.ThemeApplier;

public final class SuccessDialog extends Dialog
{
    public AppCompatImageView iconView;
    public AppCompatTextView subMessageView;
    public AppCompatTextView statusView;

    @SuppressLint("CutPasteId")
    public SuccessDialog(@NonNull Context context, @NonNull String message)
    {
        super( context );
        // Back presses and outside touches do not dismiss it, so the caller must call dismiss().
        setCancelable( false );
        // The findViewById calls below search this inflated layout, so the layout has to be set
        // before them.
        setContentView( R.layout.dialog_success );

        final AppCompatTextView title = findViewById( R.id.txt_dialog_title );
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // branding color must be a valid color string such as #RRGGBB.
        title.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getMisc1() ) );
        title.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        final AppCompatTextView txtDialogMessage = findViewById( R.id.txt_dialog_message );
        txtDialogMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtDialogMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        // Uses the same id as txtDialogMessage, so both names refer to one view; the size, color,
        // font and text set below are what that view ends up with.
        final AppCompatTextView txtMessage = findViewById( R.id.txt_dialog_message );
        txtMessage.setTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension( com.ixdevik.blockid.sdk.R.dimen.dimen_16sp ) );
        txtMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );
        txtMessage.setText( message );

        Window window = getWindow();
        // Throws a NullPointerException if the dialog has no window. Otherwise the default window
        // background is replaced with transparent, so only the inflated layout is drawn.
        Objects.requireNonNull( window );
        window.setBackgroundDrawableResource( android.R.color.transparent );
    }

    /**
     * Runs the base setup, then adds a sub-message line, made visible and filled with subMessage;
     * subMessageView keeps a reference to it.
     */
    @SuppressLint("CutPasteId")
    public SuccessDialog(@NonNull Context context, @NonNull String message, @NonNull String subMessage)
    {
        super( context );
        setCancelable( false );
        setContentView( R.layout.dialog_success );

        final AppCompatTextView title = findViewById( R.id.txt_dialog_title );
        title.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getMisc1() ) );
        title.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        final AppCompatTextView txtDialogMessage = findViewById( R.id.txt_dialog_message );
        txtDialogMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtDialogMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        final AppCompatTextView txtMessage = findViewById( R.id.txt_dialog_message );
        txtMessage.setTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension( com.ixdevik.blockid.sdk.R.dimen.dimen_16sp ) );
        txtMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );
        txtMessage.setText( message );

        subMessageView = findViewById( R.id.txt_dialog_sub_message );
        subMessageView.setVisibility( View.VISIBLE );
        ThemeApplier.applyTextColor( BrandingConfig.instance.colors, subMessageView );
        s0_2.g( BrandingConfig.instance.fonts, context.getAssets(), subMessageView );
        subMessageView.setText( subMessage );

        Window window = getWindow();
        Objects.requireNonNull( window );
        window.setBackgroundDrawableResource( android.R.color.transparent );
    }

    /**
     * Adds an RFID status line colored with the branding dull-orange value. The line is always
     * styled but made visible only when isRFIDEnabled is true; otherwise it keeps whatever
     * visibility the layout gives it.
     */
    @SuppressLint("CutPasteId")
    public SuccessDialog(@NonNull Context context, @NonNull String message, boolean isRFIDEnabled)
    {
        super( context );
        setCancelable( false );
        setContentView( R.layout.dialog_success );

        final AppCompatTextView title = findViewById( R.id.txt_dialog_title );
        title.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getMisc1() ) );
        title.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        final AppCompatTextView txtDialogMessage = findViewById( R.id.txt_dialog_message );
        txtDialogMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtDialogMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        final AppCompatTextView txtMessage = findViewById( R.id.txt_dialog_message );
        txtMessage.setTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension( com.ixdevik.blockid.sdk.R.dimen.dimen_16sp ) );
        txtMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );
        txtMessage.setText( message );

        statusView = findViewById( R.id.txt_rfid_not_scanned );
        statusView.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getDullOrange() ) );
        x0_2.h( BrandingConfig.instance.fonts, context.getAssets(), statusView );

        if (isRFIDEnabled)
            statusView.setVisibility( View.VISIBLE );

        Window window = getWindow();
        Objects.requireNonNull( window );
        window.setBackgroundDrawableResource( android.R.color.transparent );
    }

    /**
     * Adds an optional icon: the icon view is shown only for a non-null drawable. The title is
     * hidden but still styled, and the message is larger (18sp) and bold.
     */
    @SuppressLint("CutPasteId")
    public SuccessDialog(@NonNull Context context, @Nullable Drawable icon, @NonNull String message, String subMessage)
    {
        super( context );
        setCancelable( false );
        setContentView( R.layout.dialog_success );

        iconView = findViewById( R.id.img_dialog_icon );
        // Without an icon, the view keeps the layout's own visibility and image.
        if (icon != null)
        {
            iconView.setVisibility( View.VISIBLE );
            iconView.setImageDrawable( icon );
        }

        final AppCompatTextView title = findViewById( R.id.txt_dialog_title );
        // Hidden, yet still styled below, so showing it later needs only a visibility change.
        title.setVisibility( View.GONE );
        title.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getMisc1() ) );
        title.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        final AppCompatTextView txtDialogMessage = findViewById( R.id.txt_dialog_message );
        txtDialogMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtDialogMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getRegular() ) );

        // Hits the same view as txtDialogMessage, so the bold font set here replaces the regular
        // one set just above.
        final AppCompatTextView txtMessage = findViewById( R.id.txt_dialog_message );
        txtMessage.setTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension( com.ixdevik.blockid.sdk.R.dimen.dimen_18sp ) );
        txtMessage.setTextColor( Color.parseColor( BrandingConfig.instance.colors.getPrimary3() ) );
        txtMessage.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getBold() ) );
        txtMessage.setText( message );

        subMessageView = findViewById( R.id.txt_dialog_sub_message );
        subMessageView.setVisibility( View.VISIBLE );
        ThemeApplier.applyTextColor( BrandingConfig.instance.colors, subMessageView );
        x0_2.h( BrandingConfig.instance.fonts, context.getAssets(), subMessageView );
        subMessageView.setText( subMessage );

        Window window = getWindow();
        Objects.requireNonNull( window );
        window.setBackgroundDrawableResource( android.R.color.transparent );
    }
}
