package recordings;

/**
 * The call recordings screen (CallRecordingsFragment), as its list's rows see it: after an action
 * on a recording (save, discard, pause, resume) they ask it to load the recordings again.
 */
public interface CallRecordingListener {

    void loadRecordings();
}
