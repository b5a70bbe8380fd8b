package tasks;

import app.callbacks.CallbackAdapter3;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;

/**
 * Background task of a fragment; kind 4 asks the server which linked accounts of the home screen
 * were removed there (the answer goes to CallbackAdapter3).
 */
public final class FragmentTask implements Runnable {
    public final Object target;
    public final int kind;

    public FragmentTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                UserHomeFragment fragment = (UserHomeFragment) target;
                BlockIDSDK.getInstance().getRemovedAccountList(new CallbackAdapter3(fragment, kind));
                return;
            }
        }
    }
}
