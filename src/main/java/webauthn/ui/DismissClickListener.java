/*
 * Handles a click on the error dialog's OK button: it dismisses the stored dialog first and only
 * then calls onComplete, so the CompletionListener always runs after the dialog has closed.
 */
package webauthn.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener
implements View.OnClickListener
{
    public final Dialog dialog;
    public final CompletionListener listener;

    public DismissClickListener(Dialog dialog, CompletionListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        CompletionListener listener = this.listener;

        dialog.dismiss();
        listener.onComplete();
    }
}
