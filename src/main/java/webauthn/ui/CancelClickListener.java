/*
 * Handles a click on the key-selection dialog's cancel button: it dismisses the dialog first and
 * only then calls onCancel, so the SelectionListener runs with the dialog closed.
 */
package webauthn.ui;

import android.app.Dialog;
import android.view.View;

public final class CancelClickListener
implements View.OnClickListener
{
    public final Dialog dialog;
    public final SelectionListener listener;

    public CancelClickListener(Dialog dialog, SelectionListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        SelectionListener listener = this.listener;

        dialog.dismiss();
        listener.onCancel();
    }
}
