/*
 * Deferred action whose run method switches on opcode: cases 0 to 10 plus a default for any other
 * value. Each case casts target and payload to its own types, so the three constructor arguments
 * must be built as a matching set. Most cases just forward the payload to a listener or callback
 * held in target. Case 0 ties a session config update to a future. Case 6 runs an image capture
 * stage and posts its result or failure. The last two cases close activity dialogs and set the
 * activity result.
 */
package app.callbacks;

import android.app.Activity;
import android.graphics.Typeface;
import android.hardware.camera2.CameraDevice;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.camera.CameraStateHandler;
import app.capture.CaptureRequestConfig;
import app.capture.ImageCapturePipeline;
import app.control.CompleterTask;
import app.core.CaptureException;
import androidx.camera.core.SurfaceRequest;
import app.executor.HandlerExecutor;
import app.font.FontResources;
import app.util.FutureUtils;
import app.internal.ExecutorProvider;
import app.pin.PinResult;
import androidx.camera.core.impl.ImageReaderProxy;

import com.ixdevik.blockid.sdk.fido2.FIDO2PINManagementActivity;
import com.ixdevik.fido2authenticator.fido2.Fido2AsyncTaskManager;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.utils.SuccessDialog;

import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runnable that performs one of several deferred actions, chosen by {@code opcode}.
 */
