package touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;

/**
 * Touch on the background of a form; kind 1 (reset password) closes the keyboard. The touch is not
 * consumed.
 */
public final class ParentTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    public ParentTouchListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ResetPasswordActivity activity = (ResetPasswordActivity) target;
        activity.hideKeyboard(activity);
        return false;
    }
}
