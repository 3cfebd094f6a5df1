package com.belrazo.binder.ui.call.uc;

import call.CallManager;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes call updates from the event bus to the ringing view. It is registered in initialize and
 * unregistered in cleanup.
 */
public class IncomingCallPresenterImpl implements IncomingCallPresenter {

    private final static String TAG = IncomingCallPresenterImpl.class.getSimpleName();

    private IncomingCallView view;
    private Call call;

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void declineCall() {
        // On success the view is left open and closes when the DECLINED update arrives. Only a
        // failure dismisses it directly.
        CallManager.getInstance().rejectCall2(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg", errorCode, errorMsg);
                if (view != null)
                    view.dismiss();
            }
        });
    }

    /**
     * Runs on the main thread so the view can be touched. INCOMING events are ignored. UPDATE
     * events are not filtered by call, so any updated call drives this view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallUpdated");
            if (view != null)
                view.onCallStateChanged(event.getCall().getState());
        }
    }

    @Override
    public void onViewDestroy() {
        // Later events then skip the view, though the presenter stays registered until cleanup.
        this.view = null;
    }

    @Override
    public void initialize(Call call) {
        this.call = call;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreate(IncomingCallView view) {
        this.view = view;
    }
}
