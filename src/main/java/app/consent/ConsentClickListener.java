package app.consent;

import android.view.View;

import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;

public final class ConsentClickListener implements View.OnClickListener {
  public final UserConsentActivity activity;
  public final String challenge;

  public ConsentClickListener(UserConsentActivity activity, String challenge){
    this.activity = activity;
    this.challenge = challenge;
  }

  @Override
  public final void onClick(View view){
    // Leaves activity.selectedNumber as it was and submits with whatever option is already
    // selected.
    this.activity.startFactor(this.challenge);
  }
}
