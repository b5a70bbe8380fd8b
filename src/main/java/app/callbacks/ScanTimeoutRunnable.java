package app.callbacks;

import app.nfc.NfcTagSession;
import app.util.PrivateAccess;

import com.yubico.yubikit.android.R;
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity;

/**
 * One Runnable for steps that run on a prompt activity once an NFC YubiKey has been handled;
 * `type` selects the step, `target` is the activity and `session` the tag.
 */
public final class ScanTimeoutRunnable implements Runnable {

    public final Object target;
    public final Object session;
    public final int type;

    public ScanTimeoutRunnable(Object target, Object session, int type) {
        this.target = target;
        this.session = session;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 7:
                // The key's work is done: the prompt asks for the key to be taken away, and once it
                // is removed the activity finishes if it is done.
                YubiKeyPromptActivity activity = (YubiKeyPromptActivity) this.target;
                NfcTagSession nfcTagSession = (NfcTagSession) this.session;
                activity.runOnUiThread(() -> PrivateAccess.call(activity, "setHelpText", R.string.yubikit_prompt_remove));
                nfcTagSession.remove(() -> PrivateAccess.call(activity, "finishIfDone"));
                return;
            default:
        }
    }
}
