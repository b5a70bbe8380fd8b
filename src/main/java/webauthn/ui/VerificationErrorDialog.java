/*
 * Builds and shows a modal error dialog: it creates a title-less, full-screen Dialog, puts a fixed
 * title and the caller's reason into the inflated layout, and wires the OK button to a
 * DismissClickListener, which closes the dialog and then calls the CompletionListener.
 */
package webauthn.ui;

import android.view.WindowManager;
import android.graphics.Color;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdevik.blockid.sdk.R;

import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

/**
 * Shows modal with error message
 */
public final class VerificationErrorDialog {
    @NotNull
    public final settings.Config config;

    public VerificationErrorDialog(@NotNull settings.Config config) {
        this.config = config;
    }

    public final void show(
        @NotNull FragmentActivity activity,
        @NotNull String reason,
        @NotNull CompletionListener listener
    ) {
        Dialog dialog = new Dialog(activity);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not dismiss it, so an outside tap never skips the OK
        // button and its onComplete call.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent background, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window dialogWindow = dialog.getWindow();
        // Passing the same flag as both value and mask turns on full-screen mode for this window
        // and leaves its other flags unchanged.
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.webauthn_verification_error_dialog);
        // The view lookups must follow setContentView, because before it the dialog holds no views
        // and findViewById returns null.
        TextView titleView = (TextView)dialog.findViewById(R.id.webauthn_verification_error_title);
        titleView.setText("Verification Failed");
        TextView reasonView = (TextView)dialog.findViewById(R.id.webauthn_verification_error_reason);
        reasonView.setText(reason);
        ((Button)dialog.findViewById(R.id.webauthn_verification_error_ok_button)).setText("OK");
        ((Button)dialog.findViewById(R.id.webauthn_verification_error_ok_button)).setOnClickListener(new DismissClickListener(dialog, listener));
        dialog.show();
    }
    static {
        // Looks up the Kotlin class name; the result is not kept.
        Reflection.getOrCreateKotlinClass(VerificationErrorDialog.class).getSimpleName();
    }
}
