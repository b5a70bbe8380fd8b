package handlers;

import android.view.View;

import com.ixdevik.kernel.utils.SetupIdentityDialog;

/**
 * Click handler; kind 8 is the OK button that SetupIdentityDialog shows in its set-up-later state:
 * it closes the dialog and tells the dismiss listener, as "maybe later" does.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ActivityClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default: {
                SetupIdentityDialog dialog = (SetupIdentityDialog) target;
                dialog.dismiss();
                if (dialog.dismissListener != null) {
                    dialog.dismissListener.onDismiss();
                }
                return;
            }
        }
    }
}
