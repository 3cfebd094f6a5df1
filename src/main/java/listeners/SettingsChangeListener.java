package listeners;

import java.util.List;

/**
 * Told by AppSettings.commitPendingChanges which keys changed. The list is cleared right after
 * the call, so it must not be kept.
 */
public interface SettingsChangeListener {
    void onSettingsChanged(List<String> changedKeys);
}
