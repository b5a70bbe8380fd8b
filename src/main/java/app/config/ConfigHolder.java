package app.config;

/**
 * Answer of the restore-configuration check; its listener is told to show the restore options.
 */
public final class ConfigHolder {
    public interface Listener {
        void showRestoreView();
    }
}
