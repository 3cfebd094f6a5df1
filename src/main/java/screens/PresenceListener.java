package screens;

/**
 * Told by the presence panel when the user's presence activity changes: active (available) or not.
 */
public interface PresenceListener {
    void onPresenceActivityChanged(boolean active);
}
