package settings;

import app.helpers.OrientationFusion;

/**
 * Capture profile choice: one of three profiles is selected at start-up. It also holds the
 * device orientation fused from the motion sensors.
 */
public final class CaptureSettings extends OrientationFusion {
    public enum Profile {
        FIRST, SECOND, THIRD
    }

    public final Profile firstProfile = Profile.FIRST;
    public final Profile secondProfile = Profile.SECOND;
    public final Profile thirdProfile = Profile.THIRD;
    public Profile selectedProfile = Profile.THIRD;

    /**
     * Switch cases by profile ordinal: ordinals[p.ordinal()] is 1, 2 or 3.
     */
    public static final class ModeMapping {
        public static final int[] ordinals = {1, 2, 3};
    }
}
