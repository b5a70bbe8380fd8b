package app.callbacks;

import androidx.camera.core.Logger;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.UseCaseAttachState;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A camera as its use-case tasks see it: which use cases are attached and active, the session
 * configuration made from them, its control, and the executor its work runs on.
 */
public final class CameraImpl {
    public final String cameraId;
    public final UseCaseAttachState useCaseAttachState;
    public final CameraControlImpl cameraControl;
    public final Executor executor;
    public RepeatingUseCase repeatingUseCase;
    public SessionConfig captureSessionConfig;

    public CameraImpl(String cameraId, CameraControlImpl cameraControl, Executor executor) {
        this.cameraId = cameraId;
        this.executor = executor;
        this.useCaseAttachState = new UseCaseAttachState(cameraId);
        this.cameraControl = cameraControl;
    }

    public static String useCaseId(RepeatingUseCase useCase) {
        return useCase.getName() + useCase.hashCode();
    }

    public static String useCaseId(UseCase useCase) {
        return useCase.getName() + useCase.hashCode();
    }

    public void debugLog(String message, Throwable throwable) {
        Logger.d("Camera2CameraImpl", String.format("{%s} %s", this, message), throwable);
    }

    /**
     * Attaches the use cases not attached yet, then rebuilds the session configuration.
     */
    public void attachUseCases(List<UseCase> useCases) {
        for (UseCase useCase : useCases) {
            String id = useCaseId(useCase);
            if (!useCaseAttachState.isUseCaseAttached(id)) {
                useCaseAttachState.setUseCaseAttached(id, useCase.getSessionConfig(), useCase.getCurrentConfig(),
                        useCase.getAttachedStreamSpec(), Collections.singletonList(useCase.getCurrentConfig().getCaptureType()));
            }
        }
        updateCaptureSessionConfig();
    }

    /**
     * The session configuration made from the active and attached use cases, or none while they
     * do not make a valid one.
     */
    public void updateCaptureSessionConfig() {
        SessionConfig.ValidatingBuilder builder = useCaseAttachState.getActiveAndAttachedBuilder();
        captureSessionConfig = builder.isValid() ? builder.build() : null;
    }
}
