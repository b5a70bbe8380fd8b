package clicks;

import android.view.View;

/**
 * Click handler that does nothing, for icons that must not react while a request runs.
 */
public enum DisabledClickListener implements View.OnClickListener {
    INSTANCE;

    @Override
    public final void onClick(View view) {
    }
}
