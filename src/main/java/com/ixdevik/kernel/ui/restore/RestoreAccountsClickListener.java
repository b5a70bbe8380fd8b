package com.ixdevik.kernel.ui.restore;

import android.content.Intent;
import android.view.View;

import com.ixdevik.kernel.ui.restore.viaQR.RestoreAccountInfoActivity;

/**
 * Click handler; kind 4 is the "restore wallet and accounts" card of RestoreOptionsActivity, which
 * opens the restore-by-QR instructions.
 */
public final class RestoreAccountsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public RestoreAccountsClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default: {
                RestoreOptionsActivity activity = (RestoreOptionsActivity) target;
                activity.startActivity(new Intent(activity, RestoreAccountInfoActivity.class).putExtra("is_from_restore_options_screen", true));
                activity.animateForward();
                return;
            }
        }
    }
}
