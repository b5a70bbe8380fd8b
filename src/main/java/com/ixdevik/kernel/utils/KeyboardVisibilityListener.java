/*
 * Watches global layout passes of an activity's content view to tell whether the soft keyboard is
 * open, and on each change updates the email enrollment screen's continue button. The constructor
 * registers on the first child of android.R.id.content and reads the screen density. Each
 * onGlobalLayout compares the hidden height in dp with 200, and acts only when the result differs
 * from the one last stored.
 */
package com.ixdevik.kernel.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;

import java.util.HashMap;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public static HashMap<KeyboardVisibilityCallback, KeyboardVisibilityListener> instances = new HashMap<>();
    public KeyboardVisibilityCallback callback;
    public View contentView;
    public float density;
    /**
     * Null until the first layout pass, so the first pass always acts.
     */
    public Boolean keyboardOpen = null;

    public interface KeyboardVisibilityCallback {
    }

    public KeyboardVisibilityListener(Activity activity, KeyboardVisibilityCallback keyboardVisibilityCallback) {
        this.callback = keyboardVisibilityCallback;
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View rootChild = viewGroup.getChildAt(0);
        this.contentView = rootChild;
        rootChild.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        // more than 200dp of the root view hidden means the soft keyboard is shown
        boolean keyboardVisible = ((float) ((this.contentView.getRootView().getHeight() - (rect.bottom - rect.top)) / this.density)) > 200.0f;
        if (this.callback != null) {
            Boolean previous = this.keyboardOpen;
            if (previous == null || keyboardVisible != previous.booleanValue()) {
                this.keyboardOpen = Boolean.valueOf(keyboardVisible);
                // The callback must be the email enrollment screen's KeyboardCallback. The button
                // is enabled with one background when the email text passes isValidEmail;
                // otherwise it is disabled with another background.
                EmailEnrollmentActivity.KeyboardCallback keyboardCallback = (EmailEnrollmentActivity.KeyboardCallback) this.callback;
                if (keyboardCallback.owner.isValidEmail(keyboardCallback.owner.emailInput.getText())) {
                    keyboardCallback.owner.continueButton.setEnabled(true);
                    keyboardCallback.owner.continueButton.setBackgroundResource(2131230871);
                    return;
                }
                keyboardCallback.owner.continueButton.setBackgroundResource(2131230878);
                keyboardCallback.owner.continueButton.setEnabled(false);
            }
        }
    }
}
