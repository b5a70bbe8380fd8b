package androidx.appcompat.widget;

import app.callbacks.TaskRunnable;
import app.util.PrivateAccess;

import com.yubico.yubikit.android.ui.OtpActivity;

/**
 * Not an AppCompat class: the R8 name under this package of one Runnable standing for several
 * deferred steps; `type` selects the step and `target` is what it runs on.
 */
public final class e1_2 implements Runnable {

    public final Object target;
    public final int type;

    public e1_2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 5: {
                // A USB YubiKey connection closed: once none is left, the prompt text goes back to
                // asking for a key.
                OtpActivity activity = (OtpActivity) target;
                int count = PrivateAccess.<Integer>get(activity, "usbSessionCounter") - 1;
                PrivateAccess.set(activity, "usbSessionCounter", count);
                if (count == 0) {
                    activity.runOnUiThread(new TaskRunnable(activity, 10));
                }
                return;
            }
            default:
        }
    }
}
