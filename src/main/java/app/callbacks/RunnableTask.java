package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import com.ixdevik.fido2authenticator.fido2.Fido2Thread;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.utils.SuccessDialog;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.utils.Threads;
import androidx.core.util.Consumer;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.imagecapture.RequestWithCallback;
import app.util.PrivateAccess;
import camera.SurfaceResult;
import processing.OutputNode;

import java.util.Objects;

/**
 * A versatile implementation of Runnable that handles multiple types of tasks based on a 'kind' identifier.
 */
public final class RunnableTask implements Runnable {
    // Identifier determining which specific logic to execute
    public final int kind;
    // Primary context or object required for the task (e.g., Activity or Surface)
    public final Object first;
    // Secondary data or object used in conjunction with the primary object
    public final Object second;

    /**
     * @param kind The task type identifier
     * @param first Primary object (e.g., the component being operated on)
     * @param second Secondary object (e.g., the data or listener)
     */
    public RunnableTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Executes specific logic based on the 'kind' identifier
        switch (this.kind) {
            case 0:
                CaptureSessionController owner = (CaptureSessionController) first;
                CameraCaptureCallback captureCallback = (CameraCaptureCallback) second;
                CaptureSessionController.CaptureCallbackSet callbackSet = owner.captureCallbacks;
                // The callback is removed from both collections so callbacks and callbackExecutors
                // stay in step; removing it from only one would leave a stale entry.
                callbackSet.callbacks.remove(captureCallback);
                callbackSet.callbackExecutors.remove(captureCallback);
                return;
            case 1:
                Surface surface = (Surface) first;
                SurfaceTexture surfaceTexture = (SurfaceTexture) second;
                // Both the Surface and its SurfaceTexture are released here, so neither may be
                // used after this task runs.
                surface.release();
                surfaceTexture.release();
                return;
            case 2:
                Consumer resultConsumer = (Consumer) first;
                Surface surface2 = (Surface) second;
                resultConsumer.accept(new SurfaceResult(3, surface2));
                return;
            case 3:
                // first is camera-core's package-private ProcessingRequest, second the failure;
                // its private callback is read through PrivateAccess.
                Object processingRequest = first;
                ImageCaptureException failure = (ImageCaptureException) second;
                RequestWithCallback controller = PrivateAccess.get(processingRequest, "mCallback");
                Objects.requireNonNull(controller);
                // Must run on the main thread; checkMainThread enforces it before the controller
                // is touched.
                Threads.checkMainThread();
                // An aborted request is left alone; otherwise the callback marks the capture
                // complete and reports the failure.
                if (!controller.isAborted()) {
                    controller.onProcessFailure(failure);
                }
                return;
            case 4:
                LiveDataObservable observable = (LiveDataObservable) first;
                androidx.lifecycle.Observer observer = (androidx.lifecycle.Observer) second;
                observable.getLiveData().removeObserver(observer);
                return;
            case 5:
                OutputNode outputNode = (OutputNode) first;
                OutputNode.OutputListener outputListener = (OutputNode.OutputListener) second;
                // The listener is added without a duplicate check, so posting this twice with the
                // same listener adds it twice.
                outputNode.listeners.add(outputListener);
                return;
            case 6:
                Fido2Thread owner2 = (Fido2Thread) first;
                Fido2Thread.reportError(owner2, (Exception) second);
                return;
            // Every kind other than 0 to 6 lands here, so first must be an ApplicationAuthActivity
            // and second a SuccessDialog.
            default:
                ApplicationAuthActivity owner3 = (ApplicationAuthActivity) first;
                Dialog dialog = (SuccessDialog) second;
                // Dismiss the dialog, then return the result or post the next step
                dialog.dismiss();
                // Restore and transfer flows return RESULT_OK and finish; any other flow posts the
                // next step to run later on this thread's looper.
                if (owner3.isForAccountRestore || owner3.isForVidTransfer) {
                    owner3.setResult(Activity.RESULT_OK);
                    owner3.finish();
                } else new Handler().post(new androidx.activity.g_2(owner3, 7));
        }
    }
}
