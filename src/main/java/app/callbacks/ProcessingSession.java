package app.callbacks;

import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.SessionConfig;

import java.util.List;

import app.session.RequestOptions;

/**
 * A capture session whose requests go through a session processor. Options and capture requests
 * made before the processor session has started are kept and replayed once it has.
 */
public final class ProcessingSession {
    /**
     * The processor the session hands its work to.
     */
    public interface Processor {
        void onCaptureSessionStarted();

        void setOptions(RequestOptions options);

        void submit(List<CaptureConfig> captureRequests);
    }

    public SessionSettings settings;
    public int state;
    public SessionConfig sessionConfig;
    public ProcessorSession processorSession;
    public int sessionId;
    public Processor processor;
    public RequestOptions pendingOptions;
    public List<CaptureConfig> pendingCaptureRequests;

    /** State 3: the processor session has started (see CallbackAdapter). */
    public void applyOptions(RequestOptions options) {
        if (state != 3) {
            pendingOptions = options;
            return;
        }
        pendingOptions = null;
        processor.setOptions(options);
    }

    public void issueCaptureRequests(List<CaptureConfig> captureRequests) {
        if (state != 3) {
            pendingCaptureRequests = captureRequests;
            return;
        }
        processor.submit(captureRequests);
    }
}
