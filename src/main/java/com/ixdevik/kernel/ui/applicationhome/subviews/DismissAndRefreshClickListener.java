/*
 * Dialog button handler for MyIdentityActivity: it closes the given EnrollmentDialog and then
 * calls enrollBiometricAuth on the activity.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.utils.EnrollmentDialog;

import java.util.Objects;

public final class DismissAndRefreshClickListener implements DialogInterface.OnClickListener {
   public final MyIdentityActivity activity;
   public final EnrollmentDialog dialog;

   public DismissAndRefreshClickListener(MyIdentityActivity activity, EnrollmentDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      MyIdentityActivity identityActivity = this.activity;
      Dialog enrollmentDialog = this.dialog;
      // A null activity fails here with NullPointerException before the dialog is touched.
      Objects.requireNonNull(identityActivity);
      enrollmentDialog.dismiss();
      identityActivity.enrollBiometricAuth();
   }
}
