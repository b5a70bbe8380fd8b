/*
 * Runs one deferred error-related action chosen by an integer kind: attach use cases to a camera,
 * then release a use count, clear a texture view's request state, log and rethrow a fragment
 * strict-mode violation, or log an exception to Crashlytics. Any other kind, including 1, reports
 * an IOException to its Fido2Thread.
 */
package app.callbacks;

import android.util.Log;

import androidx.camera.view.c_2;
import androidx.camera.view.f_2;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.ixdevik.fido2authenticator.fido2.Fido2Thread;

import androidx.camera.core.SurfaceRequest;
import kotlin.jvm.internal.Intrinsics;
import strictmode.PolicyViolation;
import strictmode.StrictModePolicy;

import java.io.IOException;
import java.util.List;

public final class ErrorTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CameraImpl camera = (CameraImpl) this.target;
        List list = (List) this.argument;
        try {
          camera.attachUseCases(list);
          return;
        } finally {
          camera.cameraControl.decrementUseCount();
        }
      case 2:
        // target is camera-view's package-private TextureViewImplementation, reached through f_2.
        Object surfaceView = this.target;
        SurfaceRequest request = (SurfaceRequest) this.argument;
        SurfaceRequest currentRequest = f_2.h(surfaceView);
        // The stored request and its companion field are cleared only when the stored request is
        // this same instance, and a different stored request is left in place.
        if (!(currentRequest == null || currentRequest != request)) {
          f_2.setH(surfaceView, null);
          f_2.setG(surfaceView, null);
        }
        Object listener = f_2.l(surfaceView);
        if (listener != null) {
          c_2.a(listener);
          f_2.setL(surfaceView, null);
          return;
        }
        return;
      case 3:
        String str = (String) this.target;
        PolicyViolation violation = (PolicyViolation) this.argument;
        Intrinsics.checkNotNullParameter(violation, "$violation");
        Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + str, violation);
        // After logging, the violation is rethrown, so it propagates out of run on whatever thread
        // runs this task.
        throw violation;
      case 4:
        ((CrashlyticsCore) this.target).logException((Throwable) this.argument);
        return;
      default:
        Fido2Thread.onIoError((Fido2Thread) this.target, (IOException) this.argument);
        return;
    }
  }

  /**
   * The parameters come in the order target, argument, kind.
   */
  public ErrorTask(Object target, Object argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }
}
