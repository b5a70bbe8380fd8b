/*
 * Dialog button handler for MyIdentityActivity that closes the EnrollmentDialog and opens
 * LiveIDInformationActivity from that activity.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;

import java.util.Objects;

public final class OpenLiveIdInfoClickListener implements DialogInterface.OnClickListener {
   public final MyIdentityActivity activity;
   public final EnrollmentDialog dialog;

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      Context context = this.activity;
      Dialog enrollmentDialog = this.dialog;
      // The activity is the Context for both the Intent and startActivity, so a null activity
      // fails here before the dialog is dismissed.
      Objects.requireNonNull(context);
      enrollmentDialog.dismiss();
      Intent intent = new Intent(context, LiveIDInformationActivity.class);
      // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition when the information screen
      // opens.
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      context.startActivity(intent);
   }

   public OpenLiveIdInfoClickListener(MyIdentityActivity activity, EnrollmentDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }
}
