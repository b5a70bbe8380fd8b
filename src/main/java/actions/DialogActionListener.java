package actions;

import android.view.View;

import com.ixdevik.kernel.utils.EnrollmentDialog;

/**
 * kind 2: the only button of an enrolment dialog's follow-up step closes the dialog.
 */
public final class DialogActionListener implements View.OnClickListener {

    public final int kind;
    public final EnrollmentDialog dialog;

    public DialogActionListener(EnrollmentDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
