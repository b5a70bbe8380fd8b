/*
 * Moves a TabLayout indicator between tabs with its left and right edges eased differently, so it
 * widens toward the target tab and then narrows as the trailing edge catches up. The indicator's
 * current top and bottom are kept.
 */
package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import animation.AnimationMath;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class StretchTabIndicatorInterpolator extends TabIndicatorInterpolator {
    // One edge follows a sine curve and the other a cosine curve, so the indicator stretches while it moves
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View startTab, View endTab, float fraction, Drawable indicator) {
        float startFraction, endFraction;
        RectF startBounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, startTab);
        RectF endBounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, endTab);
        // When moving right, the right edge leads: at fraction 0.5 it has covered sin(pi/4), about
        // 0.71, of its distance, while the left edge has covered 1 - cos(pi/4), about 0.29. When
        // moving left the curves swap, so the left edge leads.
        if (startBounds.left < endBounds.left) {
            startFraction = (float) (1.0d - Math.cos((((double) fraction) * 3.141592653589793d) / 2.0d));
            endFraction = (float) Math.sin((((double) fraction) * 3.141592653589793d) / 2.0d);
        } else {
            startFraction = (float) Math.sin((((double) fraction) * 3.141592653589793d) / 2.0d);
            endFraction = (float) (1.0d - Math.cos((((double) fraction) * 3.141592653589793d) / 2.0d));
        }
        indicator.setBounds(AnimationMath.lerp((int) startBounds.left, (int) endBounds.left, startFraction), indicator.getBounds().top, AnimationMath.lerp((int) startBounds.right, (int) endBounds.right, endFraction), indicator.getBounds().bottom);
    }
}
