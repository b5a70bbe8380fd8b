/*
 * Handles the keyboard action of a form field and consumes only the "done" action. kind 1 treats
 * the target as the account-verification screen and submits. Any other kind treats it as the SSN
 * screen, hiding the keyboard and dropping focus.
 */
package listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;

/**
 * Keyboard "done" on a form field. kind 0: the SSN field closes the keyboard; kind 1: the password
 * field of account verification submits the credentials.
 */
public final class SsnEditorActionListener implements TextView.OnEditorActionListener {

    public final int kind;
    public final Object target;

    public SsnEditorActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false for any other action leaves it to the editor's default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        if (kind == 1) {
            AccountVerificationActivity activity = (AccountVerificationActivity) target;
            // isVerifying stops a second submission while one is running; the action is still
            // consumed by returning true.
            if (!activity.isVerifying) {
                activity.submitCredentials();
            }
            return true;
        }
        // Every kind other than 1 reaches here, so the target must be an SSNEnrollmentActivity or
        // the cast fails.
        SSNEnrollmentActivity activity = (SSNEnrollmentActivity) target;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        textView.clearFocus();
        return true;
    }
}
