/*
 * Runs one deferred action chosen by an integer kind, casting its stored target and argument to
 * the classes that kind expects. The actions are: mark a camera use case inactive, pass a
 * session-ready event to a wrapped callback, hand a work item to a queue worker, start Crashlytics
 * background initialization, or dismiss a success dialog and finish an activity. Kinds without
 * their own case, such as 2 and 6, run the default branch. A target or argument of the wrong class
 * throws ClassCastException when the task runs, not when it is built.
 */
package app.callbacks;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.net.Uri;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.settings.SettingsProvider;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.utils.SuccessDialog;

import compat.CaptureSessionCompat;
import workers.QueueWorker;
import workitems.WorkItem;

import java.util.Objects;
import java.util.logging.Logger;

public final class ActionTask implements Runnable {
  /**
   * Selects the branch in run, and target and argument must be of the classes that branch casts
   * them to.
   */
  public final int kind;
  public final Object target;
  public final Object argument;

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CameraImpl camera = (CameraImpl) this.target;
        String useCaseId = (String) this.argument;
        Objects.requireNonNull(camera);
        camera.debugLog("Use case " + useCaseId + " INACTIVE", null);
        camera.useCaseAttachState.setUseCaseInactive(useCaseId);
        // The configuration is refreshed after the attach state changes, so it is rebuilt with
        // this use case already inactive.
        camera.updateCaptureSessionConfig();
        return;
      case 1:
        CaptureSessionCompat.StateCallbackWrapper wrapper = (CaptureSessionCompat.StateCallbackWrapper) this.target;
        wrapper.callback.onReady((CameraCaptureSession) this.argument);
        return;
      case 3:
        QueueWorker worker = (QueueWorker) this.target;
        WorkItem workItem = (WorkItem) this.argument;
        Logger logger = QueueWorker.logger;
        worker.process(workItem);
        return;
      case 4:
        ((CrashlyticsCore) this.target).doBackgroundInitializationAsync((SettingsProvider) this.argument);
        return;
      case 5:
        HomeActivity homeActivity = (HomeActivity) this.target;
        SuccessDialog successDialog = (SuccessDialog) this.argument;
        Objects.requireNonNull(homeActivity);
        successDialog.dismiss();
        homeActivity.finish();
        try {
          // The VIEW intent is sent only when the activity is flagged as a transfer, and the flag
          // is cleared only after startActivity returns.
          if (!homeActivity.isVidTransfer) {
            return;
          }
          Uri parse = Uri.parse("sampleapp-transfer://complete");
          Intent intent = new Intent("android.intent.action.VIEW", parse);
          intent.setAction("android.intent.action.VIEW");
          intent.putExtra("complete", true);
          homeActivity.startActivity(intent);
          homeActivity.isVidTransfer = false;
          return;
        } catch (Exception e) {
          return;
        }
      case 7:
        AddVCActivity addVCActivity = (AddVCActivity) this.target;
        SuccessDialog successDialog3 = (SuccessDialog) this.argument;
        Objects.requireNonNull(addVCActivity);
        successDialog3.dismiss();
        addVCActivity.finish();
        addVCActivity.animateBack();
        return;
      default:
        EnrollPinActivity enrollPinActivity = (EnrollPinActivity) this.target;
        SuccessDialog successDialog2 = (SuccessDialog) this.argument;
        Objects.requireNonNull(enrollPinActivity);
        successDialog2.dismiss();
        enrollPinActivity.finish();
        return;
    }
  }

  /**
   * The parameters come in the order target, argument, kind, which differs from the field order.
   */
  public ActionTask(Object target, Object argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }
}
