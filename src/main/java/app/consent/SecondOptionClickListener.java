/*
 * Click handler that stores the second challenge option (index 1) as the activity's selectedNumber
 * before calling startFactor with the stored challenge; challengeOptions needs at least two
 * entries.
 */
package app.consent;

import android.view.View;

import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;

public final class SecondOptionClickListener implements View.OnClickListener {
  public final UserConsentActivity activity;
  public final String challenge;

  public SecondOptionClickListener(UserConsentActivity activity, String challenge){
    this.activity = activity;
    this.challenge = challenge;
  }

  @Override
  public final void onClick(View view){
    UserConsentActivity activity = this.activity;
    String challenge = this.challenge;
    activity.selectedNumber = activity.authRequestModel.metadata.challengeOptions.get(1);
    activity.startFactor(challenge);
  }
}
