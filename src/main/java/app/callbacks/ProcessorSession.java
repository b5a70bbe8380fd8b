package app.callbacks;

import androidx.camera.core.impl.SessionProcessorSurface;

import java.util.List;

/**
 * The session processor's side of a started capture session: its settings and the surfaces it
 * renders to.
 */
public final class ProcessorSession {
    public final SessionSettings settings;
    public final List<SessionProcessorSurface> surfaces;

    public ProcessorSession(SessionSettings settings, List<SessionProcessorSurface> surfaces) {
        this.settings = settings;
        this.surfaces = surfaces;
    }
}
