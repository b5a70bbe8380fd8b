package auth;

import android.view.View;

import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Click handler shared by several screens; kind selects the action. 4 MnemonicPhraseActivity
 * back; 6 ErrorDialog button 1: tells the dialog's dismiss listener and closes the dialog.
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
        switch (kind) {
            case 4:
                ((MnemonicPhraseActivity) target).onBackPressed();
                break;
            default: {
                ErrorDialog dialog = (ErrorDialog) target;
                if (dialog.onDismissListener != null) {
                    dialog.onDismissListener.onDismiss(dialog);
                }
                dialog.dismiss();
                break;
            }
        }
    }
}
