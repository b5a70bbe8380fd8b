package com.ixdevik.kernel.ui.restore;

import android.content.Intent;
import android.view.View;

import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreAccountInfoActivity;

/**
 * Click handler of RestoreOptionsActivity's cards: kind 4 is "restore wallet and accounts", which
 * opens the restore-by-QR instructions; any other (3) is "recover wallet", which opens the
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
        RestoreOptionsActivity activity = (RestoreOptionsActivity) target;
        switch (kind) {
            case 4: {
                activity.startActivity(new Intent(activity, RestoreAccountInfoActivity.class).putExtra("is_from_restore_options_screen", true));
                activity.animateForward();
                return;
            }
            default: {
                activity.startActivity(new Intent(activity, RestoreWalletActivity.class).putExtra("is_from_restore_options_screen", true));
                activity.animateForward();
                return;
            }
        }
    }
}
