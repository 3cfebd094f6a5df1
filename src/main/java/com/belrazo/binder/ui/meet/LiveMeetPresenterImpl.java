/*
 * Presenter for the live meet screen. It turns view actions into calls on the LiveMeetManager
 * singleton and, when present, a CallSession. It turns meet, audio, share, roster, recording,
 * chat, action and call bus events back into view updates. initialize registers the instance on
 * three event buses and cleanup unregisters it; onViewCreate attaches the view and syncs it with
 * the current meet, and onViewDestroy drops it. Asynchronous callbacks re-check the view field
 * before using it, since a response can arrive after the view is detached. With no call session
 * the presenter runs meet-only, and leaving goes through leaveOrEndMeet instead of endCall.
 */
package com.belrazo.binder.ui.meet;

import call.CallSession;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import app.meet.call.CallJoinResult;

import call.CallManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import util.StringUtils2;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * Also serves page elements through getPageElements, which fetches them with a short-lived
 * interactor and caches the last list together with its page id.
 */
public class LiveMeetPresenterImpl implements LiveMeetPresenter<LiveMeetView>, PageElementsDataProvider {

    private final static String TAG = "LiveMeetPresenter";

    private LiveMeetView view;

    /**
     * Null in meet-only mode. When set, leaveMeet ends the call through it, successful invites are
     * reported to it, DTMF digits go to it, and getMeetParticipantCount reads its meet session.
     * Being final, the mode is fixed for the presenter's whole life.
     */
    private final CallSession callSession;

    /**
     * Gets the unique id of each invited contact that has one. Nothing in this class clears it, so
     * it only grows, and inviting the same contact twice stores the id twice.
     */
    private List<String> invitedIds = new ArrayList<>();

    /**
     * Assigned in initialize after the bus registrations. Roster event 1030 reads it to skip
     * joining video while the app is in the background, so that handler needs initialize to have
     * run.
     */
    private Foreground foreground;

    /**
     * Holds the element list last delivered by a page subscription, and the id of its page.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * Volatile, so a write from the subscription callback's thread is visible to the thread that
     * later calls getPageElements. The callback writes it just before it stores the list.
     */
    private volatile String pageElementsPageId;

    /**
     * Meet-only presenter. callSession stays null, so onViewCreate skips the peer and call-state
     * display, and leaveMeet goes through leaveOrEndMeet.
     */
    public LiveMeetPresenterImpl() {
        this(null);
    }

    /**
     * Created in initialize, but init is called on it only when the manager has a meet binder.
     * saveSnapshot uses a separate interactor of its own.
     */
    private FileImportInteractor fileImportInteractor;

    public LiveMeetPresenterImpl(CallSession callSession) {
        this.callSession = callSession;
    }

    /**
     * True only when the session object is also a CallJoinResult. onViewCreate tests this first,
     * so such a session gets the audio-call peer display rather than the PBX one.
     */
    private boolean isMxAudioSession() {
        return callSession instanceof CallJoinResult;
    }

    private boolean isPbxSession() {
        return callSession instanceof CallSession;
    }

    @Override
    public void initialize(Void inst) {
        // Registered on three buses, and cleanup unregisters from the same three. Any bus added
        // here must also be removed there, or this instance keeps receiving events after cleanup.
        MxMeetBusProvider.register(this);
        BusProvider.getInstance().register(this);
        EventBus.getDefault().register(this);

        final Application app = (Application) ApplicationDelegate.getContext();
        // Foreground reports whether the app is in the background. Only the video-join branch of
        // roster event 1030 reads it.
        foreground = Foreground.init(app);

        fileImportInteractor = new FileImportInteractorImpl();
        // Without a meet binder the interactor is left uninitialised, and the problem is only
        // logged.
        if (LiveMeetManager.getInst().getBinderObject() != null) {
            fileImportInteractor.init(LiveMeetManager.getInst().getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }
    }

    @Override
    public void onViewCreate(LiveMeetView view) {
        // The view must be stored first, because the peer helpers called next use this.view
        // directly with no null check.
        this.view = view;
        Log.i(TAG, "onViewCreate()");

        boolean isCall = isMxAudioSession() || isPbxSession();
        // A call-backed presenter shows the peer's name and avatar and pushes the call's current
        // state before any meet state is applied.
        if (isCall) {
            if (isMxAudioSession()) {
                showPeerInfoForMXAudio();
            } else if (isPbxSession()) {
                showPeerInfoForPBX();
            }
            this.view.onCallStateChanged(callSession.getState());
        }

        // A meet that is already running is mirrored into the new view: id, recording state, the
        // host-dependent leave button, own audio state, unread chat count, org, link and the
        // sharing controls. When no meet is in progress the view is told the meet has been left
        // instead.
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            String meetId = LiveMeetManager.getInst().getMeetId();
            this.view.setMeetId(meetId);

            MxSession.RecordingStatus recordingStatus = LiveMeetManager.getInst().getRecordingStatus();
            this.view.setRecordingState(recordingStatus);

            this.view.setLeaveButton(isHost());
            SessionRoster myRoster = getMyself();
            this.view.setAudioButtonStatus(myRoster);
            // setChatBadge throws when the chat window is already visible. Here the exception is
            // only printed and the unread count is kept, whereas the chat event handler resets the
            // count in the same case.
            try {
                this.view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                e.printStackTrace();
            }
            BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
            if (null != binderObject && null != binderObject.getOwner()) {
                this.view.setOrgId(binderObject.getOwner().getOrgId());
            }

            this.view.setMeetLink(LiveMeetManager.getInst().getMeetUrl());
            // The sharing button starts unselected. It is selected below only when this user
            // presents the screen share, or presents the file share once joining it completes.
            this.view.setSharingButton(isSharingSupported());
            this.view.setSharingButtonSelected(false);
            // Is there active sharing?
            if (isScreenShareStarted()) {
                if (!isPresenter()) {
                    if (!LiveMeetManager.getInst().screenShareIsHidden()) {
                        if (null != LiveMeetManager.getInst().getScreenShareProvider()) {
                            this.view.onScreenShareStarted();
                        } else {
                            LiveMeetManager.getInst().joinScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {

                                @Override
                                public void onCompleted(Void aVoid) {

                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    if (null == LiveMeetPresenterImpl.this.view) {
                                        return;
                                    }
                                    // Only this error code produces a message; any other failure
                                    // to join is silent.
                                    if (520 == error.getErrorCode()) {
                                        LiveMeetPresenterImpl.this.view.showError(ApplicationDelegate.getString(
                                                R.string.There_Are_No_Active_Screen_Share_Sessions_To_Join));
                                    }
                                }
                            });
                        }
                    }
                } else {
                    this.view.setSharingButtonSelected(true);
                }
            } else if (isFileShareStarted()) {
                Log.d(TAG, "onViewCreate fileSharing is started, join it");
                // The join is asynchronous. The view switches to file share, and the button is
                // selected for the presenter, only after it completes; a failed join changes
                // nothing.
                LiveMeetManager.getInst().joinFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        if (LiveMeetPresenterImpl.this.view != null) {
                            LiveMeetPresenterImpl.this.view.onFileShareStarted();
                            LiveMeetPresenterImpl.this.view.setSharingButtonSelected(isPresenter());
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            }

            // The speaker listener is added whenever an audio manager exists. The button is seeded
            // only when own roster is already in the VoIP channel, and later changes go through
            // the listener, which applies the same check.
            MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
            if (null != mxAudioManager) {
                mxAudioManager.addSpeakerStateListener(speakerStateListener);
                SessionRoster roster = LiveMeetManager.getInst().getMyRoster();
                if (null != roster && roster.isInVoipChannel()) {
                    Log.d(TAG, "onViewCreate: audio joined");
                    this.view.setSpeakerButtonChecked(mxAudioManager.isSpeakerphoneOn());
                }
            }
        } else {
            this.view.onMeetLeft();
        }

    }

