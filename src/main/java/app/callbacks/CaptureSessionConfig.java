/*
 * Holds a fixed list of capture surfaces, built only after checking that the session manager's
 * state is 5, which the check's message calls OPENED.
 */
package app.callbacks;

import androidx.activity.o_2;

import androidx.camera.core.impl.CameraCaptureFailure;
import cameracore.CaptureSurface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CaptureSessionConfig {
    public final List<CaptureSurface> captureSurfaces;

    public CaptureSessionConfig(SessionManager sessionManager, List<CaptureSurface> list) {
        CameraCaptureFailure.checkArgument(sessionManager.state == 5, "CaptureSession state must be OPENED. Current state:" + o_2.n(sessionManager.state));
        // The surfaces are copied into a new list first, so later changes to the caller's list do
        // not reach this field.
        captureSurfaces = Collections.unmodifiableList(new ArrayList(list));
    }
}
