/*
 * On dismiss, this dismisses the ErrorDialog passed to the constructor. Values 0 and 1 and any
 * other value of which all lead to that same call.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

public final class DismissDialogListener implements DialogInterface.OnDismissListener {
   public final int which;
   public final ErrorDialog dialog;

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      Dialog errorDialog;
      switch (this.which) {
         case 0:
            errorDialog = this.dialog;
            errorDialog.dismiss();
            break;
         case 1:
            errorDialog = this.dialog;
            boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
            errorDialog.dismiss();
            break;
         default:
            errorDialog = this.dialog;
            errorDialog.dismiss();
      }

   }

   /**
    * Arguments are stored as given; a null dialog makes onDismiss throw NullPointerException.
    */
   public DismissDialogListener(ErrorDialog dialog, int which) {
      this.which = which;
      this.dialog = dialog;
   }
}
