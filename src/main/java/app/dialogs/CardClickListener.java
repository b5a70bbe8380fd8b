/*
 * Handles a click on a restore option card by opening the LiveID restore information screen from
 * the restore options screen, then running that screen's forward animation.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;

import com.ixdevik.kernel.ui.restore.RestoreOptionsActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;

/**
 * Click on a restore option card.
 */
public final class CardClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * target is kept as Object and cast only on click, so a wrong type fails at click time, not
     * here.
     */
    public CardClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The selfie card opens the restore-with-LiveID information screen.
        RestoreOptionsActivity activity = (RestoreOptionsActivity) target;
        activity.startActivity(new Intent(activity, RestoreWalletWithLiveIDInfo.class));
        activity.animateForward();
    }
}
