/*
 * One-shot layout listener that pads the bottom of the consent screen's parent layout by the
 * navigation bar height, once the view has been laid out and insets are known.
 */
package app.consent;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;

import androidx.core.view.WindowInsetsCompat;

public final class InsetsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final UserConsentActivity activity;
  public final View view;

  public InsetsLayoutListener(UserConsentActivity activity, View view){
    this.activity = activity;
    this.view = view;
  }

  @Override
  public final void onGlobalLayout() {
    // Removing itself first keeps later layout passes from applying the padding again.
    this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    int bottomInset = WindowInsetsCompat.toWindowInsetsCompat(this.view.getRootWindowInsets(), null).getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
    // Fall back to a fixed padding when no bottom inset is reported
    int padding = bottomInset == 0 ? 130 : bottomInset;
    // Stores the found layout in the activity field, then pads only its bottom; a reported inset
    // of 126 px gives a padding of 126.
    this.activity.userConsentParentLayout = (ConstraintLayout)this.activity.findViewById(R.id.user_consent_parent_layout);
    this.activity.userConsentParentLayout.setPadding(0, 0, 0, padding);
  }
}
