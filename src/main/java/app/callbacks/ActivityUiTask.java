package app.callbacks;

import com.yubico.yubikit.android.R;
import com.yubico.yubikit.android.ui.OtpActivity;
import com.yubico.yubikit.android.ui.PromptActivityAccess;

/**
 * One Runnable for steps run on an activity's UI thread; `type` selects the step and `target` is
 * the activity.
 */
public final class ActivityUiTask implements Runnable {

    public final Object target;
    public final int type;

    public ActivityUiTask(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 2:
                // A USB YubiKey is connected: the prompt asks the user to touch it.
                OtpActivity activity = (OtpActivity) this.target;
                PromptActivityAccess.getHelpTextView(activity).setText(R.string.yubikit_otp_touch);
                return;
            default:
        }
    }
}
