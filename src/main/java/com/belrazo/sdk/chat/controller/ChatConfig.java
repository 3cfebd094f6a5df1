package com.belrazo.sdk.chat.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * How the host wants a chat to look and what it lets the user do. Features are on and colors
 * unset (0) until the host changes them; edit and delete windows are in milliseconds, -1 for no
 * limit.
 */
public class ChatConfig {
    /** Where the input bar puts its buttons. */
    public enum InputLayout {
        STYLE_DEFAULT,
        STYLE_CLASSIC
    }

    /** An extra entry of the "add file" menu: its icon, label and what a tap does. */
    public static class AddFileEntry extends com.belrazo.binder.ui.importer.AddFileEntry {
        public AddFileEntry() {
        }
    }

    private boolean addFileEnabled = true;
    private boolean emojiEnabled = true;
    private boolean favoriteEnabled = true;
    private boolean downloadEnabled = true;
    private boolean shareFileEnabled = true;
    private boolean messageFeedMenuEnabled = true;
    private boolean readReceiptEnabled = true;
    private boolean tabsEnabled = true;
    private boolean voiceMessageEnabled = true;
    private boolean importFromOtherChatEnabled = true;
    private int modifyExpireTime = 1800000;
    private int deleteExpireTime = 1800000;
    private int fileDeleteExpireTime = -1;
    private int chatBackgroundColor;
    private int chatActorNameTextColor;
    private int systemMessageTextColor;
    private int incomingChatMessageTextColor;
    private int incomingChatMessageBackgroundColor;
    private int outgoingChatMessageTextColor;
    private int outgoingChatMessageBackgroundColor;
    private int chatTabIconRes;
    private int fileTabIconRes;
    private int todoTabIconRes;
    private InputLayout inputLayout = InputLayout.STYLE_DEFAULT;
    private final List<AddFileEntry> extraAddFileEntries = new ArrayList<>();

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        this.addFileEnabled = addFileEnabled;
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public void setEmojiEnabled(boolean emojiEnabled) {
        this.emojiEnabled = emojiEnabled;
    }

    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    public void setFavoriteEnabled(boolean favoriteEnabled) {
        this.favoriteEnabled = favoriteEnabled;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public boolean isMessageFeedMenuEnabled() {
        return messageFeedMenuEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return readReceiptEnabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }

    /** Whether the add-file menu offers files from the user's other chats. */
    public boolean isImportFromOtherChatEnabled() {
        return importFromOtherChatEnabled;
    }

    public void setImportFromOtherChatEnabled(boolean enabled) {
        this.importFromOtherChatEnabled = enabled;
    }

    /** How long after sending a message may still be edited. */
    public int getModifyExpireTime() {
        return modifyExpireTime;
    }

    /** How long after sending a message may still be deleted. */
    public int getDeleteExpireTime() {
        return deleteExpireTime;
    }

    public int getFileDeleteExpireTime() {
        return fileDeleteExpireTime;
    }

    public int getChatBackgroundColor() {
        return chatBackgroundColor;
    }

    public int getChatActorNameTextColor() {
        return chatActorNameTextColor;
    }

    public int getSystemMessageTextColor() {
        return systemMessageTextColor;
    }

    public int getIncomingChatMessageTextColor() {
        return incomingChatMessageTextColor;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return incomingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return outgoingChatMessageTextColor;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return outgoingChatMessageBackgroundColor;
    }

    public int getChatTabIconRes() {
        return chatTabIconRes;
    }

    public int getFileTabIconRes() {
        return fileTabIconRes;
    }

    public int getTodoTabIconRes() {
        return todoTabIconRes;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public void setExtraAddFileEntries(List<AddFileEntry> entries) {
        extraAddFileEntries.clear();
        if (entries != null) {
            extraAddFileEntries.addAll(entries);
        }
    }
}
