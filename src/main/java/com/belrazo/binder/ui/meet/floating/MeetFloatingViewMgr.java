package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Keeps the meet going in a small window over other apps (MeetFloatViewImpl) while its screen is
 * closed, and brings the screen back, on the panel it showed, when the window is tapped.
 */
public class MeetFloatingViewMgr {
    private static final String TAG = "MeetFloatingViewMgr";
    private static final MeetFloatingViewMgr INSTANCE = new MeetFloatingViewMgr();

    private MeetFloatViewImpl floatView;
    private int panelId;
    private int callType = 2;

    private MeetFloatingViewMgr() {
    }

    public static MeetFloatingViewMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The meet screen closes while the meet goes on: the floating window shows instead, when the
     * app may draw over other apps. panelId is the panel the screen showed.
     */
    public void switchToFloating(int panelId, Activity activity) {
        if (!LiveMeetManager.isMeetInProgress()) {
            return;
        }
        Context context = ApplicationDelegate.getContext();
        if (!Settings.canDrawOverlays(context)) {
            Log.w(TAG, "switchToFloating: no permission to draw over other apps");
            return;
        }
        this.panelId = panelId;
        if (activity != null && activity.getIntent() != null) {
            callType = activity.getIntent().getIntExtra("call_type", 2);
        }
        if (floatView == null) {
            floatView = (MeetFloatViewImpl) LayoutInflater.from(context).inflate(R.layout.mx_meet_float_view, null);
        }
        floatView.setVisibility(View.VISIBLE);
    }

    /** The floating window was tapped: the meet screen opens again where it was. */
    public void switchToFullScreen() {
        if (floatView == null) {
            return;
        }
        int orientation = floatView.getOrientation();
        removeViews();
        Context context = ApplicationDelegate.getContext();
        context.startActivity(LiveMeetActivity.getStartIntent(context, panelId, orientation, callType));
    }

    public boolean isFloatMode() {
        return floatView != null;
    }

    /** Takes the floating window away. */
    public void removeViews() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView = null;
        }
    }

    /** The meet screen shows again, or the meet is over: no floating window is needed. */
    public void destroyFloatView() {
        removeViews();
    }
}
