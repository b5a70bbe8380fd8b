package camera;

/**
 * Listener types of the camera controller that the capture screen keeps references to.
 */
public final class CameraController {
    public interface PictureListener {
    }

    public interface PreviewListener {
    }

    public interface FocusListener {
    }
}
