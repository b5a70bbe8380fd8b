package app.callbacks;

/**
 * A camera's control as the capture pipeline sees it: its metering control.
 */
public final class CameraControlImpl {
    public CaptureControl captureControl;
}
