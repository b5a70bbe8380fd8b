package face;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.face.Face;

/** Searches for faces in an image. */
public interface FaceDetector extends Closeable, LifecycleObserver {

    /**
     * Closes the {@link FaceDetector} instance. Also invoked when the observed lifecycle is
     * destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    void close();

    /**
     * Detects faces on the input image.
     *
     * @param image a {@link InputImage} representation of the image on which to perform
     *     face detection.
     */
    Task<List<Face>> detectFaces(InputImage image);
}
