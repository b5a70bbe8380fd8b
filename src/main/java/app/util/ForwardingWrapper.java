/*
 * Forwards every CameraInfoSource call to the object passed to the constructor and returns its
 * results unchanged. getSelf is the one method that does not call through; it returns the same
 * wrapped object from a second field. The wrapper adds no state or checks, so a null callback
 * fails with NullPointerException on the first forwarded call.
 */
package app.util;

import java.util.List;
import java.util.concurrent.Executor;

public final class ForwardingWrapper implements CameraInfoSource {
    public ForwardingWrapper(final CameraInfoSource callback) {
        super();
        // Both fields hold the same callback, so getSelf exposes the wrapped object, never this
        // wrapper.
        delegate = callback;
        self = callback;
    }

    @Override
    public final int getSize() {
        return delegate.getSize();
    }

    @Override
    public final CameraInfoSource getSelf() {
        return self;
    }

    @Override
    public final void addListener(Executor executor, CameraCallback j) {
        delegate.addListener(executor, j);
    }

    @Override
    public final String getName() {
        return delegate.getName();
    }

    @Override
    public final void addListener(CameraCallback j) {
        delegate.addListener(j);
    }

    @Override
    public final int getCount() {
        return delegate.getCount();
    }

    @Override
    public final String getTag() {
        return delegate.getTag();
    }

    @Override
    public final List getItem(int i) {
        return delegate.getItem(i);
    }

    @Override
    public final int getIndex(int n) {
        return delegate.getIndex(n);
    }

    @Override
    public final CameraCharacteristicsSet getInfo() {
        return delegate.getInfo();
    }

    @Override
    public final List getEntries(int i) {
        return delegate.getEntries(i);
    }

    public final CameraInfoSource delegate;
    public final CameraInfoSource self;
}
