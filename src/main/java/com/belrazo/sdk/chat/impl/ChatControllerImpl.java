/*
 * Holds one conversation screen's settings and host callbacks in plain fields, with no locking.
 * The constructor publishes the object in ActionListenerManager under the pair (binder id, KIND),
 * and cleanup removes that pair, so both calls must use the same two keys. Each getter returns the
 * last value set, or null if none was ever set. createChatFragment reads the signed-in user at
 * call time and hands a copy of that user's binder entry to a new BinderFragment through its
 * arguments.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatMessageFilter;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The ChatController of one conversation. It registers itself under the conversation's binder id
 * as "ChatController", where the chat screens find it, and is removed by cleanup. A listener the
 * host leaves unset (null) lets the screen do its own default.
 */
public class ChatControllerImpl implements ChatController {
    /**
     * Second half of the registration key. The constructor and cleanup must use the same string,
     * or cleanup leaves the registration in place.
     */
    public static final String KIND = "ChatController";

    /**
     * Fixed at construction. It serves both as the registration key and as the binder that
     * createChatFragment opens.
     */
    private final String binderId;
    private ChatConfig chatConfig;
    /**
     * Tabs are kept in the order they were added. Duplicates and nulls are not filtered out.
     */
    private final List<ChatTab> extraTabs = new ArrayList<>();
    private OnCustomChatContentListener customChatContentListener;
    private ChatMessageFilter chatMessageFilter;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;
    /**
     * The listener is handed a callback rather than returning a value, so the host can answer
     * later, after its own verification.
     */
    private ActionListener<ApiCallback<Boolean>> twoFactorActionListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<User> onMissedCallClickedListener;
    private ActionListener<Meet> editMeetActionListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<TransactionData> onTransactionButtonClickedListener;
    /**
     * Receives the Chat the files were copied into, not this conversation.
     */
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Void> onChatDeleteEventListener;

    /**
     * Registration happens before the host has set any listener. Anything that looks the object up
     * early will see null listeners until the setters run.
     */
    public ChatControllerImpl(Chat chat) {
        this.binderId = chat.getId();
        // Removal in cleanup goes by key, not by instance. If two controllers were made for the
        // same chat, cleanup on either one removes whatever is registered under this binder id.
        ActionListenerManager.getInstance().putObject(binderId, KIND, this);
    }

    @Override
    public void setChatConfig(ChatConfig config) {
        // Stored as given; no copy is made.
        this.chatConfig = config;
    }

    @Override
    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    /** The conversation screen: a BinderFragment of the signed-in user's binder. */
    @Override
    public Fragment createChatFragment() {
        // The user id is read now, not at construction, so the screen opens the binder entry of
        // whoever is signed in when the fragment is made.
        UserBinder userBinder = UserBinder.of(SdkFactory.getBinderSdk().getUserId(), binderId);
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        Bundle args = new Bundle();
        // Parceler wraps the value object so it can go into the argument Bundle. A Bundle's
        // contents are kept when the fragment is recreated.
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // No fragment is cached; each call returns a new one.
        BinderFragment fragment = new BinderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cleanup() {
        // Only the registration is dropped. The listener fields stay set on this object.
        ActionListenerManager.getInstance().removeObject(binderId, KIND);
    }

    public List<ChatTab> getExtraTabs() {
        // This is the live list, so changes made by a caller also change the controller's tabs.
        return extraTabs;
    }

    public void addExtraTab(ChatTab tab) {
        extraTabs.add(tab);
    }

    public OnCustomChatContentListener getCustomChatContentListener() {
        return customChatContentListener;
    }

    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        // Replaces any earlier listener; passing null clears it.
        this.customChatContentListener = listener;
    }

    public ChatMessageFilter getChatMessageFilter() {
        return chatMessageFilter;
    }

    public void setChatMessageFilter(ChatMessageFilter filter) {
        this.chatMessageFilter = filter;
    }

    /** The add-file button; the host shows its own picker. */
    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public void setAddFilesActionListener(ActionListener<Void> listener) {
        this.addFilesActionListener = listener;
    }

    /** The "more" entry of the add-file menu. */
    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public void setMoreFilesActionListener(ActionListener<Void> listener) {
        this.moreFilesActionListener = listener;
    }

    /** Asked before sensitive actions; the host verifies the user and answers true to go on. */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        // The callback passed in must be answered true for the action to continue.
        return twoFactorActionListener;
    }

    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        this.twoFactorActionListener = listener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public void setShareActionListener(ActionListener<ShareData> listener) {
        this.shareActionListener = listener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public void setMemberAvatarClickedActionListener(ActionListener<User> listener) {
        this.memberAvatarClickedActionListener = listener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public void setMemberAvatarLongClickedActionListener(ActionListener<User> listener) {
        this.memberAvatarLongClickedActionListener = listener;
    }

    public ActionListener<User> getOnMissedCallClickedListener() {
        return onMissedCallClickedListener;
    }

    public void setOnMissedCallClickedListener(ActionListener<User> listener) {
        this.onMissedCallClickedListener = listener;
    }

    public ActionListener<Meet> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    public void setEditMeetActionListener(ActionListener<Meet> listener) {
        this.editMeetActionListener = listener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public void setJoinMeetActionListener(ActionListener<Meet> listener) {
        this.joinMeetActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        this.openTodoActionListener = listener;
    }

    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedListener;
    }

    public void setOnTransactionButtonClickedListener(ActionListener<TransactionData> listener) {
        this.onTransactionButtonClickedListener = listener;
    }

    /** Files were copied into another conversation, the one given. */
    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public void setCopyFileEventListener(EventListener<Chat> listener) {
        this.copyFileEventListener = listener;
    }

    /** The conversation was deleted, or the user left it. */
    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeleteEventListener;
    }

    public void setOnChatDeleteEventListener(EventListener<Void> listener) {
        this.onChatDeleteEventListener = listener;
    }
}
