/*
 * Builds and shows a branded error dialog for the data transfer flow, with up to three images, a
 * title, two text blocks and two buttons. The constructor inflates the layout, makes the dialog
 * non-cancelable, looks up the views and colors and styles them from BrandingConfig.current.
 * showErrorDialog then fills in and reveals only the parts it is given, and shows the dialog. The
 * dismiss listener it receives is kept in a public field that ActionClickListener action 0 reads,
 * so the first button's default handler relies on showErrorDialog having stored it.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ViewClickListener;

import java.util.Objects;

import branding.BrandingConfig;

public final class DataTransferErrorDialog extends Dialog {
    public final NestedScrollView scrollView;

    public final AppCompatButton button1;

    public final AppCompatButton button2;

    public final AppCompatTextView messageText;

    public final AppCompatTextView titleText;

    public final AppCompatTextView msgText;

    public final AppCompatImageView leftImage;

    public final AppCompatImageView rightImage;

    public final AppCompatImageView centerImage;

    public final View topDivider;

    public final View bottomDivider;

    /**
     * Set by showErrorDialog and invoked by click handlers; the Dialog itself never calls it.
     */
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnClickListener onClickListener;


    public DataTransferErrorDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_data_transfer);
        // With cancel disabled, back presses and outside touches do not close the dialog, so the
        // buttons are the user's way out.
        setCancelable(false);
        // Clears the default window background so only the inflated layout is drawn.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Context mContext = context;

        scrollView = findViewById(R.id.scroll_view);
        button1 = findViewById(R.id.btn_dialog_error_btn1);
        button2 = findViewById(R.id.btn_dialog_error_btn2);
        messageText = findViewById(R.id.txt_dialog_error_message);
        msgText = findViewById(R.id.txt_dialog_error_msg);
        titleText = findViewById(R.id.txt_dialog_error_title);
        leftImage = findViewById(R.id.img_dialog_error_left);
        rightImage = findViewById(R.id.img_dialog_error_right);
        centerImage = findViewById(R.id.img_dialog_error_center);
        topDivider = findViewById(R.id.view_dialog_error);
        bottomDivider = findViewById(R.id.view_dialog_error_vertical);


        // Color.parseColor throws IllegalArgumentException on a malformed branding color, and this
        // constructor does not catch it, so a bad theme value fails construction.
        titleText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getError1()));
        s0_2.g(BrandingConfig.current.fonts, mContext.getAssets(), titleText);
        messageText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary2()));
        x0_2.h(BrandingConfig.current.fonts, mContext.getAssets(), messageText);
        msgText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary2()));
        x0_2.h(BrandingConfig.current.fonts, mContext.getAssets(), msgText);
        button1.setTextColor(Color.parseColor(BrandingConfig.current.colors.getError4()));
        SdkHelpers.applyBoldFont(BrandingConfig.current.fonts, mContext.getAssets(), button1);
        button2.setTextColor(Color.parseColor(BrandingConfig.current.colors.getError4()));
        SdkHelpers.applyBoldFont(BrandingConfig.current.fonts, mContext.getAssets(), button2);
        topDivider.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getError5()));
        bottomDivider.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getError5()));

        // Default handler for the first button; showErrorDialog replaces it with a
        // ViewClickListener when a first button label is given.
        button1.setOnClickListener(new ActionClickListener(this,0));
    }

    /**
     * Each part is made visible only when its drawable is non-null or its text non-empty; nothing
     * is hidden here, so parts revealed by an earlier call stay visible on a later one. gravity
     * applies to both text blocks.
     */
    public final void showErrorDialog(Drawable left, Drawable center, Drawable right, String title,
                                String message, String msg, String btnText1, String btnText2,
                                int gravity, @NonNull DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener onDismissListener) {
        // The listeners are stored before any view work, so they are set even if the setup below
        // throws.
        this.onDismissListener = onDismissListener;
        this.onClickListener = clickListener;
        try {
            {
                if (left != null) {
                    leftImage.setVisibility(View.VISIBLE);
                    leftImage.setImageDrawable(left);
                }

                if (center != null) {
                    centerImage.setVisibility(View.VISIBLE);
                    centerImage.setImageDrawable(center);
                }
                if (right != null) {
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage.setImageDrawable(right);
                }
                if (!TextUtils.isEmpty(title)) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(title);
                }

                if (!TextUtils.isEmpty(message)) {
                    // The scroll view is revealed only together with messageText; msgText is shown
                    // without it.
                    scrollView.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setGravity(gravity);
                    messageText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary2()));
                    messageText.setText(message);
                }

                if (!TextUtils.isEmpty(msg)) {
                    msgText.setVisibility(View.VISIBLE);
                    msgText.setGravity(gravity);
                    msgText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary2()));
                    msgText.setText(msg);
                }

                if (!TextUtils.isEmpty(btnText1)) {
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(btnText1);
                    button1.setOnClickListener(new ViewClickListener(this, 1));
                }
                if (!TextUtils.isEmpty(btnText2)) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setText(btnText2);
                    // Both dividers appear only alongside the second button.
                    topDivider.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    button2.setOnClickListener(new app.dialogs.ActionClickListener(this, 1));
                }
            }
        } catch (Exception ex) {
        }
        // Any exception from the setup above is discarded, and the dialog is still shown with
        // whatever parts were set before the failure.
        show();
    }
}
