package pager;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixdevik.kernel.blockid.R;

/**
 * Tab set-up for Home's pager: each tab is titled after its page, in the order that
 * UserHomeFragment.refreshPagerTabs keeps them (QR scan, OTP, workstation OTP).
 */
public enum TabConfigurations implements TabLayoutMediator.TabConfigurationStrategy {
    HOME;

    private static final int[] TITLES = {R.string.label_scan_qr, R.string.label_otp, R.string.label_workstation_otp};

    @Override
    public final void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(TITLES[position]);
    }
}
