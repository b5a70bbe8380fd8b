package tasks;

import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.utils.SuccessDialog;

/**
 * Runs after the account-added success dialog has shown for 2 s: closes it and leaves the
 * verification screen the way its exit path does.
 */
public final class DelayedTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public DelayedTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        AccountVerificationActivity activity = (AccountVerificationActivity) target;
        ((SuccessDialog) argument).dismiss();
        activity.setResult(AccountVerificationActivity.RESULT_OK);
        activity.exitVerification();
    }
}
