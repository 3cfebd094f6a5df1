package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.util.List;

/**
 * The conversation screen's presenter: it loads the binder, adds what the user picks (pictures,
 * videos, places, files, whiteboards), invites people, starts meets, and handles the bus events
 * BinderEventListener forwards to the screen in front.
 */
public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {
    boolean hasAddFile();

    /** Opens the feed, to-do, flow or page ("feed", "todo", "flow", "page") with that sequence. */
    void fetchEntityBySequence(String type, long sequence);

    void invite(InviteesVO invitees);

    void uploadResourceFile(BinderFolder folder, String path, String name);

    void uploadFiles(List<Uri> uris, BinderFolder folder);

    void createImageFile(ImageProcessor.BitmapInfo picture, BinderFolder folder);

    void createImageFiles(List<ImageProcessor.BitmapInfo> pictures, BinderFolder folder);

    void createVideoFile(ImageProcessor.VideoInfo video, BinderFolder folder);

    void createLocationFile(ImageProcessor.BitmapInfo picture, BinderFolder folder, String name);

    void createWhiteboardFile(BinderFolder folder, int width, int height, String title);

    /** The answer to "a file of that name exists": 2 replace, 1 keep both, 0 cancel. */
    void setReplaceFileAction(String actionId, int action);

    /** The host's own "more" entry of the add-file menu; false when it has none. */
    boolean handleMoreBtnClick(Activity activity, BinderFolder folder);

    void joinMeet(UserBinder meet);

    void startMeet(UserBinder meet);

    // ---- bus events, forwarded by BinderEventListener ----

    void onDeleteBinderSuccess(ActionEvent event);

    void onRenameBinderSuccess(ActionEvent event);

    void onBinderCoverChangeSuccess(ActionEvent event);

    void onUploadResource(ActionEvent event);

    void onImportAgentFile(ActionEvent event);

    void onSwitchToTodo(ActionEvent event);

    void onScrollToFeed(ActionEvent event);

    void onBinderInitiateAudioCall(ActionEvent event);

    void onChatVoiceButtonHold(ActionEvent event);
}
