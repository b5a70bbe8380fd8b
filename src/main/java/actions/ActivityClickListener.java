package actions;

import android.view.View;

import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;

/**
 * Click handler; kind 5 is the restore button of the recovery-phrase screen, which restores the
 * wallet from the entered words.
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
            default:
                ((RestoreWalletActivity) target).restoreFromPhrases();
                return;
        }
    }
}