public final class TaskRunnable2
        implements Runnable {

    public final int opcode;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0: {
                CameraControlImpl cameraControl = (CameraControlImpl) this.target;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.payload;
                // The id returned by updateSessionConfig goes to the resolver, so the future built
                // here is tied to this update. Its outcome is then propagated into the completer
                // passed in as payload.
                long sessionUpdateId = cameraControl.updateSessionConfig();
                SessionUpdateResolver resolver = new SessionUpdateResolver(cameraControl, sessionUpdateId);
                FutureUtils.propagate(CallbackToFutureAdapter.getFuture(resolver), completer);
                return;
            }
            case 1: {
                LegacySessionImpl legacySessionImpl = (LegacySessionImpl) this.target;
                CaptureSession captureSession = (CaptureSession) this.payload;
                // Throws NullPointerException if the session's state callback has not been set by
                // the time this runs.
                Objects.requireNonNull(legacySessionImpl.stateCallback);
                legacySessionImpl.stateCallback.notifySession(captureSession);
                return;
            }
            case 2: {
                CameraStateHandler.StateCallbackWrapper wrapper = (CameraStateHandler.StateCallbackWrapper) this.target;
                CameraDevice cameraDevice = (CameraDevice) this.payload;
                wrapper.wrappedCallback.onDisconnected(cameraDevice);
                return;
            }
            case 3: {
                CompleterTask completerTask = (CompleterTask) this.target;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.payload;
                completerTask.setCompleter(completer);
                return;
            }
            case 4: {
                androidx.camera.core.impl.ImageReaderProxy imageReader = (androidx.camera.core.impl.ImageReaderProxy) this.target;
                ImageReaderProxy.OnImageAvailableListener listener = (ImageReaderProxy.OnImageAvailableListener) this.payload;
                listener.onImageAvailable(imageReader);
                return;
            }
            case 5: {
                SurfaceRequest.InfoListener listener = (SurfaceRequest.InfoListener) this.target;
                SurfaceRequest.Info info = (SurfaceRequest.Info) this.payload;
                listener.onInfoUpdate(info);
                return;
            }
            case 6: {
                ImageCapturePipeline imageCapturePipeline = (ImageCapturePipeline) this.target;
                ImageCapturePipeline.CaptureStage captureStage = (ImageCapturePipeline.CaptureStage) this.payload;
                CaptureRequestConfig config = captureStage.getCaptureConfig();
                // Assigned only in the two catch blocks that wrap non-capture failures; the paths
                // that succeed and the CaptureException path return first.
                CaptureException error;
                try {
                    // A stage whose config has output options takes the on-disk path. Both paths
                    // post their result on the main thread.
                    if (captureStage.getCaptureConfig().outputOptions != null) {
                        // Saved output is posted with DispatchRunnable kind 3; the in-memory image
                        // below uses kind 4. Both carry the stage's config.
                        adapters.CaptureController.OutputResult saved = imageCapturePipeline.saveToDisk(captureStage);
                        ((HandlerExecutor) ExecutorProvider.mainThreadExecutor()).execute(new DispatchRunnable(config, saved, 3));
                        return;
                    }
                    androidx.camera.core.ImageProxy result = imageCapturePipeline.processImage(captureStage);
                    ScheduledExecutorService executor = ExecutorProvider.mainThreadExecutor();
                    DispatchRunnable dispatch = new DispatchRunnable(config, result, 4);
                    ((HandlerExecutor) executor).execute(dispatch);
                    return;
                } catch (CaptureException e10) {
                    // A CaptureException is passed on as it is; only out-of-memory errors and
                    // runtime exceptions are wrapped with a message below. Other Error types are
                    // not caught and leave run.
                    ImageCapturePipeline.scheduleCapture(config, e10);
                    return;
                } catch (OutOfMemoryError e12) {
                    error = new CaptureException("Processing failed due to low memory.", e12);
                } catch (RuntimeException e13) {
                    error = new CaptureException("Processing failed.", e13);
                }
                ImageCapturePipeline.scheduleCapture(config, error);
                return;
            }
            case 7: {
                FontResources.FontCallback fontCallback = (FontResources.FontCallback) this.target;
                Typeface typeface = (Typeface) this.payload;
                fontCallback.onFontRetrieved(typeface);
                return;
            }
            case 8: {
                FIDO2PINManagementActivity mActivity = (FIDO2PINManagementActivity) this.target;
                PinResult it = (PinResult) this.payload;
                FIDO2PINManagementActivity.callOnPinConfiguredResult(mActivity, it);
                return;
            }
            case 9: {
                androidx.lifecycle.LifecycleOwner owner = (androidx.lifecycle.LifecycleOwner) this.target;
                androidx.lifecycle.LifecycleObserver observer = (androidx.lifecycle.LifecycleObserver) this.payload;
                Fido2AsyncTaskManager.observeLifecycle(owner, observer);
                return;
            }
            case 10: {
                UserConsentActivity userConsentActivity = (UserConsentActivity) this.target;
                SuccessDialog dialog = (SuccessDialog) this.payload;
                String[] permissions = UserConsentActivity.REQUIRED_PERMISSIONS;
                userConsentActivity.getClass();
                // The dialog is dismissed before the activity finishes, and the result is
                // RESULT_CANCELED, whatever the dialog showed.
                dialog.dismiss();
                userConsentActivity.setResult(Activity.RESULT_CANCELED);
                userConsentActivity.finish();
                return;
            }
            default: {
                AccountVerificationActivity accountVerificationActivity = (AccountVerificationActivity) this.target;
                SuccessDialog dialog = (SuccessDialog) this.payload;
                String[] permissions = AccountVerificationActivity.REQUIRED_PERMISSIONS;
                accountVerificationActivity.getClass();
                // Clears the shared static deep link before leaving, so a later DeepLinkActivity
                // read sees null.
                DeepLinkActivity.deepLinkUrl = null;
                dialog.dismiss();
                // For app authentication the activity moves on to authentication and is neither
                // finished nor given a result here. Otherwise it returns RESULT_OK and finishes.
                if (accountVerificationActivity.isFromAppAuth) {
                    accountVerificationActivity.navigateToAuthentication();
                    return;
                }
                accountVerificationActivity.setResult(Activity.RESULT_OK);
                accountVerificationActivity.finish();
                return;
            }
        }
    }

    /**
     * Arguments come as target, payload, opcode, unlike the order of the field declarations.
     */
    public TaskRunnable2(Object target, Object payload, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.payload = payload;
    }
}
