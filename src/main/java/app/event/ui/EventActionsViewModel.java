/*
 * Decides whether an event can be joined and performs the join, using feature flags from
 * AppSettings and a context set by the screen. Joining starts a web meeting session when the
 * collaboration flag is on and otherwise shows a dial-in dialog, which is also the fallback when
 * the session reports failure. setContext must be called before openMeetingLink or onJoin, which
 * both cast the context to MainFragmentActivity.
 */
package app.event.ui;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.lang.ref.WeakReference;
import java.util.Date;

import app.call.ui.DialInDialogHelper;
import app.chat.settings.BelrazoHelper;

public class EventActionsViewModel extends AndroidViewModel {

    /**
     * Weak so the view model does not keep the screen alive; currentContext returns null once it
     * is collected or never set.
     */
    private WeakReference<Context> contextRef;

    public EventActionsViewModel(Application application) {
        super(application);
    }

    public void setContext(Context context) {
        this.contextRef = context == null ? null : new WeakReference<>(context);
    }

    private Context currentContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Needs either the rooms or the collaboration flag, and a non-empty binder id on the event.
     */
    public boolean canJoin(EventView event) {
        return (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureRooms, false) ||
                AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) &&
        !TextUtils.isEmpty(event.getBelrazoBinderId());
    }

    public boolean isStartingSoon(Date start) {
        // Ten minutes ahead: a start at 9:05 with the clock at 9:00 gives true, and any past start
        // also gives true.
        long current = System.currentTimeMillis() + 10 * 60 * 1000;
        if (start.getTime() <= current) {
            return true;
        }

        return false;
    }

    public boolean isCollaborationEnabled() {
        return AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false);
    }

    public void openMeetingLink(EventView event) {
        if (!TextUtils.isEmpty(event.getBelrazoBinderId())) {
            BelrazoHelper.getInstance(getApplication()).openChatById(event.getBelrazoBinderId(), (MainFragmentActivity) currentContext(), null);
        }
    }

    public void onJoin(EventView eventView) {
        // Only the collaboration flag chooses the web session; the rooms flag alone leads to the
        // dial-in dialog.
        if (isCollaborationEnabled()) {
            joinMeeting(eventView);
        } else {
            DialInDialogHelper.getInstance().showEventJoinDialog(currentContext(), eventView);
        }
    }

    private void joinMeeting(EventView event) {
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).startWebMeetSession(event,
                (MainFragmentActivity) currentContext(), new BelrazoHelper.MeetResultListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                // The fallback dialog is posted to the main thread and reads the context when it
                // runs.
                EvrizoApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialInDialogHelper.getInstance().showEventJoinDialog(currentContext(), event);
                    }
                });
            }
        });
    }
}
