/*
 * Restarts a row's OTP countdown each time its Lottie animation finishes, which together with
 * AccountOtpAdapter.startOtpTimer forms a repeating cycle.
 */
package app.otp.ui;

import android.animation.Animator;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

public final class TimerAnimationListener implements Animator.AnimatorListener {
    public final AccountOtpAdapter adapter;
    public final BIDLinkedAccount account;
    public final LottieAnimationView timerView;

    public TimerAnimationListener(AccountOtpAdapter adapter, BIDLinkedAccount account, LottieAnimationView timerView) {
        this.adapter = adapter;
        this.account = account;
        this.timerView = timerView;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Listeners are cleared from the finished animator before startOtpTimer registers a fresh
        // one for the next cycle.
        animator.cancel();
        animator.removeAllListeners();
        AccountOtpAdapter accountOtpAdapter = this.adapter;
        // The restart reads the TOTP's remaining seconds again, so the new cycle starts in step
        // with the current period.
        accountOtpAdapter.startOtpTimer(this.account, this.timerView);
        // Only the selected position is refreshed, not necessarily the row of this account.
        this.adapter.notifyItemChanged(accountOtpAdapter.selectedPosition);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
