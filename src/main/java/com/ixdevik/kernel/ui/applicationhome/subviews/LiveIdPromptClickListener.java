/*
 * Button handler for an EnrollmentDialog: it dismisses that dialog, then opens
 * LiveIDInformationActivity from the fragment without a transition animation.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;

public final class LiveIdPromptClickListener implements DialogInterface.OnClickListener {
    public final UserHomeFragment fragment;
    public final EnrollmentDialog dialog;

    public LiveIdPromptClickListener(UserHomeFragment fragment, EnrollmentDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the button is pressed.
        Intent intent = new Intent(fragment.requireActivity(), LiveIDInformationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivity(intent);
    }
}
