/*
 * Carries a meet id from the app's conference and event screens into the embedded meet UI. The
 * activity has no screen of its own: onCreate either reopens the running meet for the "show"
 * action or asks LiveMeetManager to join by id. The join callback then opens the meet screen,
 * shows a waiting room for a personal room, or reports the failure. Each branch of onCreate and
 * each callback ends in finish().
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.meetroom.AnonymousWaitingRoomFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.sdk.meet.model.Meet;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import logging.Logger2;

import org.parceler.Parcels;

/**
 * Joins a collaboration meet and hands over to the meet screen of the embedded UI. Started for a
 * meet of a conference or of an event (its web meet), and with the action "show" from the meet's
 * notification, which only brings the running meet back.
 */
public class MeetActivity extends AppCompatActivity {

    private static final String TAG = "MeetActivity";
    private static final String EXTRA_MEET_ID = "meetId";

    /**
     * The meet set up for a conference.
     */
    public static void startMeetActivity(MainFragmentActivity activity, Meet meet, Conference conference) {
        // A non-empty session key wins over the meet's ID; with an empty or null session key the
        // ID is joined instead.
        String meetId = !TextUtils.isEmpty(meet.getSessionKey()) ? meet.getSessionKey() : meet.getID();
        start(activity, meetId);
    }

    /**
     * The web meet scheduled for an event.
     */
    public static void startWebMeetActivity(MainFragmentActivity activity, String meetId, EventView eventView) {
        start(activity, meetId);
    }

    /**
     * Both public starters end here, and the meet id is the only extra, read back in onCreate
     * under the same key.
     */
    private static void start(MainFragmentActivity activity, String meetId) {
        Intent intent = new Intent(activity, MeetActivity.class);
        intent.putExtra(EXTRA_MEET_ID, meetId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An intent started without extras returns null here; the empty Bundle makes the getString
        // calls below return null instead of throwing.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // The "show" check comes before the meet id is read, so such an intent never starts a new
        // join, and its whole extras are passed on to the navigator.
        if ("show".equals(extras.getString("action"))) {
            Navigator.navigateToMeet(this, extras);
            finish();
            return;
        }
        String meetId = extras.getString(EXTRA_MEET_ID);
        // With no id there is nothing to join, so the activity closes without calling the manager.
        if (TextUtils.isEmpty(meetId)) {
            finish();
            return;
        }
        // The result arrives only through this callback, and the activity stays open until one of
        // its methods runs.
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetUrl) {
                // Unlike the "show" branch, the meet screen is opened here with an empty Bundle.
                Navigator.navigateToMeet(MeetActivity.this, new Bundle());
                finish();
            }

            @Override
            public void onMeetJoinFailed(int code, String message) {
                Logger2.error(TAG, "join failed " + code + " " + message);
                Toast.makeText(MeetActivity.this, R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
                // The manager's binder object is copied into a new VO, wrapped with Parceler into
                // the arguments together with the meet id as the session code, and handed to the
                // container activity that shows the anonymous waiting room.
                BinderObjectVO room = new BinderObjectVO();
                room.copyFrom(LiveMeetManager.getInst().getBinderObject());
                Bundle args = new Bundle();
                args.putParcelable("BinderObjectVO", Parcels.wrap(room));
                args.putString("sessioncode", meetId);
                UIDevice.showAdaptiveUI(MeetActivity.this, Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                        AnonymousWaitingRoomFragment.class.getName(), args);
                finish();
            }
        }, null);
    }
}
