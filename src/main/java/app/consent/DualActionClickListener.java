/*
 * One click listener class serves two unrelated buttons, chosen by type, with first and second
 * holding that case's two objects untyped.
 */
package app.consent;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;

import livecamera.LiveIdFrameAnalyzer;
import livecamera.LiveIdScanController;

public final class DualActionClickListener implements View.OnClickListener {
  public final int type;
  public final Object first;
  public final Object second;

  public DualActionClickListener(Object first, Object second, int type) {
    this.type = type;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void onClick(View view) {
    // Type 0 picks the third challenge option; any other type takes the live ID picture
    switch (this.type) {
      // Expects first to be the UserConsentActivity and second the challenge string; the third
      // option is index 2, so challengeOptions needs at least three entries.
      case 0: {
        UserConsentActivity activity = (UserConsentActivity) this.first;
        String challenge = (String) this.second;
        activity.selectedNumber = activity.authRequestModel.metadata.challengeOptions.get(2);
        activity.startFactor(challenge);
        break;
      }
      default: {
        // Here first must be the LiveIdScanController and second its camera provider, or the casts
        // throw ClassCastException. The focus callback runs right after takePicture returns,
        // without waiting for LiveIdFrameAnalyzer.
        LiveIdScanController controller = (LiveIdScanController) this.first;
        androidx.camera.lifecycle.ProcessCameraProvider cameraProvider = (androidx.camera.lifecycle.ProcessCameraProvider) this.second;
        controller.analysisUseCase.takePicture(ContextCompat.getMainExecutor(controller.context), new LiveIdFrameAnalyzer(controller, cameraProvider));
        controller.liveIdListener.onFaceFocusChanged(true, "Scanning Complete", null);
        break;
      }
    }
  }
}
