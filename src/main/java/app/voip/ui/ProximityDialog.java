/*
 * Shows a full-screen black dialog and uses the proximity sensor to switch the display off while
 * something is near. onViewCreated looks up the sensor manager and default proximity sensor,
 * onResume registers for readings and onPause unregisters. Near readings acquire a proximity
 * screen-off wake lock made by createWakeLock, far readings release it, and onDestroy releases and
 * drops it. While shown, a volume key stops the in-app ringing sound when the active call is
 * ringing.
 */
package app.voip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VoipCallsController;

import java.util.Timer;
import java.util.TimerTask;

public class ProximityDialog extends DialogFragment implements SensorEventListener, DialogInterface.OnKeyListener {
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Stays null unless createWakeLock runs and the device supports the proximity level;
     * acquireWakeLock and releaseWakeLock skip a null lock, leaving only the black dialog.
     */
    private PowerManager.WakeLock wakeLock;

    /*
     * Acquires wakelock
     */
    private void acquireWakeLock() {
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    /*
     * Releases wakelock
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /*
     * Dismiss dialog after delay
     */
    public void dismissAfterDelay(long delayInMs) {
        // Each call starts its own Timer thread. The task dismisses allowing state loss, ignores
        // any exception from it, and cancels the timer in finally so the thread ends after its one
        // run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {
                    dismissAllowingStateLoss();
                } catch (Exception ex) {

                } finally {
                    timer.cancel();
                }
            }
        }, delayInMs);
    }

    /*
     * Creates wakelock for proximity sensor
     */
    void createWakeLock() {
        // The early return keeps one lock across repeated calls and skips creation when no
        // activity is attached.
        if (wakeLock != null || getActivity() == null) {
            return;
        }
        PowerManager _powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if (_powerManager != null && _powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            PowerManager.WakeLock _wakeLock = _powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "voipapp:voip_view");
            // Without reference counting, one release undoes any number of acquires from repeated
            // near readings.
            _wakeLock.setReferenceCounted(false);
            wakeLock = _wakeLock;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout containerLayout = new RelativeLayout(getActivity());
        // The empty layout, black background and MATCH_PARENT window size together make the dialog
        // cover the whole screen.
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog _dialog = new Dialog(getActivity());
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setContentView(containerLayout);
        if (_dialog.getWindow() != null) {
            _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            _dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return _dialog;
    }

    @Override
    public void onDestroy() {
        // release wakelock
        releaseWakeLock();
        // Once the field is cleared, acquire and release do nothing, and a later createWakeLock
        // would build a new lock.
        wakeLock = null;
        super.onDestroy();
    }

    /*
     * Handles volume key when on call to stop inapp ringing
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (getActivity() == null) {
            // not handled
        } else {
            // Returning false lets the dialog handle the key normally, which happens when
            // detached, for other keys, or when the active call is not ringing.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // custom handling for ringing tone on call
                Call _activeCall = VoipCallsController.getInstance().getActiveCall();
                // Only a ringing active call consumes the volume key: the ringing sound stops and
                // returning true marks the key as handled.
                if (_activeCall != null && _activeCall.getCallState() == Call.CallStates.Ringing) {
                    // stop the in-app ringing tone
                    EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().stopSound();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for the sensor found in onViewCreated; the matching unregister is in onPause.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (getDialog() != null) {
            // The key listener is attached on each resume, once the dialog from onCreateDialog
            // exists.
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance the proximity sensor reports; for a sensor whose maximum range
        // is 3, a reading of 3 counts as far because it is not below that maximum.
        float distance = event.values[0];
        // Readings from -3 to 3 that are below the sensor's maximum range count as near: a reading
        // of 0 turns the screen off, a reading of 5 turns it back on.
        if (distance >= -3.0f && distance <= 3.0f && distance < event.sensor.getMaximumRange()) {
            // acquire wakelock and screen will automatically go off
            acquireWakeLock();
        } else {
            // release wakelock and screen will automatically come on
            releaseWakeLock();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireActivity throws if the fragment is not attached, so this lookup needs a host
        // activity.
        sensorManager = (SensorManager) requireActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }
}
