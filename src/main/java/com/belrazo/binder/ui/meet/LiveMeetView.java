package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The live meet screen as its presenter drives it (AbsMeetFragment).
 */
public interface LiveMeetView extends MvpView {
    /** Thrown by setChatBadge while the chat shows, where no badge is needed. */
    class ChatWindowAlreadyShownException extends Exception {
        public ChatWindowAlreadyShownException(String message) {
            super(message);
        }
    }

    void setMeetId(String meetId);

    void setMeetLink(String url);

    void setOrgId(String orgId);

    void setRecordingState(MxSession.RecordingStatus status);

    /** The leave button ends the meet for everyone when canEnd. */
    void setLeaveButton(boolean canEnd);

    void setAudioButtonStatus(SessionRoster roster);

    void setChatBadge(int count) throws ChatWindowAlreadyShownException;

    void setSharingButton(boolean canSharing);

    void setSharingButtonSelected(boolean isSharingNow);

    void setSpeakerButtonChecked(boolean isChecked);

    void showLockIndication(boolean isLocked);

    void showToastMessage(int resId);

    void showPeerName(String name);

    void showPeerAvatar(String avatarPath, String initials);

    void onCallStateChanged(CallState state);

    void onCallUserExceed();

    void onMeetEnded();

    void onMeetLeft();

    void onMeetLeftFailed(int errCode, String errMsg);

    void onHostChanged(boolean isHost);

    void onPresenterChanged(SessionRoster presenter);

    void onReclaimHostSuccess();

    void onReclaimHostFailed(int errCode, String errMsg);

    /** A session call failed; some errors offer the user a retry. */
    void onSessionError(SessionError error);

    /** Offers to join the audio by VoIP or telephone (connect), or to leave it. */
    void showVoiceOptionDialog(boolean connect);

    /** The meet's running time: hours, minutes and seconds. */
    void onChronometerTick(long time, long start, long elapsed);

    /** The audio device was released; nothing is left to do since the audio routing moved. */
    @Deprecated
    void onSoundDevReleased();

    void onInviteDone();

    void onInviteFailed(int errCode, String errMsg);

    void showAudioProgress();

    void hideAudioProgress();

    void onAudioLeft(SessionError error);

    void enableVoice(boolean enable);

    void selectVoIP();

    void selectTelephony();

    void toggleAutoScreenOff(boolean enable);

    void onVideoSessionJoinSuccess();

    void onVideoSessionJoinFailed(int errCode, String errMsg);

    void onVideoSessionLeaveSuccess();

    void onCameraOpened();

    void onCameraClosed();

    void onScreenShareStarted();

    void onScreenShareEnded();

    void onFileShareStarted();

    void onFileShareEnded();

    void onSharingPageSwitched();

    void showFileConvertFailed();

    void showUploadFileErrorDialog(int errCode, String errMsg);

    void switchToFloating();

    void switchToPanel(int panelId);

    void copyCurrentScreenTo(String bmpPath, String thumbPath);

    void copyCurrentPageTo(EntityBase base);

    void onSnapSuccess();

    void onSnapFailed(int errCode, String errMsg);

    void onCreateBubble(Object bubble);

    void onEditBubble(Object bubble);

    void onShowAnnotContextMenu(RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect);

    void onHideAnnotSelectContextMenu();

    void onShowBubblePlayIndicator(boolean isShow, RectF rectF);

    void onUndoRedoChanged(boolean undo, boolean redo);

    void onPickImage();

    void onEditSignature();
}
