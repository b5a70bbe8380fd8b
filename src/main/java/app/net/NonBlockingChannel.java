/*
 * Subclass of je.a_2 whose blocking-mode and close hooks both throw AbstractMethodError whenever
 * they are invoked.
 */
package app.net;

public final class NonBlockingChannel extends je.a_2 {

    @Override
    protected void implConfigureBlocking(boolean cfg) {
        throw new AbstractMethodError();
    }

    @Override
    protected void implCloseSelectableChannel() {
        throw new AbstractMethodError();
    }
}
