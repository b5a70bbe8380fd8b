/*
 * Animator listener attached by WorkstationOtpFragment.startOtpTimer; when the timer animation
 * ends, it starts the next OTP round if an offline public key can still be read.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.animation.Animator;
import android.text.TextUtils;

public final class OtpAnimationListener implements Animator.AnimatorListener {
   public final WorkstationOtpFragment fragment;

   @Override
   public final void onAnimationCancel(Animator animator) {
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      // Cancelling the animator and dropping every listener first means the next startOtpTimer
      // call attaches the only listener, so one end event triggers one restart.
      animator.cancel();
      animator.removeAllListeners();
      WorkstationOtpFragment otpFragment = this.fragment;
      if (!TextUtils.isEmpty(otpFragment.getOfflinePublicKey())) {
         WorkstationOtpFragment current = this.fragment;
         current.startOtpTimer(current.getOfflinePublicKey());
      }

   }

   @Override
   public final void onAnimationRepeat(Animator animator) {
   }

   @Override
   public final void onAnimationStart(Animator animator) {
   }

   public OtpAnimationListener(WorkstationOtpFragment fragment) {
      this.fragment = fragment;
   }
}
