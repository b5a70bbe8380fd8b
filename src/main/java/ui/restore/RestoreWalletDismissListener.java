/*
 * Closes a held ErrorDialog and passes the stored phrase back to RestoreWalletActivity once a
 * dialog is dismissed.
 */
package ui.restore;

import android.content.DialogInterface;

import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Dismisses the error dialog and hands the stored value back to {@link RestoreWalletActivity}.
 */
public final class RestoreWalletDismissListener implements DialogInterface.OnDismissListener {


    public final RestoreWalletActivity activity;

    public final ErrorDialog dialog;

    public final String phrase;

    public RestoreWalletDismissListener(final RestoreWalletActivity activity,
                                        final ErrorDialog dialog,
                                        final String phrase) {
        this.activity = activity;
        this.dialog = dialog;
        this.phrase = phrase;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismisses the ErrorDialog field, not the DialogInterface argument, then hands the phrase
        // captured at construction to handleExit.
        this.dialog.dismiss();
        activity.handleExit(phrase);
    }
}
