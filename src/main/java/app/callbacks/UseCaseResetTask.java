/*
 * Runnable that resets one camera use case. It updates the attach state with the new configs,
 * refreshes the repeating use case, resets the capture session and rebuilds its config. A new
 * session is opened only when the camera state is 4.
 */
package app.callbacks;

import app.cameracore.SessionSetup;
import app.cameracore.UseCaseSetup;

/**
 * A block of code to be executed asynchronously (as a Runnable).
 */
public final class UseCaseResetTask
implements Runnable {
    public final CameraSessionManager owner;
    public final String useCase;
    public final SessionSetup config;
    public final UseCaseSetup state;

    public UseCaseResetTask(CameraSessionManager owner, String useCase, SessionSetup config, UseCaseSetup state) {
        this.owner = owner;
        this.useCase = useCase;
        this.config = config;
        this.state = state;
    }

    @Override
    public final void run() {
        CameraSessionManager cameraManager = this.owner;
        String useCaseId = this.useCase;
        SessionSetup sessionSetup = this.config;
        UseCaseSetup useCaseSetup = this.state;
        cameraManager.debugLog("Use case " + useCaseId + " RESET", null);
        cameraManager.attachState.updateUseCase(useCaseId, sessionSetup, useCaseSetup);
        cameraManager.updateRepeatingUseCase();
        cameraManager.resetCaptureSession();
        cameraManager.updateCaptureSessionConfig();
        // Any state other than 4 leaves the session reset without reopening it.
        if (cameraManager.state == 4) {
            cameraManager.openCaptureSession();
        }
    }
}
