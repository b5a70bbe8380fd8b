/*
 * Feeds onboarding entries to a ViewPager2, making one OnboardingPageFragment per list item, with
 * the fragments tied to the activity's fragment manager and lifecycle. The list is held by
 * reference, so the page count follows the list's current size.
 */
package com.ixdevik.kernel.ui.onboradingscreen.internal;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public final class OnboardingPagerAdapter extends FragmentStateAdapter implements OnboardingPageFragment.OnboardingAdapterOwner {
    public interface OnboardingHost {}

    public final OnboardingHost host;
    public final ArrayList<OnboardingModel.OnboardingDetails> details;

    public OnboardingPagerAdapter(FragmentActivity activity, OnboardingHost host, ArrayList<OnboardingModel.OnboardingDetails> details) {
        super(activity.getSupportFragmentManager(), activity.getLifecycle());
        this.host = host;
        this.details = details;
    }

    @Override
    public final int getItemCount() {
        return details.size();
    }

    @Override
    public final Fragment createFragment(int position) {
        // Each page gets this adapter as its owner, which is what turns on the page's illustration
        // click listener.
        return new OnboardingPageFragment(this, details.get(position));
    }
}
