package strictmode;

/**
 * The fragment strict-mode policy in force.
 */
public enum StrictModePolicy {
    INSTANCE
}
