package androidx.activity;

import android.content.Intent;

import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;

/**
 * Not an AndroidX class: the R8 name under this package of one Runnable standing for several
 * deferred steps; `type` selects the step and `target` is the screen it runs on.
 */
public final class g_2 implements Runnable {

    public final Object target;
    public final int type;

    public g_2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 7: {
                // After the primary factor was set up: the home screen, as a new task.
                ApplicationAuthActivity activity = (ApplicationAuthActivity) target;
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 8:
                // A transfer reaching a set-up app: the user confirms with the primary factor first.
                ((VIDToBIDDataTransferActivity) target).startPrimaryAuth();
                return;
            default:
        }
    }
}
