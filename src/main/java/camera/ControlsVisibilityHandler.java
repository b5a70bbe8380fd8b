package camera;

/**
 * Told by the bubble view whether the capture controls should be visible.
 */
public interface ControlsVisibilityHandler {
    void setControlsVisible(boolean visible);
}
