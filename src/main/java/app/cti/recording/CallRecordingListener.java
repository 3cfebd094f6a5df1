package app.cti.recording;

/**
 * The screen that lists the CTI call states (CallRecordingFragment); its rows hold it to report
 * that a call's recording changed.
 */
public interface CallRecordingListener {

    void onCallRecordingUpdated();
}
