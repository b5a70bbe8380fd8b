package com.ixdevik.kernel.ui;

/**
 * Robolectric binds Firebase Sessions' lifecycle service with no binder, so the sessions client's
 * background thread fails in Messenger.send when it reports an activity change; Crashlytics (set up
 * by its content provider before Application.onCreate, with no handler to pass on to) then ends the
 * whole test JVM (System.exit(1)). Only that failure is dropped; any other uncaught exception goes
 * to the handler the app installed.
 */
public final class UnboundFirebaseSessions {

    private UnboundFirebaseSessions() {
    }

    public static void ignoreSendFailures() {
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            StackTraceElement[] at = e.getStackTrace();
            if (e instanceof NullPointerException && at.length > 1 && at[1].getClassName().startsWith("com.google.firebase.sessions.")) {
                return;
            }
            if (appHandler != null) {
                appHandler.uncaughtException(thread, e);
            }
        });
    }
}
