/*
 * Copies a row's one-time code to the system clipboard and shows a success toast through the
 * activity held by the adapter's listener.
 */
package app.otp.ui;

import android.view.Gravity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountOTPActivity;
import com.ixdevik.kernel.utils.ToastManager;

import java.util.Objects;

public final class CopyOtpClickListener implements android.view.View.OnClickListener {
    public final AccountOtpAdapter adapter;
    public final String otp;

    public CopyOtpClickListener(AccountOtpAdapter adapter, String otp) {
        this.adapter = adapter;
        this.otp = otp;
    }

    @Override
    public final void onClick(View view) {
        AccountOtpAdapter adapter = this.adapter;
        String otp = this.otp;
        // Nothing happens until the adapter's listener is set.
        if (adapter.listener != null) {
            Context context = adapter.context;
            // Any exception from the clipboard service is swallowed, so the toast still shows even
            // when the copy did not happen.
            try {
                ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("msg", otp));
            } catch (Exception e) {
                // Clipboard failures are ignored
            }
            // The listener must be an AccountOTPActivity.OtpAccountCallback; its activity supplies
            // the toast's context and text.
            AccountOTPActivity.OtpAccountCallback callback = (AccountOTPActivity.OtpAccountCallback) adapter.listener;
            Objects.requireNonNull(callback);
            ToastManager.getInstance().show(callback.activity, callback.activity.getString(R.string.label_account_otp_copied), ToastManager.ToastType.TOAST_TYPE_SUCCESS, Gravity.BOTTOM);
        }
    }
}
