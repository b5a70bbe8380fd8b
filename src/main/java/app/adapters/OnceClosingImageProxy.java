package app.adapters;

import androidx.camera.core.ForwardingImageProxy;
import androidx.camera.core.ImageProxy;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An image proxy that passes {@link #close()} on to the wrapped image only the first time.
 */
public final class OnceClosingImageProxy extends ForwardingImageProxy {
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public OnceClosingImageProxy(ImageProxy imageProxy) {
        super(imageProxy);
    }

    @Override
    public final void close() {
        // getAndSet checks and sets the flag in one atomic step, so concurrent closes still reach
        // the wrapped image once.
        if (!closed.getAndSet(true)) {
            super.close();
        }
    }
}
