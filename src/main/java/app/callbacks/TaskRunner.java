package app.callbacks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import androidx.camera.view.PreviewStreamStateObserver;
import androidx.camera.view.PreviewView;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.ixdevik.blockid.sdk.fido2.FIDO2PINManagementActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.utils.SuccessDialog;

import androidx.camera.camera2.internal.compat.CameraManagerCompat;
import app.compat.CaptureSessionCompat;
import androidx.camera.core.SurfaceOutput;
import app.futures.AsyncFunctionAdapter;
import androidx.camera.core.impl.utils.futures.FutureChain;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraInternal;
import app.impl.CodecHandler;
import app.util.CodecUtils;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.Observable;
import app.preview.CaptureWaitResolver;
import app.preview.FlowCallback;
import app.preview.WaitStepFunction;
import app.surface.DefaultSurfaceProcessor;
import app.surface.OpenGlRenderer;
import app.surface.SurfaceRemover;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import app.internal.ExecutorProvider;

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
                CaptureSessionCompat.StateCallbackWrapper wrapper = (CaptureSessionCompat.StateCallbackWrapper)this.target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession)this.argument;
                // Forwards onConfigured to the wrapped callback on whatever thread runs this task.
                wrapper.callback.onConfigured(cameraCaptureSession);
                return;
            }
            case 2: {
                CameraManagerCompat.AvailabilityCallbackWrapper wrapper = (CameraManagerCompat.AvailabilityCallbackWrapper)this.target;
                String string = (String)this.argument;
                wrapper.callback.onCameraUnavailable(string);
                return;
            }
            case 3: {
                LiveDataObservable.ObserverWrapper wrapper = (LiveDataObservable.ObserverWrapper)this.target;
                LiveDataObservable.Result result = (LiveDataObservable.Result)this.argument;
                PreviewView.StreamState idle = PreviewView.StreamState.IDLE;
                // Results that reach an inactive wrapper are dropped.
                if (!wrapper.active.get()) return;
                if (result.completedSuccessfully()) {
                    Observable.Observer observer = wrapper.observer;
                    if (!result.completedSuccessfully()) {
                        throw new IllegalStateException("Result contains an error. Does not contain a value.");
                    }
                    Object object = result.value;
                    PreviewStreamStateObserver streamObserver = (PreviewStreamStateObserver)observer;
                    Objects.requireNonNull(streamObserver);
                    CameraInternal.State state = (CameraInternal.State)object;
                    // Closing, closed, releasing and released states reset the stream to idle and
                    // cancel the pending flow.
                    if (state != CameraInternal.State.CLOSING && state != CameraInternal.State.CLOSED && state != CameraInternal.State.RELEASING && state != CameraInternal.State.RELEASED) {
                        // Opening-type states start the flow only while f is false. Any state
                        // outside both groups does nothing.
                        if (state != CameraInternal.State.OPENING && state != CameraInternal.State.OPEN && state != CameraInternal.State.PENDING_OPEN || streamObserver.f) return;
                        CameraInfoInternal cameraInfo = streamObserver.a;
                        // The stream is set to idle before the wait starts.
                        streamObserver.a(idle);
                        ArrayList arrayList = new ArrayList();
                        FutureChain chain = FutureChain.from(CallbackToFutureAdapter.getFuture(new CaptureWaitResolver(streamObserver, cameraInfo, arrayList)))
                                .transformAsync(new WaitStepFunction(streamObserver), ExecutorProvider.mainExecutor());
                        StepFunction function = new StepFunction(streamObserver, 2);
                        Executor executor = ExecutorProvider.mainExecutor();
                        FutureChain flowFuture = (FutureChain)Futures.transformAsync(chain, new AsyncFunctionAdapter(function), executor);
                        // The future is kept so a later closing state or error can cancel it.
                        streamObserver.e = flowFuture;
                        FlowCallback listener = new FlowCallback(streamObserver, arrayList, cameraInfo);
                        Executor executor2 = ExecutorProvider.mainExecutor();
                        flowFuture.addListener(new Futures.CallbackListener<>(flowFuture, listener), executor2);
                        // f is set only after the listener is attached, which keeps later open
                        // states from starting a second flow.
                        streamObserver.f = true;
                        return;
                    }
                    streamObserver.a(idle);
                    if (!streamObserver.f) return;
                    streamObserver.f = false;
                    Future future = streamObserver.e;
                    if (future == null) return;
                    // cancel(false) stops the chain without interrupting a step that is already
                    // running.
                    future.cancel(false);
                    streamObserver.e = null;
                    return;
                }
                // On an error result any pending flow is cancelled and the stream set to idle. f
                // is left as it was.
                Objects.requireNonNull(result.error);
                PreviewStreamStateObserver errorObserver = (PreviewStreamStateObserver)wrapper.observer;
                Future future = errorObserver.e;
                if (future != null) {
                    future.cancel(false);
                    errorObserver.e = null;
                }
                errorObserver.a(idle);
                return;
            }
            case 4: {
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor)this.target;
                SurfaceOutput output = (SurfaceOutput)this.argument;
                // The surface is fetched on the GL executor with a remover bound to this processor
                // and output.
                Surface surface = output.getSurface(processor.glExecutor, new SurfaceRemover(processor, output));
                OpenGlRenderer renderer = processor.renderer;
                // Both checks must pass before the map is touched. Registration needs an
                // initialized renderer on the GL thread.
                renderer.checkInitialized(true);
                renderer.checkGlThread();
                // A surface that is already mapped keeps its entry. A new one gets the
                // NO_OUTPUT_SURFACE placeholder.
                if (!renderer.outputSurfaceMap.containsKey(surface)) {
                    renderer.outputSurfaceMap.put(surface, OpenGlRenderer.NO_OUTPUT_SURFACE);
                }
                processor.outputSurfaces.put(output, surface);
                return;
            }
            case 5: {
                JobService jobService = (JobInfoSchedulerService)this.target;
                JobParameters jobParameters = (JobParameters)this.argument;
                int n = JobInfoSchedulerService.a;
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
                Filter.a((Filter)this.target, (EthFilter)this.argument);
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
