/*
 * Screen through which a guest joins a meet. It shows either a name-entry form for joining by
 * session code, or a waiting layout while the host is notified. After the ten-minute timeout it
 * switches to a host-not-available state. onViewCreated reads the arguments (type, BinderObjectVO,
 * sessioncode, topic) and sets roomState to 1, 2 or 3, which getBarConfiguration reads to lay out
 * the action bar. A WaitingRoomPresenter performs the join calls and reports back through the
 * WaitingRoomView methods. MeetWaitingBarManager holds the shared timeout timer and the minimized
 * overlay, and calls waitingJoinTimeOut when the timer expires.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 *游客等待页面
 */
public class AnonymousWaitingRoomFragment extends MXFragment implements WaitingRoomView, SimpleBarConfigurationFactory, TextWatcher, View.OnClickListener, MeetWaitingBarManager.WaitingJoinTimeOutListener {

    public static final int TYPE_WAITING = 1;   // 等待对方邀请
    public static final int TYPE_HOST_NOT_AVAILABlE = 2;    // 对方不可用（等待超过10分钟）
    /**
     * Bundle from getArguments; the minimize button also writes BinderObjectVO into it before
     * handing it to the waiting bar.
     */
    private Bundle arguments;
    private WaitingRoomPresenter presenter;
    private LinearLayout anonymousJoinLayout;
    private LinearLayout waitingLayout;
    private TextView waitingRoomTitle;
    private EditText nameInput;
    private Button enterButton;
    private TextView joinStatusText;
    private TextView waitText;
    private String sessionCode;
    private ActionBarView actionBar;
    private BinderObjectVO binderObjectVO;
    private ImageView statusImage;
    /**
     * Takes one of three values: TYPE_WAITING, TYPE_HOST_NOT_AVAILABlE, or 3, which marks the
     * name-entry form and has no constant.
     */
    private int roomState;
    /**
     * Stays 0 until waiting begins; onResume ignores the timeout check while it is 0.
     */
    private long waitingStartTime;


