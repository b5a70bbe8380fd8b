package hints;

import com.ixdevik.kernel.utils.tooltipmanager.TooltipManager;

/**
 * Dismiss callback of the home tab tooltip: nothing follows it.
 */
public enum TabTooltipCallback implements TooltipManager.DismissListener {
    INSTANCE;

    @Override
    public final void onDismiss() {
    }
}
