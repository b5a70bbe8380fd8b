/*
 * ViewPager2 adapter that pages over a caller-supplied list of Fragment instances, hosted in the
 * child fragment manager and lifecycle of the given parent fragment.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public final class FragmentListPagerAdapter extends FragmentStateAdapter {
   public final List<Fragment> fragments;

   public FragmentListPagerAdapter(Fragment fragment, List<Fragment> fragments) {
      super(fragment.getChildFragmentManager(), fragment.getLifecycle());
      this.fragments = fragments;
   }

   @Override
   public final int getItemCount() {
      return this.fragments.size();
   }

   @Override
   public final Fragment createFragment(int position) {
      // Returns the stored instance itself, not a new one; position must lie between 0 and size
      // minus 1.
      return this.fragments.get(position);
   }
}
