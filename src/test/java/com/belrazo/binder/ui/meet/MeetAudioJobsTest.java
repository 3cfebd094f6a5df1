/*
 * Checks that the host, once in a meet, joins its internet audio from the voice menu. It then
 * checks that the speaker button flips the speakerphone both in the system AudioManager and in the
 * meet's own audio manager.
 */
package com.belrazo.binder.ui.meet;

import static com.belrazo.binder.ui.meet.MeetScreen.tapItem;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host joins the meet's internet audio from the meet screen and routes it to the speaker. */
@RunWith(RobolectricTestRunner.class)
public class MeetAudioJobsTest {

    @Test
    public void joinsTheAudioAndRoutesItToTheSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The record-audio permission is granted before the meet is reached, so the screen finds
        // it already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveMeetActivity screen = MeetScreen.fromHost().get();
        AudioManager audio = app.getSystemService(AudioManager.class);

        tap(screen.findViewById(R.id.btn_voice));
        tapItem((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.Call_using_Internet_Audio));
        // Both parts must hold: the meet's audio manager exists and my roster entry is in the VoIP
        // channel.
        assertTrue("in the VoIP audio", waitFor(() -> LiveMeetManager.getInst().getMXAudioManager() != null
                && LiveMeetManager.getInst().getMyRoster().isInVoipChannel()));
        // The state is read before the tap, so the test holds whatever the speaker starts as;
        // false before means both managers must report true after.
        boolean before = audio.isSpeakerphoneOn();
        tap(screen.findViewById(R.id.btn_speaker));
        assertEquals(!before, audio.isSpeakerphoneOn());
        assertEquals(!before, LiveMeetManager.getInst().getMXAudioManager().isSpeakerphoneOn());
    }
}
