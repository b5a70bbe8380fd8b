/*
 * Runs when the enrollment dialog's second button is tapped. It notifies the dialog's dismiss
 * listener and closes the dialog. It then rewrites the title, message and first button from the
 * btn2 action of the stored details, hides the second button and the divider, and shows the same
 * dialog again.
 */
package com.ixdevik.kernel.utils;

import android.text.TextUtils;
import android.view.View;

import com.ixdevik.kernel.branding.enrollmentconfig.EnrollmentConfigModel;

public final class EnrollmentDialogBtn2Listener implements View.OnClickListener {
    public final EnrollmentDialog dialog;
    public final EnrollmentConfigModel.EnrollmentDialogDetails details;

    public EnrollmentDialogBtn2Listener(EnrollmentDialog enrollmentDialog, EnrollmentConfigModel.EnrollmentDialogDetails enrollmentDialogDetails) {
        this.dialog = enrollmentDialog;
        this.details = enrollmentDialogDetails;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EnrollmentDialog enrollmentDialog = this.dialog;
        EnrollmentConfigModel.EnrollmentDialogDetails enrollmentDialogDetails = this.details;
        // The dismiss listener is called directly before dismiss(), so it runs even though the
        // dialog is about to reappear. A null listener throws here, before anything else happens.
        enrollmentDialog.onDismissListener.onDismiss(enrollmentDialog);
        enrollmentDialog.dismiss();
        enrollmentDialog.onDismissListener = enrollmentDialog.onDismissListener;
        // The same dialog is shown again with the follow-up action of the second button
        try {
            if (!TextUtils.isEmpty(enrollmentDialogDetails.btn2.action.title)) {
                enrollmentDialog.titleView.setVisibility(View.VISIBLE);
                enrollmentDialog.titleView.setText(enrollmentDialogDetails.btn2.action.title);
            }
            // Unlike the first showing, the action message is set as plain text rather than parsed
            // as HTML.
            if (!TextUtils.isEmpty(enrollmentDialogDetails.btn2.action.message)) {
                enrollmentDialog.messageView.setVisibility(View.VISIBLE);
                enrollmentDialog.messageView.setText(enrollmentDialogDetails.btn2.action.message);
            }
            if (!TextUtils.isEmpty(enrollmentDialogDetails.btn2.action.btn_title)) {
                enrollmentDialog.btn1.setVisibility(View.VISIBLE);
                enrollmentDialog.btn1.setText(enrollmentDialogDetails.btn2.action.btn_title);
            }
            // With btn2 gone only btn1 remains. Its click handler is replaced just below.
            enrollmentDialog.btn2.setVisibility(View.GONE);
            enrollmentDialog.verticalDivider.setVisibility(View.GONE);
            enrollmentDialog.btn1.setOnClickListener(new actions.DialogActionListener(enrollmentDialog, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        enrollmentDialog.show();
    }
}
