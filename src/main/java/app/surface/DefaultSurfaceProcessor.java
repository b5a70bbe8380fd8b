package app.surface;

/**
 * A surface processor as the task gate in {@link OpenConnectionTask} sees it: whether it has been
 * released. The processing itself is CameraX's own (androidx.camera.core.processing
 * .DefaultSurfaceProcessor, whose state is private to it).
 */
public class DefaultSurfaceProcessor {
    public boolean released;
}
