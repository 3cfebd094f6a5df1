package config;

/**
 * Told by UserConfigManager about each download of the user config.
 */
public interface UserConfigListener {
    void onUserConfigUpdateStarted();

    void onUserConfigUpdated();

    /**
     * The download failed; responseCode is the HTTP status, or 0 when there was no response.
     */
    void onHttpError(int responseCode, Throwable cause);
}
