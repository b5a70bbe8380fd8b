/*
 * When its dialog is dismissed, removes one attachment from a NeedHelpActivity by list position
 * and redraws the attachments that remain.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.util.Objects;

public final class HelpDismissListener implements DialogInterface.OnDismissListener {
    public final NeedHelpActivity activity;
    public final ErrorDialog dialog;
    /**
     * The index is captured when the listener is built. If the list changes before the dismissal,
     * a different entry is removed.
     */
    public final int position;

    public HelpDismissListener(final NeedHelpActivity activity, final ErrorDialog dialog, final int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        final NeedHelpActivity activity = this.activity;
        final Dialog dialog = this.dialog;
        final int position = this.position;
        Objects.requireNonNull(activity);
        // The stored ErrorDialog is dismissed explicitly, whatever dialogInterface the callback
        // receives.
        dialog.dismiss();
        activity.attachments.remove(position);
        // The list is redrawn from its updated contents after the removal.
        activity.showAttachments(activity.attachments);
    }
}
