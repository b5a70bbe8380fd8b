package app.callbacks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.ixdevik.blockid.sdk.fido2.FIDO2PINManagementActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.utils.SuccessDialog;

import androidx.camera.camera2.internal.compat.WrappedCallbacks;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.OpenGlRenderer;
import app.util.PrivateAccess;
import app.impl.CodecHandler;
import app.util.CodecUtils;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.Observable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.web3j.protocol.core.filters.Filter;
import org.web3j.protocol.core.methods.response.EthFilter;

/**
 * kind picks the action, and target and argument are cast to whatever that action expects. Any
 * kind above 7 runs the default branch.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ((CodecHandler)this.target).handle((CodecUtils)this.argument);
                return;
            }
            case 1: {
                // target is camera2's package-private CameraCaptureSessionCompat.StateCallbackExecutorWrapper.
                Object wrapper = this.target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession)this.argument;
                // Forwards onConfigured to the wrapped callback on whatever thread runs this task.
                WrappedCallbacks.stateCallback(wrapper).onConfigured(cameraCaptureSession);
                return;
            }
            case 2: {
                // target is camera2's package-private CameraManagerCompat.AvailabilityCallbackExecutorWrapper.
                Object wrapper = this.target;
                String string = (String)this.argument;
                WrappedCallbacks.availabilityCallback(wrapper).onCameraUnavailable(string);
                return;
            }
            case 3: {
                // target is camera-core's private observer wrapper (its mActive flag and mObserver);
                // the observer's own onNewData / onError do the work.
                Object wrapper = this.target;
                LiveDataObservable.Result result = (LiveDataObservable.Result)this.argument;
                // Results that reach an inactive wrapper are dropped.
                if (!PrivateAccess.<AtomicBoolean>get(wrapper, "mActive").get()) return;
                Observable.Observer observer = PrivateAccess.get(wrapper, "mObserver");
                if (result.completedSuccessfully()) {
                    observer.onNewData(result.getValue());
                    return;
                }
                // On an error result the observer is told of the error.
                Objects.requireNonNull(result.getError());
                observer.onError(result.getError());
                return;
            }
            case 4: {
                // camera-core's DefaultSurfaceProcessor keeps these members private; they are read
                // through PrivateAccess.
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor)this.target;
                SurfaceOutput output = (SurfaceOutput)this.argument;
                // The surface is fetched on the GL executor with a remover bound to this processor
                // and output (the processor's own remover).
                Surface surface = output.getSurface(PrivateAccess.get(processor, "mGlExecutor"),
                        event -> PrivateAccess.call(processor, "lambda$onOutputSurface$3", output, event));
                OpenGlRenderer renderer = PrivateAccess.get(processor, "mGlRenderer");
                // Registration needs an initialized renderer on the GL thread. A surface that is
                // already mapped keeps its entry.
                renderer.registerOutputSurface(surface);
                PrivateAccess.<Map<SurfaceOutput, Surface>>get(processor, "mOutputSurfaces").put(output, surface);
                return;
            }
            case 5: {
                JobService jobService = (JobInfoSchedulerService)this.target;
                JobParameters jobParameters = (JobParameters)this.argument;
                // false tells the job scheduler not to reschedule this job.
                jobService.jobFinished(jobParameters, false);
                return;
            }
            case 6: {
                FIDO2PINManagementActivity.callOnPinManagementError((FIDO2PINManagementActivity)this.target, (Exception)this.argument);
                return;
            }
            case 7: {
                AddVCActivity addVCActivity = (AddVCActivity)this.target;
                SuccessDialog successDialog = (SuccessDialog)this.argument;
                int n = AddVCActivity.DEFAULT_VALUE;
                Objects.requireNonNull(addVCActivity);
                // The dialog is dismissed before the activity finishes, and the finish transition
                // is applied after finish().
                successDialog.dismiss();
                addVCActivity.finish();
                addVCActivity.animateBack();
                return;
            }
            default: {
                // Filter's own polling step (private to web3j's Filter), read through PrivateAccess.
                PrivateAccess.call((Filter)this.target, "lambda$run$0", (EthFilter)this.argument);
                return;
            }
        }
    }

    /**
     * Argument order is target, argument, kind.
     */
    public TaskRunner(Object object, Object object2, int n) {
        this.kind = n;
        this.target = object;
        this.argument = object2;
    }
}
