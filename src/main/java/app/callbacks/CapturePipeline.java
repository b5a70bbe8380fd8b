package app.callbacks;

/**
 * Steps run before a still capture.
 */
public final class CapturePipeline {
    /**
     * Whether a step's trigger has been sent.
     */
    public static final class TriggerState {
        public boolean triggered;
    }

    /**
     * One still-capture run of the pipeline.
     */
    public static final class Task {
    }

    /**
     * The auto-exposure precapture step: sends the precapture trigger through the camera control.
     */
    public static final class PreCaptureTask {
        public CameraControlImpl cameraControl;
        public final TriggerState state = new TriggerState();
    }
}
