package sdk;

/**
 * Settings of the capture SDK, shared by its tasks; none are set yet.
 */
public final class SdkSettings {
    public static SdkSettings instance;
}
