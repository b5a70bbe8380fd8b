package callbacks;

import android.util.DisplayMetrics;
import android.view.Display;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import app.camera.CameraBindTask;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * One Runnable for the capture screen's deferred start-up steps; `type` selects the step.
 */
public final class StartupRunnable implements Runnable {

    public final CFACaptureCardNativeActivityX activity;
    public final int type;

    public StartupRunnable(CFACaptureCardNativeActivityX activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 5: {
                // The preview view is attached now: bind the back camera's preview, capture and
                // analysis use cases once the camera provider is ready, sized to the display.
                Display display = activity.previewView.getDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(activity);
                future.addListener(new CameraBindTask(activity, future, metrics, display.getRotation(), -1,
                        CameraSelector.DEFAULT_BACK_CAMERA), ContextCompat.getMainExecutor(activity));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown step " + type);
        }
    }
}
