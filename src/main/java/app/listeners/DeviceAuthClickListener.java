package app.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of a dialog: dismisses the dialog it was made with.
 */
public final class DeviceAuthClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DeviceAuthClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((Dialog) target).dismiss();
    }
}
