/*
 * Draws a TabLayout indicator that jumps between tabs while fading, rather than sliding.
 */
package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import animation.AnimationMath;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class FadeTabIndicatorInterpolator extends TabIndicatorInterpolator {
    // Fades out under the start tab during the first half, then fades in under the end tab
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View startTab, View endTab, float fraction, Drawable indicator) {
        // Below fraction 0.5 the indicator takes the start tab's width and position, and from 0.5
        // on the end tab's; its vertical bounds are kept.
        RectF bounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, fraction < 0.5f ? startTab : endTab);
        float alpha = fraction < 0.5f ? AnimationMath.lerpInRange(1.0f, 0.0f, 0.0f, 0.5f, fraction) : AnimationMath.lerpInRange(0.0f, 1.0f, 0.5f, 1.0f, fraction);
        indicator.setBounds((int) bounds.left, indicator.getBounds().top, (int) bounds.right, indicator.getBounds().bottom);
        // Alpha in the 0 to 1 range becomes an int out of 255, truncated, so 0.5 gives 127.
        indicator.setAlpha((int) (255.0f * alpha));
    }
}
