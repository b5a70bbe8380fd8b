/*
 * Records each page the home pager selects under "home_pager_index", so the fragment can later
 * reopen the pager on that page.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import androidx.viewpager2.widget.ViewPager2;

import com.ixdevik.kernel.utils.SharedPrefsHelper;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    @Override
    public final void onPageSelected(int i) {
        SharedPrefsHelper.instance.putInt("home_pager_index", i);
    }
}
