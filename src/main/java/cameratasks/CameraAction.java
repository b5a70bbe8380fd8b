package cameratasks;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Work on a camera frame is done, whatever its outcome: the frame is released so the next one
 * can arrive.
 */
public final class CameraAction implements OnCompleteListener {
    public final int kind;
    public final ImageProxy imageProxy;

    public CameraAction(ImageProxy imageProxy, int kind) {
        this.kind = kind;
        this.imageProxy = imageProxy;
    }

    @Override
    public final void onComplete(Task task) {
        imageProxy.close();
    }
}
