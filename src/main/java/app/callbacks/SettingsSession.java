package app.callbacks;

/**
 * A capture session that applies request settings and keeps the configuration it was set up
 * with, so that the configuration's settings can be applied again later.
 */
public abstract class SettingsSession {

    /** The configuration a session was set up with. */
    public static class Config {
        public Object settings;
    }

    public Config config;

    public abstract void applySettings(Object settings);
}
