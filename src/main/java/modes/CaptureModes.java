package modes;

import settings.CaptureSettings;

/**
 * Name of a capture profile kept as an int (1-based; 0 is no profile).
 */
public final class CaptureModes {
    public static String nameOf(int profile) {
        if (profile == 0) {
            return null;
        }
        return CaptureSettings.Profile.values()[profile - 1].name();
    }
}
