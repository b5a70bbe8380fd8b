/*
 * A dismiss callback whose kind picks the action. Kind 0 dismisses the held error dialog, and any
 * other kind opens the document details on a document scan activity. The target must match the
 * kind, because it is cast when the callback runs.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

public final class DismissActionListener2 implements DialogInterface.OnDismissListener {
    public final int actionKind;
    public final Object target;
    @Override
    public final void onDismiss(DialogInterface di) {
        switch (this.actionKind) {
            case 0:
                 {
                    Dialog dialog = (ErrorDialog) this.target;
                    dialog.dismiss();
                    return;
                }
            default:
                 {
                    DocumentScanActivity activity = (DocumentScanActivity) this.target;
                    activity.openDocumentDetails();
                    return;
                }
        }
    }

    /**
     * The target comes before the kind here, the reverse of the field order.
     */
    public DismissActionListener2(Object target, int actionKind) {
        this.actionKind = actionKind;
        this.target = target;
    }
}
