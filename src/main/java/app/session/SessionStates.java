package app.session;

/**
 * Names of the states of a processing capture session, for messages.
 */
public final class SessionStates {
    public static String nameOf(int state) {
        switch (state) {
            case 0:
                return "UNINITIALIZED";
            case 1:
                return "SESSION_INITIALIZED";
            case 2:
                return "ON_CAPTURE_SESSION_STARTED";
            case 3:
                return "ON_CAPTURE_SESSION_ENDED";
            default:
                return "CLOSED";
        }
    }
}
