package listeners;

/**
 * The application's process lifecycle, as DefaultLifecycleHandler forwards it.
 */
public interface LifecycleListener {
    void onApplicationStarted();

    void onApplicationStopped();

    void onApplicationResumed();

    void onApplicationPaused();
}
