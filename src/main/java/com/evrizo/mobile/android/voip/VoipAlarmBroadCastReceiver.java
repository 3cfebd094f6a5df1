/*
 * Wakes the VoIP engine when an alarm broadcast arrives on time. The broadcast's triggerTime extra
 * is compared with the current clock. If the broadcast is under ten seconds late, a partial wake
 * lock is taken for ten seconds and, once it is held, the engine is started and force-resumed.
 * Later broadcasts are only logged.
 */
package com.evrizo.mobile.android.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.evrizo.mobile.android.EvrizoApplication;

import java.util.concurrent.TimeUnit;

import logging.Logger2;

public class VoipAlarmBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which makes the difference the whole current epoch time, so the
        // engine is not started.
        long triggerTime = intent.getLongExtra("triggerTime", 0L);
        long currTime = System.currentTimeMillis();
        long diff = currTime - triggerTime;

        Logger2.debug("VoipAlarmBroadCastReceiver",
                "received broadcast in VoipAlarmBroadCastReceiver, triggerTime diff in millis " + diff);

        // Example: an alarm triggered at 1000 ms and received at 9000 ms gives 8000, under 10000,
        // so the engine starts.
        if (diff < TimeUnit.SECONDS.toMillis(10)) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if(powerManager != null) {
                Logger2.debug("VoipAlarmBroadCastReceiver", "Acquiring WakeLock");

                PowerManager.WakeLock incomingCallWakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, " acme:incomingCallWakeLock");

                if(incomingCallWakeLock != null) {
                    // The timeout releases the lock after ten seconds, and nothing here releases
                    // it earlier.
                    incomingCallWakeLock.acquire(TimeUnit.SECONDS.toMillis(10));

                    Logger2.debug("VoipAlarmBroadCastReceiver", "WakeLock acquired : " + incomingCallWakeLock.isHeld());

                    if (incomingCallWakeLock.isHeld()) {
                        EvrizoApplication.getInstance().getMainController().startEngine();
                        Logger2.debug("VoipAlarmBroadCastReceiver", "forceResume");
                        EvrizoApplication.getInstance().getMainController().getEngine().forceResume();
                    }
                }
            }
        } else {
            Logger2.debug("VoipAlarmBroadCastReceiver", "Alarm was triggered more than 10 seconds ago, so not trying to start engine");
        }
    }
}
