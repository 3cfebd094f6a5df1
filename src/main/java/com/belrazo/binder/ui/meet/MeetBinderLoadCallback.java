/*
 * Receives the binder-load results for a scheduled meeting and carries on starting it. On success,
 * audio or UC calls reuse the caller's session config: it is filled with the binder's name, id and
 * auto-record flag, and unique tags are requested, with MeetCallUniqueTagsCallback continuing the
 * flow from this object. Any other meeting gets a fresh config, is started directly through the
 * manager, and then the interactor is cleaned up. A load failure cleans up and reports to the
 * start callback. All other binder events are ignored.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MeetBinderLoadCallback implements BinderInteractor.OnBinderCallback {
    /**
     * All inputs are kept as final package-private fields, and MeetCallUniqueTagsCallback is given
     * this object.
     */
    final LiveMeetManager manager;
    final BinderInteractor interactor;
    final MxSessionProvider.MxSessionConfig config;
    final UserBinder binder;
    final LiveMeetManager.OnMeetStartCallback callback;
    final LiveMeetManager.OnAudioAutoJoinCallback audioCallback;

    MeetBinderLoadCallback(LiveMeetManager meetManager, BinderInteractor binderInteractor, MxSessionProvider.MxSessionConfig sessionConfig, UserBinder binder, LiveMeetManager.OnMeetStartCallback callback, LiveMeetManager.OnAudioAutoJoinCallback audioCallback) {
        this.manager = meetManager;
        this.interactor = binderInteractor;
        this.config = sessionConfig;
        this.binder = binder;
        this.callback = callback;
        this.audioCallback = audioCallback;
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {
        // Only cleans up. The start callback is notified on the onBinderLoadFailed path, not here.
        if (interactor != null) interactor.cleanup();
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
        Log.e("LiveMeetManager", "startScheduledMeet(), meet binder load failed, error code is " + errorCode
                + ", error message is " + errorMessage);
        if (interactor != null) interactor.cleanup();
        if (callback != null) {
            // The start callback is optional, so a null callback is skipped.
            callback.onMeetStartFailed(errorCode, errorMessage);
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.i("LiveMeetManager", "startScheduledMeet(), auto record enabled? " + interactor.isMeetAutoRecordingEnabled());
        // A null config, or one with neither call flag set, takes the plain-meeting branch
        // instead.
        if (config != null && (config.isAudioCall || config.isUCCall)) {
            Log.i("LiveMeetManager", "startScheduledMeet: start audio call");
            // Writes into the caller's config object in place rather than into a copy.
            config.topic = binder.getName();
            config.meetBinderId = binder.getBinderId();
            config.autoRecordEnabled = interactor.isMeetAutoRecordingEnabled();

            Map<String, String> customTags = new HashMap<>();
            // Tags the request as a call by mapping API_MXCallFlag to the string "true".
            customTags.put("API_MXCallFlag", Boolean.TRUE.toString());
            interactor.createUniqueTags(customTags, new MeetCallUniqueTagsCallback(this));
        } else {
            // This local variable shadows the config field, so the plain meeting never sees the
            // caller's config. Only the binder's name, id and auto-record flag are carried over.
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.topic = binder.getName();
            config.meetBinderId = binder.getBinderId();
            config.autoRecordEnabled = interactor.isMeetAutoRecordingEnabled();
            // The second and fourth arguments are passed as null, and audioCallback is not used on
            // this branch.
            manager.startMeet(config, null, callback, null);
            // Cleanup runs only after startMeet has returned.
            interactor.cleanup();
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> created) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deleted) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long when) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }
}
