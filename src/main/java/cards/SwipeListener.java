package cards;

import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;
import com.ixdevik.kernel.utils.ButtonSwipeCallback;

/**
 * The "view" button of a swiped credential row; ButtonSwipeCallback opens the row's credential
 * in the activity.
 */
public final class SwipeListener extends ButtonSwipeCallback.ButtonListener {

    public final VerifiableCredentialsActivity activity;

    public SwipeListener(VerifiableCredentialsActivity activity) {
        this.activity = activity;
    }
}
