package camera;

/**
 * Receiver of the camera's captured images; the capture screen casts it back to its own callback.
 */
public interface CaptureListener {
}
