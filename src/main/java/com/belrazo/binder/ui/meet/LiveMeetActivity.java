/*
 * Hosts a meeting or call screen. On first creation it may start the meet service, then fills the
 * root container with one fragment chosen by the call_type extra. Screen sharing is unhidden on
 * create and resume and hidden on pause. The static factories build intents carrying the extras
 * this activity reads. Volume keys control the voice-call stream until the activity is destroyed.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.sdk.R;

/**
 *
 * Live Meet Activity, which will be launched when user join meet
 *
 */
public class LiveMeetActivity extends MXActivity {

    /**
     * Read from the meet_foreground_notification extra; when true, finishing the activity opens
     * its parent activity.
     */
    private boolean foregroundNotification;

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new meet screen shows a running screen share: the hide of a meet screen paused before it ends.
        LiveMeetManager.getInst().hideScreenSharing(false);
        // Only on a fresh start, not on recreation after rotation or restore, so the meet service
        // is not started again.
        if (savedInstanceState == null) {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_service)) {
                LiveMeetManager.getInst().startMeetService(this);
            }
        }
        // Called before the layout is inflated, since the WebView setting must come before any
        // WebView is created.
        WebView.enableSlowWholeDocumentDraw();
        super.setContentView(R.layout.activity_live_meet);
        Intent intent = super.getIntent();
        Bundle data = null;
        if (intent != null) {
            foregroundNotification = intent.getBooleanExtra("meet_foreground_notification", false);
            data = intent.getExtras();
        }
        // A fragment already in MX_RootView was restored with the activity, so none is added and
        // no second one is stacked.
        AbsMeetFragment fragment = (AbsMeetFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.MX_RootView);
        if (fragment == null) {
            // call_type 1 selects the PBX call and 0 the audio call. Any other value, including 2
            // when the extra is absent, selects the live meet fragment. The intent extras become
            // the fragment's arguments.
            int callType = getCallType(intent);
            switch(callType) {
                case 1:
                    FragmentUtil.addFragmentById(getSupportFragmentManager(), new PBXCallFragment(), data,
                            PBXCallFragment.class.getSimpleName(), R.id.MX_RootView);
                    break;

                case 0:
                    FragmentUtil.addFragmentById(getSupportFragmentManager(), new AudioCallFragment(), data,
                            AudioCallFragment.class.getSimpleName(), R.id.MX_RootView);
                    break;

                default:
                    FragmentUtil.addFragmentById(getSupportFragmentManager(), new LiveMeetFragment(), data,
                            LiveMeetFragment.class.getSimpleName(), R.id.MX_RootView);
                   break;
            }
        }
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when finishing after a launch from the foreground notification. The parent is
        // opened, and the back stack is rebuilt when this is the task root or a new task is
        // needed. With no parent declared, screen sharing is hidden and the method returns early.
        if(super.isFinishing() && foregroundNotification) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                LiveMeetManager.getInst().hideScreenSharing(true);
                return;
            }
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || super.isTaskRoot()) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
        // Hide screen sharing while this activity is paused.
        LiveMeetManager.getInst().hideScreenSharing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        LiveMeetManager.getInst().hideScreenSharing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds NEW_TASK when called from an Application context, which has no task to launch into.
     * call_type is written after the data extras, so it overrides a same-named key in data.
     */
    public static Intent getStartIntent(Context context, Bundle data, int callType) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_MEET));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (data!= null) {
            intent.putExtras(data);
        }
        intent.putExtra("call_type", callType);
        return intent;
    }

    private int getCallType(Intent intent) {
        int callType = 2;
        if (intent != null)
            callType = intent.getIntExtra("call_type", 2);

        return callType;
    }

    /**
     * Variant for a floating panel: carries panel_id and floating_orientation instead of a Bundle.
     */
    public static Intent getStartIntent(Context context, int panelId, int floatingOrientation, int callType) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_MEET));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("panel_id", panelId);
        intent.putExtra("floating_orientation", floatingOrientation);
        intent.putExtra("call_type", callType);
        return intent;
    }
}
