package com.belrazo.binder.ui.meet;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.List;

/**
 * What the live meet screen asks of its presenter: the meet's state, audio, video, sharing,
 * recording, invitations and leaving. LiveMeetPresenterImpl is the one.
 */
public interface LiveMeetPresenter<V extends LiveMeetView> extends MvpPresenter<V, Void> {
    boolean isMeetLocked();

    /** Whether the meet's details have arrived, so that its audio can be joined. */
    boolean isSessionInfoReady();

    /** Whether I may turn away people waiting to enter (the host in my own personal room). */
    boolean isAllowDeny();

    boolean isFileShareStarted();

    boolean isScreenShareStarted();

    boolean isHost();

    boolean isPresenter();

    boolean isAudioStarted();

    boolean isSharingSupported();

    /** Whether I am in the audio, by VoIP or by telephone. */
    boolean isInAudio();

    boolean isVoIPSupported();

    boolean isVideoSupported();

    /** Joins or leaves the video as others start or stop theirs. */
    void checkVideoStatus();

    void pauseScreenShare(boolean hide);

    void resumeScreenShare(boolean resume);

    void turnoffCamera();

    void turnOnCamera(int cameraID);

    void inviteToMeet(List<ContactInfo> contactInfos);

    void startShareFile(Uri uri);

    void startShareFile(String filePath);

    void stopSharing(boolean screenShare);

    void startScreenSharing(Object mediaProjection);

    void leaveMeet();

    void markChatMessagesAsRead();

    /** Joins the VoIP audio, muted when asked. */
    void joinAudioConf(boolean muted);

    void leaveAudioConf();

    void muteMyself();

    void unmuteMyself();

    void muteAll();

    void endCall();

    void sendDtmfCode(String code);

    void unLockMeet();

    void lockMeet();

    MxSessionProvider.MxRecordingStatus getRecordingStatus();

    void startRecording();

    void stopRecording();

    void pauseRecording();

    void turnonSpeaker(boolean on);

    void startWhiteBoard(String binderID);

    /** Copies what is shared now: the shared screen as a picture, or the shared page. */
    void startSnap(EntityBase entityBase);

    SessionRoster getMyself();

    void startShareAgentFiles(XeAgent agent, Entry entry);

    void startShareExistFiles();

    void startShareVideoFile(ImageProcessor.VideoInfo videoInfo);

    void startShareUrlFile(String fileUrl, String fileName);

    void startShareGeoLocation(ImageProcessor.BitmapInfo info, String name);

    void startShareBinderFiles(String binderID, List<BinderFile> filesList);

    void startShareWebNote(String folderId, String whiteboardId);

    /** Whether the meet has files worth saving to a binder when it ends. */
    boolean hasFileToSave();

    void forceEndFilePresenting(ApiCallback<Void> uiCallback);

    void forceEndScreenSharing(ApiCallback<Void> uiCallback);
}
