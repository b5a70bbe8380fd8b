/*
 * Chains tooltips on dismissal: the stored target is cast to UserHomeFragment, and TooltipManager
 * is asked to show the home tab-layout tooltip. That next tooltip's own dismissal goes to
 * TabTooltipCallback.
 */
package tooltips;

import android.view.Gravity;
import android.view.View;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.utils.tooltipmanager.TooltipManager;

import hints.TabTooltipCallback;

/**
 * Tooltip dismiss callback; kind 3 follows the home reset-password tooltip with the tab tooltip.
 */
public final class TooltipAction implements TooltipManager.DismissListener {
    public final Object target;
    public final View view;
    public final int kind;

    public TooltipAction(Object target, View view, int kind) {
        this.target = target;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onDismiss() {
        // Every kind reaches the default branch, not only 3, so target must be a UserHomeFragment
        // or the cast throws ClassCastException.
        switch (kind) {
            default: {
                UserHomeFragment fragment = (UserHomeFragment) target;
                // A fragment detached from its activity has no context to show a tooltip in, so
                // nothing follows.
                if (fragment.getActivity() == null) {
                    return;
                }
                // The anchor is looked up in the stored view, not in the fragment's own view.
                TooltipManager.getInstance().showTooltipIfNotShown(fragment.getActivity(), view.findViewById(R.id.tablayout_home), Gravity.TOP, TooltipManager.TooltipEnum.user_home_tab_layout, TabTooltipCallback.INSTANCE);
                return;
            }
        }
    }
}
