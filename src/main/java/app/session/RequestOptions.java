package app.session;

import androidx.camera.core.impl.Config;

/**
 * Capture request options set on a processing session.
 */
public final class RequestOptions {
    public final Config config;

    public RequestOptions(Config config) {
        this.config = config;
    }
}
