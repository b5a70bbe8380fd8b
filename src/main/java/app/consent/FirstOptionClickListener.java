/*
 * Click handler that stores the first challenge option as the activity's selectedNumber and then
 * calls startFactor with the stored challenge; challengeOptions needs at least one entry.
 */
package app.consent;

import android.view.View;

import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;

public final class FirstOptionClickListener implements View.OnClickListener {
  public final UserConsentActivity activity;
  public final String challenge;

  public FirstOptionClickListener(UserConsentActivity activity, String challenge){
    this.activity = activity;
    this.challenge = challenge;
  }

  @Override
  public final void onClick(View view){
    UserConsentActivity activity = this.activity;
    String challenge = this.challenge;
    activity.selectedNumber = activity.authRequestModel.metadata.challengeOptions.get(0);
    activity.startFactor(challenge);
  }
}
