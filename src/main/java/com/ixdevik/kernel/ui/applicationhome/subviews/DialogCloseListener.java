package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the given dialog (kind 2: the in-app notification's close icon).
 */
public final class DialogCloseListener implements View.OnClickListener {

    public final int kind;
    public final Dialog dialog;

    public DialogCloseListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
