package com.belrazo.sdk.meet.impl;

import android.view.View;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;

/**
 * The host app's hold on one meet screen: the configuration it runs with, and the actions the host
 * app takes over from it (each null while the screen handles it itself). The screen finds it
 * through ActionListenerManager under the meet id and "MeetSessionController".
 */
public class MeetSessionControllerImpl {
    public static final String KIND = "MeetSessionController";

    private MeetSessionConfig meetSessionConfig = new MeetSessionConfig();
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private ApiCallback<View> onAudioButtonCreatedCallback;
    private ApiCallback<View> onSpeakerButtonCreatedCallback;

    public MeetSessionControllerImpl(String meetId) {
        ActionListenerManager.getInstance().putObject(meetId, KIND, this);
    }

    public MeetSessionConfig getMeetSessionConfig() {
        return meetSessionConfig;
    }

    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        this.meetSessionConfig = meetSessionConfig;
    }

    /** Sharing files is the host app's: it is told when the sharing button is tapped. */
    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    public void setAddSharingFilesActionListener(ActionListener<Void> listener) {
        addSharingFilesActionListener = listener;
    }

    /**
     * A second factor must be confirmed before sharing: the host app completes the callback with
     * true to let the sharing go on.
     */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        twoFAActionListener = listener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public void setEndOrLeaveMeetActionListener(ActionListener<Void> listener) {
        endOrLeaveMeetActionListener = listener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    public void setInviteMemberActionListener(ActionListener<Void> listener) {
        inviteMemberActionListener = listener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public void setSwitchToFloatingViewActionListener(ActionListener<Void> listener) {
        switchToFloatingViewActionListener = listener;
    }

    /** The "more files" entry of the add-file menu; without it the entry is left out. */
    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public void setMoreFilesActionListener(ActionListener<Void> listener) {
        moreFilesActionListener = listener;
    }

    /** Given the audio button once it is made; while set, the screen leaves the button's icon alone. */
    public ApiCallback<View> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    public void setOnAudioButtonCreatedCallback(ApiCallback<View> callback) {
        onAudioButtonCreatedCallback = callback;
    }

    /** Given the speaker button once it is made; while set, the screen leaves the button alone. */
    public ApiCallback<View> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

    public void setOnSpeakerButtonCreatedCallback(ApiCallback<View> callback) {
        onSpeakerButtonCreatedCallback = callback;
    }
}
