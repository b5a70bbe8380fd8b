/*
 * When the watched dialog is dismissed, this also dismisses the ErrorDialog it was built with.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
   public final ErrorDialog alertDialog;

   public DialogDismissListener(ErrorDialog alertDialog) {
      this.alertDialog = alertDialog;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      this.alertDialog.dismiss();
   }
}