    @Override
    public void enterWaitingRoom(BinderObject binderObject, String sessionCode) {
        roomState = TYPE_WAITING;
        if (binderObjectVO == null) {
            binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(binderObject);
        }
        MeetWaitingBarManager.getInstance().handlerTimeOut();
        waitingStartTime = System.currentTimeMillis();
        if (actionBar != null) {
            actionBar.showRightButton();
        }
        waitingLayout.setVisibility(View.VISIBLE);
        // Fills the notified message with the binder owner's name, so the owner must not be null.
        joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), binderObjectVO.toBinderObject().getOwner().getName()));
        anonymousJoinLayout.setVisibility(View.GONE);
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void autoJoinMeet() {
        // Does nothing without a presenter or session code. With an empty name field it
        // auto-joins; otherwise it joins under the typed name.
        if (presenter != null && !TextUtils.isEmpty(sessionCode)) {
            String name = nameInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                presenter.autoJoinMeet(sessionCode);
            } else {
                presenter.joinMeet(name, sessionCode);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        // configure stores the action bar so that enterWaitingRoom and waitingJoinTimeOut can
        // change its buttons later. Until configure runs the field is null, which is why those
        // methods check it.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
                // Cancel is set for every state but then hidden in the host-not-available state,
                // where Close replaces it on the right.
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                if (roomState == TYPE_HOST_NOT_AVAILABlE) {
                    actionBarView.setTitle(R.string.waiting_room);
                    actionBarView.hideLeftButton();
                    actionBarView.showRightButtonAsNormal(R.string.Close);
                } else if (roomState == 3) {
                    actionBarView.hideRightButton();
                    actionBarView.setTitle(R.string.Join);
                } else {
                    actionBarView.setTitle(R.string.waiting_room);
                    actionBarView.showRightButtonAsImage(R.drawable.waiting);
                }
                actionBarView.setOnClickListener(AnonymousWaitingRoomFragment.this);
            }
        };
    }

    @Override
    public void joinMeet(String sessionCode) {
        if (presenter != null) {
            String name = nameInput.getText().toString();
            presenter.joinMeet(name, sessionCode);
        }
    }

    @Override
    public void joinMeetRoom(String sessionCode, BinderObject binderObject) {
        if (presenter != null) {
            presenter.createRoomUser(sessionCode, binderObject, nameInput.getText().toString());
        }
    }

    @Override
    public void joinMeetSuccess() {
        // The overlay and timer are removed before leaving, so the timeout cannot fire after a
        // successful join.
        MeetWaitingBarManager.getInstance().removeWaitingBar();
        MeetWaitingBarManager.getInstance().removeWaitingTimer();
        if (arguments != null) {
            // Both flags default to false when the arguments lack them.
            boolean audioOn = arguments.getBoolean("isAudioOn", false);
            boolean videoOn = arguments.getBoolean("isVideoOn", false);
            LiveMeetManager.getInst().setMeetFlags(audioOn, videoOn);
        }
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }


    @Override
    public void leaveMeetingRoom() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AndroidUtils.requestSystemAlertPermission(this);
    }

    @Override
    public void onClick(View v) {

        // btn_enter starts the join check. The Cancel text leaves the room, stops the timer and
        // closes the page. The waiting image minimizes to the overlay while the timer keeps
        // running. The Close text closes the page and stops the timer.
        if (v.getId() == R.id.btn_enter) {
            checkJoin();
        } else if (v.getId() == R.id.btn_left_text) {

            if (presenter != null) {
                presenter.leaveMeetRoom();
            }
            MeetWaitingBarManager.getInstance().removeWaitingTimer();
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_right_image) {
            if (binderObjectVO != null) {
                // The view object is saved into the arguments so that reopening from the overlay
                // takes the waiting branch of onViewCreated again; this line assumes arguments is
                // non-null.
                arguments.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
            }
            MeetWaitingBarManager.getInstance().showWaitingBar(arguments);
            UIDevice.destroyAdaptiveUI(getActivity());


        } else if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
            MeetWaitingBarManager.getInstance().removeWaitingTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_anonymous_waiting_room, container, false);
        // Only constructed here; initialize and onViewCreate are called later, in onViewCreated,
        // once the views exist.
        presenter = new WaitingRoomPresenterImpl();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating meet window is torn down each time this page comes to the foreground.
        MeetFloatingViewMgr.getInstance().destroyFloatView();
        if (roomState == TYPE_WAITING) {
            long current = System.currentTimeMillis();
            // Catches a timeout that elapsed while the page was away. For example, waiting that
            // began eleven minutes ago gives 660000 ms, which is at least TIMEOUT (600000), so the
            // page switches to host-not-available.
            if ((current - waitingStartTime >= MeetWaitingBarManager.TIMEOUT) && (waitingStartTime > 0))
                waitingJoinTimeOut();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enter is enabled only when the trimmed text is non-empty, so input of only spaces keeps
        // it disabled.
        if (TextUtils.isEmpty(s)) {
            enterButton.setEnabled(false);
        } else {
            String str = s.toString().trim();
            if (!TextUtils.isEmpty(str)) {
                if (!enterButton.isEnabled()) {
                    enterButton.setEnabled(true);
                }
            } else {
                enterButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();
        anonymousJoinLayout = mRootView.findViewById(R.id.anonymous_join_layout);
        waitingLayout = mRootView.findViewById(R.id.waiting_layout);
        waitingRoomTitle = mRootView.findViewById(R.id.waiting_room_title);
        nameInput = mRootView.findViewById(R.id.et_name);
        nameInput.addTextChangedListener(this);
        enterButton = mRootView.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);
        joinStatusText = mRootView.findViewById(R.id.tx_join_status);
        statusImage = mRootView.findViewById(R.id.status_img);
        waitText = mRootView.findViewById(R.id.tx_wait);
        // The fragment becomes the manager's single timeout listener, replacing any listener set
        // before.
        MeetWaitingBarManager.getInstance().setWaitingJoinTimeOutListener(this);


        // Yields null when the arguments lack BinderObjectVO, which rules out the waiting branch
        // below.
        binderObjectVO = Parcels.unwrap(super.getArguments().getParcelable("BinderObjectVO"));
        sessionCode = arguments.getString("sessioncode");
        // Type defaults to waiting. An explicit host-not-available type wins even if a view object
        // is present.
        int type = arguments.getInt("type", TYPE_WAITING);
        if (type == TYPE_HOST_NOT_AVAILABlE) {
            // 等待邀请超过10分钟 提示
            roomState = TYPE_HOST_NOT_AVAILABlE;
            waitingLayout.setVisibility(View.VISIBLE);
            anonymousJoinLayout.setVisibility(View.GONE);
            waitingJoinTimeOut();
        } else if (binderObjectVO != null) {
            // 等待中
            roomState = TYPE_WAITING;
            waitingStartTime = System.currentTimeMillis();
            if (actionBar != null) {
                actionBar.showRightButton();
            }
            waitingLayout.setVisibility(View.VISIBLE);
            anonymousJoinLayout.setVisibility(View.GONE);
            joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), binderObjectVO.toBinderObject().getOwner().getName()));
            // Starts the shared ten-minute timer, unless one is already pending.
            MeetWaitingBarManager.getInstance().handlerTimeOut();
        } else if (arguments != null && !TextUtils.isEmpty(sessionCode)) {
            // 输入名字加入
            roomState = 3;
            waitingRoomTitle.setText(arguments.getString("topic", ""));
            anonymousJoinLayout.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
        }

        // initialize receives the binder, or null on the name-entry path, and must run before
        // onViewCreate attaches this view.
        if (presenter != null) {
            presenter.initialize(binderObjectVO == null ? null : binderObjectVO.toBinderObject());
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showJoinError() {
        String message = ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo);
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), message, R.string.OK, null);
    }

    @Override
    public void showJoinErrorLimit() {
        // showJoinErrorLimit shows the check-meet-ID message, while showJoinError above shows the
        // participant-limit message.
        String message = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), message, R.string.OK, null);
    }

    @Override
    public void showNotAvailable() {
        waitingJoinTimeOut();
    }

    @Override
    public void waitingJoinTimeOut() {
        // Switches to host-not-available: the action bar shows Close instead of Cancel, the
        // presenter leaves the room, and the image changes. The two texts are rewritten only when
        // the binder owner is known.
        roomState = TYPE_HOST_NOT_AVAILABlE;
        if (actionBar != null) {
            actionBar.hideLeftButton();
            actionBar.showRightButtonAsNormal(R.string.Close);
        }
        if (presenter != null) {
            presenter.leaveMeetRoom();
        }
        statusImage.setImageResource(R.drawable.host_not_available);
        if (binderObjectVO != null) {
            waitText.setText(String.format(ApplicationDelegate.getString(R.string.host_not_available), binderObjectVO.toBinderObject().getOwner().getName()));
            joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_may_be_busy_at_the_moment), binderObjectVO.toBinderObject().getOwner().getName()));
        }
    }

    @Override
    public void showJoinError(int errorCode, String message) {
        String alertMsg = null;
        // Maps known join error codes to alerts; for example 403 shows the locked message. Codes
        // not listed leave alertMsg null, so no alert appears.
        switch (errorCode) {
            case 404:
            case 406:
                alertMsg = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
                break;
            case 60010:
                alertMsg = ApplicationDelegate.getString(R.string.The_Meet_has_not_started);
                break;
            case 60020:
                alertMsg = ApplicationDelegate.getString(R.string.Meet_ended);
                break;
            case 3000:
                alertMsg = ApplicationDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
                break;
            case 403:
                alertMsg = ApplicationDelegate.getString(R.string.meet_is_locked);
                break;
        }
        if (alertMsg != null) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), alertMsg, null);
        }
    }


    private void checkJoin() {
        if (arguments != null && presenter != null) {
            // Reads the session code afresh from the arguments instead of using the sessionCode
            // field.
            String sessionCode = arguments.getString("sessioncode");
            presenter.checkJoin(sessionCode);
        }
    }


}