    @Override
    public void cleanup() {
        // Undoes the registrations made in initialize and the speaker listener registration.
        MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (null != mxAudioManager) {
            mxAudioManager.removeSpeakerStateListener(speakerStateListener);
        }
        MxMeetBusProvider.unregister(this);
        BusProvider.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewDestroy() {
        Log.i(TAG, "onViewDestroy()");
        // Only the view reference is dropped. The bus registrations stay until cleanup, so
        // handlers keep running: view updates are skipped, but manager actions still happen, such
        // as joining or leaving video on roster events 1030 and 1031.
        view = null;
    }

    @Override
    public boolean isMeetLocked() {
        // This getter and the ones below delegate straight to the manager or to the feature config
        // with no caching, so each call reflects the current state.
        return LiveMeetManager.getInst().isMeetLocked();
    }

    @Override
    public boolean isSessionInfoReady() {
        return LiveMeetManager.getInst().isAudioConfReady();
    }

    @Override
    public boolean isAllowDeny() {
        // True only for the host of their own personal room: the room must exist and its session
        // key must equal the current meet id. For example, a host in a meet whose id matches the
        // room key gets true, and the same host in any other meet gets false.
        return (MyProfileInteractorImpl.getInstance().getPersonalRoom() != null) && isHost()
                && (MyProfileInteractorImpl.getInstance().getPersonalRoom().getSessionKey()
                .equals(LiveMeetManager.getInst().getMeetId()));
    }

    @Override
    public boolean isFileShareStarted() {
        return LiveMeetManager.getInst().isFileSharingStarted();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenSharingStarted();
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.getInst().isHost();
    }

    @Override
    public boolean isPresenter() {
        return LiveMeetManager.getInst().isPresenter();
    }

    @Override
    public boolean isAudioStarted() {
        return LiveMeetManager.getInst().isAudioStarted();
    }

    @Override
    public boolean isSharingSupported() {
        // Needs document sharing or screen sharing enabled, and then either a flexible meet or the
        // presenter role. For example, sharing enabled in a non-flexible meet for a non-presenter
        // gives false.
        return (MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen())
                && (LiveMeetManager.getInst().isFlexible() || isPresenter());
    }

    @Override
    public boolean isInAudio() {
        // Counts as in audio when own roster has any VoIP status or any call-in status other than
        // None, so dialling in by phone counts too. A missing roster means not in audio.
        Participant myRoster = LiveMeetManager.getInst().getMyRoster();
        return myRoster != null && (myRoster.getVoipStatus() != Participant.VoipStatus.None
                || myRoster.getCallInStatus() != Participant.CallInStatus.None);
    }

    @Override
    public boolean isVoIPSupported() {
        return MXUIFeatureConfig.hasTelephony() || MXUIFeatureConfig.hasVOIP();
    }

    @Override
    public boolean isVideoSupported() {
        // The host only needs video enabled; attendees also need the separate attendee-video flag.
        return MXUIFeatureConfig.hasVideo()
                && (isHost() || MXUIFeatureConfig.hasVideoForAttendee());
    }

    @Override
    public void checkVideoStatus() {
        // Keeps video membership in step with the meet. It joins the video session when someone
        // else is sending video and this client has not joined. When nobody else sends video, it
        // leaves the session only if this client's own video is off.
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}",
                                error.getErrorCode(), error.getErrorMessage());
                        // Every failure is logged above, but only this error code is shown to the
                        // user, and only when a view is attached.
                        if (1285 == error.getErrorCode()) {
                            if (view != null) {
                                view.onVideoSessionJoinFailed(error.getErrorCode(),
                                        ApplicationDelegate.getString(
                                                R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }
                    }
                });
            }
        } else {
            // If I'm already in, should let me out too.
            if (!LiveMeetManager.getInst().isMyVideoStarted()) {
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    LiveMeetManager.getInst().leaveVideo();
                }
            }
        }
    }

    @Override
    public void pauseScreenShare(boolean hide) {
        LiveMeetManager.getInst().pauseScreenShare(hide);
    }

    @Override
    public void resumeScreenShare(boolean resume) {
        LiveMeetManager.getInst().resumeScreenShare(resume);
    }

    @Override
    public void turnoffCamera() {
        // While others still send video, only own video is turned off, with no call to leaveVideo.
        // With no other video, the whole video session is left.
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            LiveMeetManager.getInst().leaveVideo();
        }
    }

    @Override
    public void turnOnCamera(int cameraID) {
        // cameraID is passed straight to startVideo. Success needs no action here; one failure
        // code shows the no-camera message, and other failures are dropped.
        LiveMeetManager.getInst().startVideo(cameraID, new com.belrazo.meetsdk.ApiCallback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onFailed(SessionError error) {
                if (1283 == error.getErrorCode()) {
                    if (null != view) {
                        view.showError(ApplicationDelegate.getString(
                                R.string.There_Is_No_Connected_Camera));
                    }
                }
            }
        });
    }

    @Override
    public void inviteToMeet(List<ContactInfo> contactInfos) {
        // A null list is ignored. The limit check counts joined non-host participants plus the new
        // contacts: 4 joined attendees and 3 contacts check 7, and a true result stops before any
        // invite is sent.
        if (null == contactInfos) {
            return;
        }

        int onlineCount = countJoinedParticipants(false);
        if (UserCapUtil.checkSessionUsersLimitation(isHost(), contactInfos.size() + onlineCount)) {
            return;
        }

        for (ContactInfo info : contactInfos) {
            if (!TextUtils.isEmpty(info.getUniqueId())) {
                invitedIds.add(info.getUniqueId());
            }
        }
        // Contacts are split into emails, user ids and team ids, and the invite message text
        // embeds the meet URL.
        InviteesVO inviteesVO = toInviteesVO(contactInfos);
        String message = ApplicationDelegate.getString(R.string.Please_join_my_Meet_,
                LiveMeetManager.getInst().getMeetUrl());
        LiveMeetManager.getInst().invite(inviteesVO, message, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // On success the view and, for a call, the call session are both told. On failure
                // the limitation check runs on the error code before the view hears of it.
                if (view != null) {
                    view.onInviteDone();
                }
                if (callSession != null) {
                    callSession.onInviteDone();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                if (view != null) {
                    view.onInviteFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareFile(final Uri uri) {
        Log.d(TAG, "startShareFile() uri={}", uri);
        // Progress is shown only after the null check, so each path that shows it reaches a
        // callback that hides it.
        if (uri == null) {
            if (view != null) {
                view.showError("The file uri is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWithFile(uri, new com.belrazo.meetsdk.ApiCallback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "startShareFile() onCompleted");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startShareFile() onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    // For this code the conversion-failure message is shown and the generic
                    // upload-error dialog follows it as well. startShareBinderFiles shows only one
                    // of the two.
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    }
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void stopSharing(boolean screenShare) {
        // Without a running meet nothing is requested and no progress is shown. screenShare picks
        // which share to quit, and each callback on both paths hides the progress shown here.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(TAG, "stopSharing(), meet not in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        if (screenShare) {
            LiveMeetManager.getInst().quitScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "stopFileShare(), code={}, message={}", error.getErrorCode(),
                            error.getErrorMessage());
                    if (view != null) {
                        view.hideProgress();
                        // Only this code gets the not-host message; other screen-share quit
                        // failures only log. A failed file-share quit below only logs and hides
                        // progress.
                        if (519 == error.getErrorCode()) {
                            view.showError(ApplicationDelegate.getString(
                                    R.string.You_Cant_Stop_The_Screen_Sharing_As_You_Are_Not_Host));
                        }
                    }
                }
            });
        } else {
            LiveMeetManager.getInst().quitFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {

                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                    if (view != null) {
                        view.hideProgress();
                    }

                }
            });
        }
    }

    @Override
    public void startScreenSharing(Object mediaProjection) {
        // The view switches to floating mode before the request and stays that way even if
        // starting fails. mediaProjection is passed through untyped to the manager.
        if (view != null) {
            view.switchToFloating();
        }
        LiveMeetManager.getInst().startScreenShare(mediaProjection, new com.belrazo.meetsdk.ApiCallback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (518 == error.getErrorCode()) {
                    if (null != view) {
                        view.showError(ApplicationDelegate.getString(
                                R.string.You_Cant_Share_Your_Screen_Now_As_Another_Participant_Is_Sharing));
                    }
                }
            }
        });

    }

    @Override
    public void leaveMeet() {
        // Does nothing without a meet in progress. Otherwise it shows progress, which the
        // callbacks of endCall or leaveOrEndMeet hide.
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        // A call-backed session ends the call through the call session, not through
        // leaveOrEndMeet. Only the meet-only path reports back through the end-meet listener.
        if (callSession != null) {
            endCall();
        } else {
            leaveOrEndMeet();
        }
    }

    private void leaveOrEndMeet() {
        // The meet id is read before the request, so the end-meet listener and the personal-room
        // refresh both use the id of the meet being left.
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
                // The listener is notified only when a meet id was known before leaving.
                if (MXUICustomizer.getOnEndMeetListener() != null && meetId != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                }
                // Re-subscribe the personal meet room so its state gets refreshed
                if (MyProfileInteractorImpl.getInstance().getPersonalRoom() != null
                        && MyProfileInteractorImpl.getInstance().getPersonalRoom().getSessionKey().equals(meetId)) {
                    // The room is unsubscribed and then subscribed again. The object the new
                    // subscription delivers goes to notifyMeetRoomUpdated, and subscription errors
                    // are ignored.
                    MyProfileInteractorImpl.getInstance().unsubscribeMeetRoom(meetId);
                    MyProfileInteractorImpl.getInstance().subscribeMeetRoom(meetId,
                            new Interactor.Callback<BinderObject>() {
                        @Override
                        public void onCompleted(BinderObject object) {
                            MyProfileInteractorImpl.getInstance().notifyMeetRoomUpdated(object);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
                // On failure both the end-meet listener and the view receive the error code and
                // message.
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                }
                if (view != null) {
                    view.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void markChatMessagesAsRead() {
        // The manager's count is reset even when no view is attached or setChatBadge throws. The
        // exception is only printed.
        LiveMeetManager.getInst().resetUnreadMessageCount();
        try {
            if (view != null) {
                view.setChatBadge(0);
            }
        } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");
        // With a VoIP provider the mute is done directly, with a null callback and no progress.
        // Otherwise a request with a one-element list holding own roster goes through mutePeers,
        // and progress stays up until either callback runs.
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        } else {
            Log.i(TAG, "muteMyself: send mute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> list = new ArrayList<>();
            list.add(getMyself());
            LiveMeetManager.getInst().mutePeers(list, new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void unmuteMyself() {
        Log.i(TAG, "unmuteMyself()");
        // Mirrors muteMyself. It unmutes through the VoIP provider when one exists, and otherwise
        // sends unmutePeers for own roster with progress.
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        } else {
            Log.i(TAG, "unmuteMyself: send unmute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> list = new ArrayList<>();
            list.add(getMyself());
            LiveMeetManager.getInst().unmutePeers(list, new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void joinAudioConf(boolean muted) {
        Log.i(TAG, "joinAudioConf() muted={}", muted);
        // The audio bus events (1800, then 1794 or 1795) update the view.
        LiveMeetManager.getInst().joinVoip(muted, null);
    }

    @Override
    public void leaveAudioConf() {
        Log.i(TAG, "leaveAudioConf()");
        LiveMeetManager.getInst().leaveVoip();
    }

    @Override
    public void muteAll() {
        Log.i(TAG, "muteAll()");
        // Feedback is only a toast for success or failure; the error's code and message are
        // dropped.
        LiveMeetManager.getInst().muteAll(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.showToastMessage(R.string.Muted_Successfully);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.showToastMessage(R.string.Failed_to_Mute);
                }
            }
        });
    }

    @Override
    public void endCall() {
        Log.i(TAG, "endCall: begin");
        // Hides progress in both callbacks but never shows it; leaveMeet shows it before calling
        // here. With no call session it only logs its begin and end lines.
        if (callSession != null) {
            callSession.end(new ApiCallback<String>() {
                @Override
                public void onCompleted(String s) {
                    Log.i(TAG, "onCompleted: result={}", s);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", i, s);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
        Log.i(TAG, "endCall: end");
    }

    @Override
    public void sendDtmfCode(String code) {
        // Only the first character is sent: "12" sends '1'. Null or empty codes, and meet-only
        // presenters, send nothing.
        if (null != callSession && !StringUtils2.isEmpty(code)) {
            callSession.sendDtmf(code.charAt(0));
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(final BinderPage page) {
        // A fresh interactor subscribes to the page's elements and is cleaned up in either
        // callback, so each call is a one-shot fetch. The result is only cached. If the callback
        // has already run when the return statement is reached, this call returns the list;
        // otherwise a later call for the same page can.
        final PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> binderPageElements) {
                // The page id is stored before the list, and the return statement matches on it.
                pageElementsPageId = page.getId();
                pageElements.set(binderPageElements);
                pageProfileInteractor.cleanup();
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", i, s);
                pageProfileInteractor.cleanup();
            }
        });

        // Returns the list the subscription has stored for this page so far: null when its
        // callback has not run yet; a list stored for another page is not returned.
        return TextUtils.equals(pageElementsPageId, page.getId()) ? pageElements.get() : null;
    }

    /**
     * One shared instance that onViewCreate and audio event 1794 add and that 1795 and cleanup
     * remove. Speaker changes reach the button only while own roster is in the VoIP channel;
     * otherwise they are logged and dropped.
     */
    private final MXAudioManager.SpeakerStateListener speakerStateListener = new MXAudioManager.SpeakerStateListener() {
        @Override
        public void onSpeakerStateUpdated(boolean on) {
            SessionRoster roster = LiveMeetManager.getInst().getMyRoster();
            if (null != roster && roster.isInVoipChannel()) {
                if (null != view) {
                    view.setSpeakerButtonChecked(on);
                }
            } else {
                Log.w(TAG, "onSpeakerStateUpdated: ignored due to audio not joined!");
            }
        }
    };

    @Subscribe
    public void onAudioEvent(final MxMeetBusProvider.AudioEvent audioEvent) {
        // Ids are matched as plain numbers; any id not listed falls through with no action.
        switch (audioEvent.getId()) {
            case 1794:
                Log.d(TAG, "onAudioEvent: onAudioJoined");
                // Case 1794 adds the speaker listener and calls it once with the current
                // speakerphone state, so the button matches at once. It then hides audio progress
                // and calls toggleAutoScreenOff(true).
                MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (null != mxAudioManager) {
                    mxAudioManager.addSpeakerStateListener(speakerStateListener);
                    speakerStateListener.onSpeakerStateUpdated(mxAudioManager.isSpeakerphoneOn());
                }
                if (view != null) {
                    view.hideAudioProgress();
                    view.toggleAutoScreenOff(true);
                }
                break;
            case 1795:
                // Case 1795 removes the listener, hides audio progress and passes param1 to
                // onAudioLeft. The cast to SessionError runs only when a view is attached.
                MXAudioManager mxAudioManager2 = LiveMeetManager.getInst().getMXAudioManager();
                if (null != mxAudioManager2) {
                    mxAudioManager2.removeSpeakerStateListener(speakerStateListener);
                }
                if (view != null) {
                    view.hideAudioProgress();
                    SessionError error = (SessionError) audioEvent.param1;
                    view.onAudioLeft(error);
                    view.toggleAutoScreenOff(false);
                }
                break;
            case 1799:
                // 1799 and 1798 disable and enable voice, and 1800 shows audio progress. 1793
                // re-reads the speakerphone state into the button without the VoIP-channel check
                // the listener applies.
                if (view != null) {
                    view.enableVoice(false);
                }
                break;
            case 1798:
                if (view != null) {
                    view.enableVoice(true);
                }
                break;
            case 1800:
                if (view != null) {
                    view.showAudioProgress();
                }
                break;
            case 1793:
                if (view != null) {
                    MXAudioManager mxAudioManager3 = LiveMeetManager.getInst().getMXAudioManager();
                    if (null != mxAudioManager3) {
                        view.setSpeakerButtonChecked(mxAudioManager3.isSpeakerphoneOn());
                    }
                }
                break;
        }
    }

    /**
     * Called from onViewCreate right after the view is stored, so the synchronous name calls use
     * this.view without a null check. Only the avatar callback, which may run later, checks it.
     * The peer is cast to UserImpl to reach its UserObject, and an empty name is shown as null.
     */
    private void showPeerInfoForMXAudio() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForMXAudio: no call session!");
            return;
        }
        final User peer = callSession.getPeer();
        if (peer != null) {
            final UserObject userObject = ((UserImpl) peer).getUserObject();
            String name = userObject.getName();
            if (!StringUtils2.isEmpty(name)) {
                this.view.showPeerName(name);
            } else {
                this.view.showPeerName(null);
            }
            // Both avatar outcomes pass initials from the user object; a failed fetch passes a
            // null image path.
            peer.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String imgsPath) {
                    if (view != null) {
                        view.showPeerAvatar(imgsPath, UserNameUtil.getInitials(userObject));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.showPeerAvatar(null, UserNameUtil.getInitials(userObject));
                    }
                }
            });
        } else {
            // With no peer, both name and avatar are cleared.
            this.view.showPeerName(null);
            this.view.showPeerAvatar(null, null);
        }
    }

    private void showPeerInfoForPBX() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForPBX: no call session!");
            return;
        }
        // A missing call stops here, so the view gets neither name nor avatar.
        Call call = callSession.getCall();
        if (call == null) {
            Log.w(TAG, "showPeerInfoForPBX: no call object!");
            return;
        }
        final String name = call.getDisplayName();
        // An empty display name is cleared in the view, and searchOnline looks up the SIP user
        // name as a phone number. The avatar is fetched either way, with initials built from the
        // display name and an empty second part.
        if (!StringUtils2.isEmpty(name)) {
            this.view.showPeerName(name);
        } else {
            this.view.showPeerName(null);
            searchOnline(call.getSipUserName());
        }
        call.fetchPeerAvatar(new ApiCallback<String>() {
            @Override
            public void onCompleted(String imgsPath) {
                if (view != null) {
                    view.showPeerAvatar(imgsPath, UserNameUtil.getInitials(name, ""));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showPeerAvatar(null, UserNameUtil.getInitials(name, ""));
                }
            }
        });
    }

    @Override
    public void unLockMeet() {
        // The result is only logged. The view is not updated here; its lock indicator changes only
        // through the 267 handler.
        LiveMeetManager.getInst().unlockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "unlock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "unLock Meet(), code={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void lockMeet() {
        // Same as unLockMeet: the outcome is logged, and the view is left to the 267 handler.
        LiveMeetManager.getInst().lockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "lock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Lock Meet(), code={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        return LiveMeetManager.getInst().getMxRecordingStatus();
    }

    @Override
    public void startRecording() {

        // PAUSED is resumed and STARTED is left as is. Every other status, including RESUMED,
        // STOPPED or null, requests STARTED.
        MxSessionProvider.MxRecordingStatus recordingStatus = getRecordingStatus();
        if (recordingStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.RESUMED);
        } else if (recordingStatus != MxSessionProvider.MxRecordingStatus.STARTED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
        }
    }

    @Override
    public void stopRecording() {
        // Set unconditionally, with no check of the current status; pauseRecording below does the
        // same.
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STOPPED);
    }

    @Override
    public void pauseRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.PAUSED);
    }

    @Override
    public void turnonSpeaker(boolean on) {
        Log.i(TAG, "turnonSpeaker on = {}", on);
        MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
        // Nothing happens when no audio manager exists. The button is not touched here.
        if (null != mxAudioManager) {
            mxAudioManager.forceSpeakerOn(on);
        }
    }

    @Override
    public void startWhiteBoard(String binderID) {
        // Progress spans the request, and both outcomes only hide it.
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWhiteBoard(binderID, new com.belrazo.meetsdk.ApiCallback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startSnap(EntityBase entityBase) {
        // Nothing happens without a running meet or an entity. A BinderPage of type 80 is captured
        // from the monitor bitmap; any other entity, including pages of other types, goes to
        // copyCurrentPageTo.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return;
        }
        if (entityBase == null) {
            return;
        }
        boolean isSnapScreen = false;
        if (entityBase instanceof BinderPage) {
            int type = ((BinderPage) entityBase).getType();
            if (type == 80) {
                isSnapScreen = true;
            }
        }
        if (isSnapScreen) {
            final Bitmap bitmap = LiveMeetManager.getInst().getMonitorBitmap();
            // A missing or recycled bitmap ends the method silently.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            // The bitmap is saved as a JPEG at quality 100 in the temp folder, and a thumbnail is
            // made from that file. Both files are written even when no view is attached to receive
            // the paths.
            String bmpPath = ImageUtil.saveAsJPEG(bitmap, ApplicationDelegate.getTempFolder(), 100);
            String thumbnailBmpPath = ImageUtil.createThumbnailImage(ApplicationDelegate.getTempFolder(), bmpPath);
            if (view != null) {
                view.copyCurrentScreenTo(bmpPath, thumbnailBmpPath);
            }
        } else {
            if (view != null) {
                view.copyCurrentPageTo(entityBase);
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            // Case 257 gives the end-meet listener the meet id only if the manager still reports a
            // meet in progress. The view is told the meet ended either way.
            case 257:
                // Trigger callback
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    String sessionId = null;
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        sessionId = LiveMeetManager.getInst().getMeetId();
                    }
                    if (sessionId != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(sessionId);
                    }
                }

                if (view != null) {
                    view.onMeetEnded();
                }

                break;
            case 267:
                if (view != null) {
                    // param1 is cast to Boolean for the lock indicator. Case 265 below only hides
                    // progress.
                    view.showLockIndication((Boolean) event.param1);
                }
                break;
            case 265:
                if (view != null) {
                    view.hideProgress();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1026: {
                SessionRoster roster = event.roster;
                // Only changes to own roster refresh the leave button and audio state.
                if (roster.isMyself()) {
                    if (view != null) {
                        view.setLeaveButton(roster.isHost());
                        view.setAudioButtonStatus(roster);
                    }
                }
            }
            break;
            case 1025: {
                // Counts joined participants, host included.
                int onlineCount = countJoinedParticipants(true);

                // For a call, the view is warned when more than two have joined, or when a new
                // non-self invitee still waiting for a response comes while the call's meet
                // session lists more than two. For example, a host and two joined attendees give 3
                // > 2 and warn.
                if (null != callSession) {
                    boolean isNewAdded = (!event.roster.isMyself())
                            && (event.roster.getInvitedState()
                            == SessionRoster.InviteState.WAIT_FOR_RESPONSE);
                    if (null != view && (onlineCount > 2 || (isNewAdded && getMeetParticipantCount() > 2))) {
                        view.onCallUserExceed();
                    }
                }

                // Auto-recording starts only when the provider's user agent equals this literal,
                // nothing is recording yet, the feature flag is on and at least two have joined.
                // Once the status leaves None, later roster events do not start it again.
                if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                    if (LiveMeetManager.getInst().getRecordingStatus() == MxSession.RecordingStatus.None) {
                        if (MXUIFeatureConfig.isAutoRecordingEnabled()) {
                            if (onlineCount >= 2) {
                                LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
                            }
                        }
                    }
                }
            }
            break;
            case 1028:
                if (null != view) {
                    // 1028 and 1034 push presenter and host changes only while a meet is in
                    // progress. 1035 reports a reclaimed host directly.
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        view.onPresenterChanged(LiveMeetManager.getInst().getPresenter());
                    }
                }
                break;
            case 1034:
                if (null != view) {
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        view.onHostChanged(LiveMeetManager.getInst().isHost());
                    }
                }
                break;
            case 1035:
                if (null != view) {
                    view.onReclaimHostSuccess();
                }
                break;
            case 1030:
                // Returns rather than breaks, which ends the handler either way. The join runs
                // even with no view attached; the view is only involved on the one error code
                // shown.
                if (foreground.isBackground()) {
                    return;
                }
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {

                    @Override
                    public void onCompleted(Void v) {

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinVideo(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
                        if (1285 == error.getErrorCode()) {
                            if (view != null) {
                                view.onVideoSessionJoinFailed(error.getErrorCode(), ApplicationDelegate.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }
                    }
                });

                break;
            case 1031:
                // Leaves video without checking the view or the meet state.
                LiveMeetManager.getInst().leaveVideo();
                break;
            case 1033:
                if (null != view) {
                    // param1 is compared by reference with Boolean.TRUE, so only that boxed
                    // instance counts as true. Anything else, including null, takes the leave or
                    // camera-closed path.
                    if (event.param1 == Boolean.TRUE) {
                        view.onVideoSessionJoinSuccess();
                        onVideoJoined();
                    } else {
                        view.onVideoSessionLeaveSuccess();
                        onVideoLeft();
                    }
                }
                break;
            case 1032:
                if (null != view) {
                    if (event.param1 == Boolean.TRUE) {
                        view.onCameraOpened();
                    } else {
                        view.onCameraClosed();
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.ParticipantEvent event) {
        switch (event.getId()) {
            // 4098 and 4097 select the telephony or VoIP option in the view; other ids are
            // ignored.
            case 4098:
                if (null != view) {
                    view.selectTelephony();
                }
                break;
            case 4097:
                if (null != view) {
                    view.selectVoIP();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()) {
            case 519:
                if (view != null) {
                    // The presenter does not get the viewer-side screen-share UI. A viewer joins the share
                    // first; the join posts 519 again, which shows it.
                    if (LiveMeetManager.getInst().isMeetInProgress() && !LiveMeetManager.getInst().isPresenter()) {
                        if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
                            view.onScreenShareStarted();
                        } else {
                            // The null callback means a failed join is never reported to the view.
                            LiveMeetManager.getInst().joinScreenShare(null);
                        }
                    }
                }
                break;
            case 520:
                if (view != null) {
                    // 520 and 518 end the screen-share or file-share view, and 514 reports a page
                    // switch.
                    view.onScreenShareEnded();
                }
                break;
            case 514:
                if (view != null) {
                    view.onSharingPageSwitched();
                }
                break;
            case 517:
                if (view != null) {
                    // A viewer joins the presenting first (at once when it holds it), then shows it.
                    LiveMeetManager.getInst().joinFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.onFileShareStarted();
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                        }
                    });
                }
                break;
            case 518:
                if (view != null) {
                    view.onFileShareEnded();
                }
                break;

            case 526:
                if (view != null) {
                    // The bubble, annotation menu and play-indicator cases forward their payloads.
                    // param2 to param4 are cast to the types each view method takes, so a payload
                    // of another type throws ClassCastException.
                    view.onEditBubble(event.param2);
                }
                break;

            case 525:
                if (view != null) {
                    view.onCreateBubble(event.param2);
                }
                break;

            case 523:
                if (view != null) {
                    view.onShowAnnotContextMenu((RectF) event.param2, (ShapeDrawStyle) event.param3, (Boolean) event.param4);
                }
                break;

            case 524:
                if (view != null) {
                    view.onHideAnnotSelectContextMenu();
                }
                break;
            case 527:
                if (view != null) {
                    view.onShowBubblePlayIndicator((Boolean) event.param2, (RectF) event.param3);
                }
                break;
            case 521:
                if (view != null) {
                    // 521 and 522 ask the view to pick an image or to edit a signature.
                    view.onPickImage();
                }
                break;
            case 522:
                if (view != null) {
                    view.onEditSignature();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetAnnotationEvent event) {
        switch (event.getId()) {
            case 2305:
                AnnotationToolProvider toolProvider = ((AnnotationToolProvider) event.param1);

                break;
            case 2306:
                // 2306 refreshes the undo and redo buttons from the tool provider carried in
                // param1; a null provider is skipped.
                toolProvider = ((AnnotationToolProvider) event.param1);
                if (view != null && toolProvider != null) {
                    view.onUndoRedoChanged(toolProvider.canUndo(), toolProvider.canRedo());
                }
                break;
        }
    }


    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        switch (event.getId()) {
            case 1281:
                // The status travels in the event tag and is cast to RecordingStatus before a view
                // check.
                MxSession.RecordingStatus recordingStatus = (MxSession.RecordingStatus) event.getTag();
                if (view != null) {
                    view.setRecordingState(recordingStatus);
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        switch (event.getId()) {
            case 2058:
                try {
                    if (view != null) {
                        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                    }
                } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                    // When the view throws because the chat window is already shown, the unread
                    // count is reset instead of shown.
                    LiveMeetManager.getInst().resetUnreadMessageCount();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 124:
                copyEntityFiles(event);
                break;
            case 137:
                inviteToMeet((List<ContactInfo>) event.getSource());
                break;
            case 142:
                saveSnapshot(event);
                break;
            default:
                break;
        }
    }

    @Override
    public SessionRoster getMyself() {
        // Returns whatever roster the manager holds, which callers here treat as possibly null.
        return LiveMeetManager.getInst().getMyRoster();
    }

    @Override
    public void startShareAgentFiles(XeAgent agent, Entry entry) {
        // Both an agent and an entry are required. A failure shows the upload-error dialog with
        // the error's code and message.
        if (agent == null || entry == null) {
            if (view != null) {
                view.showError("Share Agent Files Failed!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareAgentFiles(agent, entry, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareExistFiles() {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareExistedFiles(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    // On success the view also switches to panel 2; failure only hides progress.
                    view.switchToPanel(2);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startShareVideoFile(final ImageProcessor.VideoInfo videoInfo) {
        // Both the info and its uri are required before progress is shown.
        if (videoInfo == null || videoInfo.uri == null) {
            if (view != null) {
                view.showError("The file uri is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareVideoFile(videoInfo, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareUrlFile(String fileUrl, String fileName) {
        // Only the URL is checked; fileName is passed on unchecked, and failure only hides
        // progress.
        if (TextUtils.isEmpty(fileUrl)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareUrlFile(fileUrl, fileName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo info, String name) {
        // The bitmap info supplies the path, size, thumbnail and tags; name is passed on
        // unchecked.
        if (info == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareGeoLocation(info.path, name,
                info.outWidth, info.outHeight, info.thumbnailPath, info.tags, new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void startShareBinderFiles(String binderID, List<BinderFile> filesList) {
        // A null or empty list is rejected, and binderID is passed on unchecked. Code 775 gets
        // only the conversion message; any other failure gets the upload dialog.
        if (filesList == null || filesList.size() == 0) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareBinderFiles(binderID, filesList, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    } else {
                        view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void startShareFile(String filePath) {
        // Same flow as the Uri overload, with a different TextUtils class doing the empty check.
        // Code 775 again shows both the conversion message and the upload dialog.
        if (com.belrazo.isdk.util.TextUtils.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    }
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareWebNote(String folderId, String whiteboardId) {
        // Only folderId is required; whiteboardId is passed on unchecked.
        if (TextUtils.isEmpty(folderId)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWebNote(folderId, whiteboardId, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public boolean hasFileToSave() {
        return LiveMeetManager.getInst().hasFilesToSave();
    }

    @Override
    public void forceEndFilePresenting(final com.belrazo.meetsdk.ApiCallback<Void> uiCallback) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().endFilePresenting(new com.belrazo.meetsdk.ApiCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onFileShareEnded();
                }

                if (null != uiCallback) {
                    uiCallback.onCompleted(null);
                }

            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                if (view != null) {
                    view.hideProgress();
                }

                if (null != uiCallback) {
                    uiCallback.onFailed(error);
                }
            }
        });
    }

    @Override
    public void forceEndScreenSharing(final com.belrazo.meetsdk.ApiCallback<Void> uiCallback) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().forceendScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onScreenShareEnded();
                }

                if (null != uiCallback) {
                    uiCallback.onCompleted(null);
                }

            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }

                if (null != uiCallback) {
                    uiCallback.onFailed(error);
                }
            }
        });
    }

    /**
     * A null list returns a VO whose lists were never set. An email wins, so such a contact goes
     * only to the email list. Otherwise a UserObject adds its user id and a UserTeam its team id,
     * and a contact with neither is dropped. For example, an email contact, a user, a team and a
     * bare contact give one entry in each list.
     */
    private InviteesVO toInviteesVO(List<ContactInfo> contactInfoList) {
        InviteesVO inviteesVO = new InviteesVO();

        if (null == contactInfoList) {
            return inviteesVO;
        }

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();

        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);

        for (ContactInfo info : contactInfoList) {
            if (!StringUtils2.isEmpty(info.getEmail())) {
                emails.add(info.getEmail());
                continue;
            }

            Object object = info.getUserObject();
            if (object instanceof UserObject) {
                UserObject user = (UserObject) object;
                userIds.add(user.getUserId());
            }

            if (object instanceof UserTeam) {
                UserTeam team = (UserTeam) object;
                teamIds.add(team.getTeamId());
            }
        }

        return inviteesVO;
    }

    /**
     * Returns 0 in meet-only mode or when the meet session or its list is missing. The size counts
     * every listed participant, whatever its invite state.
     */
    private int getMeetParticipantCount() {
        if (null != callSession) {
            MeetSession meetSession = callSession.getMeetSession();
            if (null != meetSession) {
                List<MeetParticipant> participants = meetSession.getParticipants();
                if (null != participants) {
                    return participants.size();
                }
            }
        }
        return 0;
    }

    /**
     * Only SessionRoster entries in JOINED state count, and includeHost false also skips any
     * roster marked as host. For example, a host, two joined attendees and one still invited give
     * 3 with the host and 2 without.
     */
    private int countJoinedParticipants(boolean includeHost) {
        int onlineCount = 0;
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (null != participants) {
            for (Participant participant : participants) {
                if (participant instanceof SessionRoster) {
                    if (includeHost || (!((SessionRoster) participant).isHost())) {
                        if (((SessionRoster) participant).getInvitedState() == SessionRoster.InviteState.JOINED) {
                            onlineCount += 1;
                        }
                    }
                }
            }
        }

        return onlineCount;
    }

    @Subscribe
    public void onSubscribeActionEvent(ActionEvent event) {
        switch (event.getId()) {
            case 139: {
                // The target folder is optional: a missing BinderFolderVO becomes null. A null
                // source binder stops before any copy.
                BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder folder = folderVO != null ? folderVO.toBinderFolder() : null;
                UserBinder userBinder = (UserBinder) event.getSource();
                if (userBinder == null) {
                    return;
                }
                copyAllFilesTo(userBinder, folder);
            }
            break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(MXAudioCallManager.CallSessionEvent event) {
        MXAudioCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        if (eventType == MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED) {
            CallState state = (CallState) event.getData();
            Log.i(TAG, "onCallEvent: state={}", state);
            if (view != null) {
                view.onCallStateChanged(state);

                if (state == CallState.CONNECTED) {
                    // call has joined the meet now
                    if (callSession != null) {
                        // set the meet ID after we join the meet to show it
                        Meet meet = callSession.getMeet();
                        if (meet != null) {
                            view.setMeetId(meet.getID());
                        }
                    }

                    // set recording status
                    MxSession.RecordingStatus recordingStatus = LiveMeetManager.getInst()
                            .getRecordingStatus();
                    view.setRecordingState(recordingStatus);

                    view.setLeaveButton(isHost());

                    SessionRoster myRoster = getMyself();
                    view.setAudioButtonStatus(myRoster);

                    view.setSharingButton(isSharingSupported());

                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        // Only updates for the call this presenter holds reach the view, and the state is read
        // from the event's call.
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");
            if (callSession instanceof CallSession) {
                Call call = callSession.getCall();
                if (call != null && call.equals(event.getCall())) {
                    if (null != view) {
                        view.onCallStateChanged(event.getCall().getState());
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallSessionEvent event) {
        PBXCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        // A failed reconnect is shown as an ended call. The call session itself is not touched
        // here.
        if (eventType == PBXCallManager.CallSessionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");
            if (null != view) {
                view.onCallStateChanged(CallState.ENDED);
            }
        }
    }

    private void onVideoJoined() {
    }

    private void onVideoLeft() {
    }

    /**
     * Looks the number up on the server and, for the first member whose extension, phone or work
     * phone matches by PhoneNumberUtils.compare, adds that member as a contact and stops. Empty
     * numbers skip the search, and an addContact error is only logged.
     */
    private void searchOnline(final String phone) {
        if (!StringUtils2.isEmpty(phone)) {
            Log.i(TAG, "searchOnline(), search from server.");
            ContactsSearchApi.getInstance().searchOnline(phone, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> list) {
                    Log.i(TAG, "searchOnline(), completed.");
                    if (null != list) {
                        for (BizGroupMember node : list) {
                            if (PhoneNumberUtils.compare(node.getExtPhoneNum(), phone)
                                    || PhoneNumberUtils.compare(node.getPhoneNum(), phone)
                                    || PhoneNumberUtils.compare(node.getWorkPhoneNum(), phone)) {
                                ApiCallback<User> callback = new ApiCallback<User>() {
                                    @Override
                                    public void onCompleted(User user) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}", errorCode, errorMessage);
                                    }
                                };
                                CallManager.getInstance().addContact(node.getUserId(), callback);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "searchOnline(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Runs only for action_module 1, with a meet binder present and a BinderFileVO entity; other
     * entities do nothing and show no progress. A BinderFile carrying just the item and object ids
     * is copied from the meet binder into the event's UserBinder and optional folder, reported as
     * snap success or failure.
     */
    private void copyEntityFiles(ActionEvent actionEvent) {
        Bundle param = actionEvent.getArguments();
        if (param == null || param.getInt("action_module") != 1)
            return;
        BinderObject binder = LiveMeetManager.getInst().getBinderObject();
        if (null == binder) {
            return;
        }
        Object obj = Parcels.unwrap(param.getParcelable("entity"));
        if (obj instanceof BinderFileVO) {
            BinderFile file = new BinderFile();
            BinderFileVO fileVO = (BinderFileVO) obj;
            file.setId(fileVO.getItemId());
            file.setObjectId(fileVO.getObjectId());

            BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder folder = folderVO != null ? folderVO.toBinderFolder() : null;

            if (null != view) {
                view.showProgress();
            }

            final UserBinder userBinder = (UserBinder) actionEvent.getSource();

            BinderFileFolderInteractor binderFileFolderInteractor =
                    new BinderFileFolderInteractorImpl();
            binderFileFolderInteractor.init(binder, null, null);
            binderFileFolderInteractor.copyFiles(Arrays.asList(file), userBinder, folder, new Interactor.Callback<java.util.List<com.belrazo.binder.model.entity.BinderFile>>() {
                @Override
                public void onCompleted(java.util.List<com.belrazo.binder.model.entity.BinderFile> binderPages) {
                    if (null != view) {
                        view.onSnapSuccess();
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (null != view) {
                        view.onSnapFailed(errorCode, errorMessage);
                        view.hideProgress();
                    }
                }
            });
        }

    }


    /**
     * Copies every file of the running meet into the target binder's inner user binder and folder,
     * and leaves the meet only after the copy succeeds. A failed copy is logged and the meet goes
     * on. With no meet, files or binder, nothing happens.
     */
    private void copyAllFilesTo(final UserBinder binder, BinderFolder folder) {
        List<BinderFile> files = null;
        BinderObject binderObject = null;
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            files = LiveMeetManager.getInst().getAllFiles();
            binderObject = LiveMeetManager.getInst().getBinderObject();
        }
        if (null != files && null != binderObject) {
            BinderFileFolderInteractor binderFileFolderInteractor =
                    new BinderFileFolderInteractorImpl();
            binderFileFolderInteractor.init(binderObject, null, null);
            binderFileFolderInteractor.copyFiles(files, binder.getInnerBinder().getUserBinder(), folder, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> binderPages) {
                    leaveMeet();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Needs arguments with action_module 1. The source UserBinder's id seeds a new BinderObject
     * that a local FileImportInteractor imports into, so this works without the field set in
     * initialize. The image paths and folder come from the arguments, and the size is read from
     * the saved image.
     */
    private void saveSnapshot(ActionEvent actionEvent) {
        Bundle param = actionEvent.getArguments();
        if (param == null) return;
        if (param.getInt("action_module") == 1) {
            UserBinder userBinder = (UserBinder) actionEvent.getSource();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(userBinder.getBinderId());

            String bmpPath = actionEvent.getArguments().getString("screen_bmp_path");
            String bmpThumbPath = actionEvent.getArguments().getString("screen_bmp_thumb_path");
            BinderFolderVO folderVO = (BinderFolderVO)
                    Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder binderFolder = folderVO != null ? folderVO.toBinderFolder() : null;
            if (view != null) {
                view.showProgress();
            }
            // The pair's first and second values are passed to createImageFile in that order,
            // after the folder, the image path and a null.
            Pair<Integer, Integer> size = ImageUtil.getImageSize(bmpPath);

            FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
            fileImportInteractor.init(binderObject);
            fileImportInteractor.createImageFile(
                    binderFolder,
                    bmpPath,
                    null,
                    size.first,
                    size.second,
                    bmpThumbPath,
                    bmpPath,
                    false,
                    null,
                    new Interactor.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile result) {
                            if (view != null) {
                                view.onSnapSuccess();
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                            if (view != null) {
                                view.onSnapFailed(errorCode, errorMessage);
                                view.hideProgress();
                            }
                        }
                    }
            );
        }
    }
}
