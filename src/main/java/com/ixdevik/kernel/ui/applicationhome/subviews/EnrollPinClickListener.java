/*
 * When the PIN setup prompt on the identity screen is clicked, this clears the activity's
 * in-progress flag. It then launches ConsentPinVerificationActivity through the activity's result
 * launcher, with the FROM_ENROLL_FRAG workflow under the K_FLOW extra and no transition animation.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixdevik.kernel.ui.userconsent.ConsentPinVerificationActivity;

/**
 * Click listener for setting up PIN in MyIdentity enrollment flow
 */
public final class EnrollPinClickListener implements DialogInterface.OnClickListener {
    public final MyIdentityActivity activity;

    public EnrollPinClickListener(MyIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.action_in_progress = false;
        Intent enrollIntent = new Intent(activity, ConsentPinVerificationActivity.class);
        enrollIntent.putExtra("K_FLOW", ConsentPinVerificationActivity.WORKFLOW_TYPE.FROM_ENROLL_FRAG);
        enrollIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Launching through activityResultLauncher returns the PIN screen's result to that
        // launcher's callback on MyIdentityActivity.
        activity.activityResultLauncher.launch(enrollIntent);
    }
}
