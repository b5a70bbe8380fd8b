package navigation;

import android.app.Activity;
import android.view.View;

/**
 * Back button of a screen header; kind 4 (restore with LiveID selfie) goes back as the system back
 * key does.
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
        ((Activity) target).onBackPressed();
    }
}
