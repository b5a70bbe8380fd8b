/*
 * When the TOTP timer animation ends, this cancels it, removes all of its listeners and asks the
 * fragment for a fresh code, which restarts the countdown.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.animation.Animator;

public final class OtpAnimatorListener implements Animator.AnimatorListener {
    public final OtpFragment fragment;
    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        animator.cancel();
        // refreshTotp adds a new listener on each call; clearing them here keeps old listeners
        // from building up and all firing together.
        animator.removeAllListeners();
        OtpFragment fragment = this.fragment;
        int defaultIndex = OtpFragment.defaultIndex;
        fragment.refreshTotp();
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    public OtpAnimatorListener(OtpFragment fragment) {
        this.fragment = fragment;
    }
}
