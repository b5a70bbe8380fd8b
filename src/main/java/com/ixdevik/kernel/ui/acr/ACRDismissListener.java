/*
 * Dismiss handler shared by two cases, chosen by type: type 0 treats the stored object as an
 * ACRActivity and leaves it through exitActivity, and any other type treats it as an ErrorDialog
 * and dismisses it. The object must match its type, since each branch casts it.
 */
package com.ixdevik.kernel.ui.acr;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

public final class ACRDismissListener implements DialogInterface.OnDismissListener {
    // Either the ACRActivity (type 0) or the dialog to dismiss (any other type).
    public final Object activity;
    public final int type;
    public ACRDismissListener(Object activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (type) {
            case 0:
                ACRActivity acrActivity = (ACRActivity) activity;
                acrActivity.exitActivity();
                break;
            default:
                ErrorDialog dialog = (ErrorDialog) activity;
                dialog.dismiss();
                break;
        }
    }
}
