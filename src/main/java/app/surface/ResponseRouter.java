/*
 * Serves three unrelated callbacks, and each callback reads the three fields under its own casts.
 * As a future resolver it schedules renderer initialization on a processor. As an API callback it
 * forwards a document unenrollment result. As a surface output listener it copies transformation
 * info into the preview's transform state and then triggers a preview update. Whoever constructs
 * it must put objects in the positions that the chosen callback casts.
 */
package app.surface;

import android.util.Size;

import androidx.camera.view.PreviewView;
import androidx.camera.view.PreviewView$a;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.util.CameraInfoSource;
import androidx.camera.core.Logger;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;

import java.util.LinkedHashMap;
import java.util.Objects;

// The three fields hold different objects depending on which callback this instance serves.
public final class ResponseRouter implements CallbackToFutureAdapter.Resolver, SurfaceOutput.Listener, ApiResponseCallback {
  public final Object cameraInfo;
  public final Object surfaceRequest;
  public final Object view;

  @Override
  public final Object attachCompleter(final CallbackToFutureAdapter.Completer completer) {
    DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) view;
    SurfaceRequest request = (SurfaceRequest) cameraInfo;
    RenderTarget target = (RenderTarget) surfaceRequest;
    Objects.requireNonNull(processor);
    // The completer is passed on to RendererInitTask, which resolves it; the fallback given
    // alongside it does nothing.
    processor.executeSafely(new RendererInitTask(processor, request, target, completer), NoOpTask.INSTANCE);
    // CallbackToFutureAdapter uses the returned string as the description of the future.
    return "Init GlRenderer";
  }

  public ResponseRouter(Object view, Object cameraInfo, Object surfaceRequest) {
    this.view = view;
    this.cameraInfo = cameraInfo;
    this.surfaceRequest = surfaceRequest;
  }

  /**
   * Passes all four result values, together with the stored map and the unenrollment listener, to
   * the document provider. obj must be a RegisterUserDataResponse, or the cast throws.
   */
  @Override
  public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object obj) {
    ((BIDDocumentProvider) view).onUnEnrollDocumentResult((LinkedHashMap) cameraInfo, (BIDDocumentProvider.IDocumentUnEnrollmentListener) surfaceRequest, success, message, errorResponse, (UserAPI.RegisterUserDataResponse) obj);
  }

  @Override
  public final void onTransformationInfoUpdated(SurfaceOutput.TransformationInfo transformationInfo) {
    PreviewView$a listener = (PreviewView$a) view;
    CameraInfoSource cameraInfoSource = (CameraInfoSource) cameraInfo;
    SurfaceOutput output = (SurfaceOutput) surfaceRequest;
    Objects.requireNonNull(listener);
    Logger.debug("PreviewView", "Preview transformation info updated. " + transformationInfo);
    // When the lens facing is null, isFrontCamera stays true and a warning is logged.
    Integer lensFacing = cameraInfoSource.getCameraInfo().getLensFacing();
    boolean isFrontCamera = true;
    if (lensFacing == null) {
      Logger.warn("PreviewView", "The lens facing is null, probably an external.");
    } else if (lensFacing.intValue() != 0) {
      isFrontCamera = false;
    }
    androidx.camera.view.b_2 transform = listener.this$0.c;
    Size size = output.size;
    Objects.requireNonNull(transform);
    Logger.debug("PreviewTransform", "Transformation info set: " + transformationInfo + " " + size + " " + isFrontCamera);
    // The crop rect, the rotation values, the output size, the front-camera flag and the mirroring
    // flag are copied into fields of the transform object that the PreviewView holds.
    transform.b = transformationInfo.getCropRect();
    transform.c = transformationInfo.getRotationDegrees();
    transform.e = transformationInfo.getTargetRotation();
    transform.a = size;
    transform.f_4 = isFrontCamera;
    transform.g = transformationInfo.isMirroring();
    transform.d = transformationInfo.getSensorRotation();
    // If the target rotation is -1, the flag d is set to true. Otherwise d is true only when the
    // view's implementation is non-null and is a d_2 instance; when it is null, d becomes false.
    if (transformationInfo.getTargetRotation() != -1) {
      PreviewView previewView = listener.this$0;
      androidx.camera.view.c_2 previewViewImplementation = previewView.b;
      if (previewViewImplementation == null || !(previewViewImplementation instanceof androidx.camera.view.d_2)) {
        previewView.d = false;
      } else {
        listener.this$0.d = true;
      }
    } else {
      listener.this$0.d = true;
    }
    // This is called last, so it reads the transform values and the flag that were just stored.
    listener.this$0.b();
  }
}
