package tooltips;

import com.ixdevik.kernel.utils.tooltipmanager.TooltipManager;

/**
 * Dismiss callback for a tooltip that nothing follows.
 */
public enum TooltipDefaults implements TooltipManager.DismissListener {
    DEFAULT;

    @Override
    public final void onDismiss() {
    }
}
