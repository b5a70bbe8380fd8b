package com.ixdevik.kernel.ui.restore;

import android.content.Intent;
import android.view.View;

import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;

/**
 * Click handler; kind 3 is the "recover wallet" card of RestoreOptionsActivity, which opens the
 * recovery-phrase screen.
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
            default: {
                RestoreOptionsActivity activity = (RestoreOptionsActivity) target;
                activity.startActivity(new Intent(activity, RestoreWalletActivity.class).putExtra("is_from_restore_options_screen", true));
                activity.animateForward();
                return;
            }
        }
    }
}
