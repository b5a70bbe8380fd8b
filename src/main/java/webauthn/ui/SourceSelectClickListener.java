/*
 * Handles a click on the key-selection dialog's select button: it maps the spinner's current
 * position back to the matching AccountInfo, dismisses the dialog, then passes that account to
 * SelectionListener.onSelected.
 */
package webauthn.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import accounts.AccountInfo;

import java.util.List;

public final class SourceSelectClickListener
implements View.OnClickListener
{
    public final List<AccountInfo> sources;
    public final Spinner spinner;
    public final Dialog dialog;
    public final SelectionListener listener;

    public SourceSelectClickListener(
        List<AccountInfo> sources,
        Spinner spinner,
        Dialog dialog,
        SelectionListener listener
    ) {
        this.sources = sources;
        this.spinner = spinner;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        List<AccountInfo> sources = this.sources;
        Spinner spinner = this.spinner;
        Dialog dialog = this.dialog;
        SelectionListener listener = this.listener;

        // KeySelectionDialog fills the spinner with the names from sources in list order, so
        // position 1, for example, selects the second account.
        AccountInfo selected = sources.get(spinner.getSelectedItemPosition());

        dialog.dismiss();
        listener.onSelected(selected);
    }
}
