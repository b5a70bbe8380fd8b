package tabs;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Tab set-up for pagers whose tabs are plain page indicators: nothing is set on the tab.
 */
public enum TabStrategies implements TabLayoutMediator.TabConfigurationStrategy {
    DEFAULT;

    @Override
    public final void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
    }
}
