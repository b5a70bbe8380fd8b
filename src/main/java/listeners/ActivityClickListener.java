/*
 * Dispatches a click by kind, casting target to that screen's activity; a target of the wrong type
 * for its kind fails with ClassCastException when clicked. Any kind other than 1, 2 or 3 falls to
 * the default branch and is treated as the SSN detail done action.
 */
package listeners;

import android.text.InputType;
import android.view.View;

import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.ui.login.PinVerificationActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;
import com.ixdevik.kernel.ui.ssn.SSNDetailActivity;

/**
 * Click handler shared by several screens; kind selects the screen and the action.
 * 1 AccBackupActivity back, 2 PinVerificationActivity show/hide PIN, 3 SimVerificationActivity OK
 * in the failed state, 7 SSNDetailActivity done.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ActivityClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                ((AccBackupActivity) target).onBackPressed();
                break;
            case 2: {
                PinVerificationActivity activity = (PinVerificationActivity) target;
                // pinEntryLocked is true while the PIN is shown as plain digits.
                if (!activity.pinEntryLocked) {
                    // Plain number input shows the digits, and the other branch adds the password
                    // variation to mask them again. Each branch also swaps the icon and flips the
                    // flag, so successive clicks alternate between the two states.
                    activity.pinView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    activity.showHidePasswordIcon.setImageResource(2131230967);
                    activity.pinEntryLocked = true;
                } else {
                    activity.pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    activity.showHidePasswordIcon.setImageResource(2131230974);
                    activity.pinEntryLocked = false;
                }
                // Puts the cursor back after the last digit once the input type has changed.
                activity.pinView.setSelection(activity.pinView.length());
                break;
            }
            case 3:
                ((SimVerificationActivity) target).exitToHome();
                break;
            default: {
                SSNDetailActivity activity = (SSNDetailActivity) target;
                // setResult is called before finish so the calling activity receives RESULT_OK.
                activity.setResult(SSNDetailActivity.RESULT_OK);
                activity.finish();
                activity.animateBack();
                break;
            }
        }
    }
}
