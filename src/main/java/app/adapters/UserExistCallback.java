package app.adapters;

import android.graphics.Bitmap;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;
import com.dravelia.catfishair.activity.FaceDetectionTask;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Face detection on the front image has finished: the captured images go on, as on a failed
 * detection, to review or cropping.
 */
public final class UserExistCallback implements OnSuccessListener<Object> {
    public final FaceDetectionTask task;
    public final Bitmap bitmap;

    public UserExistCallback(FaceDetectionTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public final void onSuccess(Object detectedFaces) {
        CFACaptureCardNativeActivityX.CaptureCallback.deliverResult(task.host);
    }
}
