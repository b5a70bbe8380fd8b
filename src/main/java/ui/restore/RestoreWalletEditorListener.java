package ui.restore;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;

/**
 * Listener class to handle, on editor action events.
 */
public final class RestoreWalletEditorListener implements TextView.OnEditorActionListener {

    public final RestoreWalletActivity activity;


    public RestoreWalletEditorListener(final RestoreWalletActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the restore from the entered phrases when the "Done" action is triggered.
     *
     * @param v        - text view.
     * @param actionId - action id.
     * @param event    - event.
     * @return - returns true if the action was "Done" and has been handled, else false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_DONE is handled and event is ignored. Other actions, including hardware
        // Enter with IME_NULL, return false so default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.restoreFromPhrases();

            handled = true;
        }
        return handled;
    }


}
