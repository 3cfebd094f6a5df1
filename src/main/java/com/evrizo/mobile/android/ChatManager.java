/*
 * Receives chat MESSAGE requests from an event channel, stores sessions and messages through the
 * contacts content provider, raises notifications, and sends outgoing messages back over the same
 * channel. connect() creates the channel and registers this object as its listener. The channel
 * then calls onRequest for incoming messages, and sendMessage uses the channel for outgoing ones.
 * Session rows are keyed by the sender id in "cid" and a local chat id in "localCpt", and messages
 * point to a session through that chat id. The shared session cursor is reopened by each of
 * onRequest, sendMessage and connect under the instance lock, and activeChatId is updated from a
 * broadcast to suppress notifications for the chat already on screen.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.events2.ChannelConfig;
import app.events2.ChannelListener;
import app.events2.EventChannel;
import app.events2.MessageFilter;
import app.events2.SipMessage;
import badge.BadgeSettings;
import logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.UUID;

/**
 * Manager for chat functionality
 */
public class ChatManager implements ChannelListener {
    /**
     * Created lazily by getInstance; the constructor registers the broadcast receiver, so creating
     * a second instance would register a second receiver.
     */
    private static ChatManager instance = null;
    /**
     * Null until connect() runs; sendMessage returns without doing anything while it is null.
     */
    private EventChannel conversationChannel;
    private final ContentResolver resolver = EvrizoApplication.getInstance().getContentResolver();
    /**
     * Cursor over all session rows, shared by onRequest, sendMessage and connect;
     * queryChatSessions closes the old one before a new query, so every caller must store the
     * result back here.
     */
    private Cursor cursor;
    /**
     * Chat id (a session's localCpt) from the latest "ACTIVE_CHAT" broadcast; onRequest skips the
     * notification when an incoming message belongs to this chat.
     */
    private String activeChatId;
    /**
     * Config used to build the current channel; connect compares its ticket with a new config's
     * ticket to choose between reconnecting and rebuilding.
     */
    private ChannelConfig connectionConfig;

    /**
     * Stored by name in the message "mType" column.
     */
    public enum MessageType {
        INCOMING_MESSAGE,
        OUTGOING_MESSAGE,
        /**
         * Assigned to incoming bodies that contain "Could not be delivered:".
         */
        INFORMATION_MESSAGE
    }


    /**
     * A broadcast without a CHAT_ID extra sets activeChatId to null, and then no chat id matches,
     * so every incoming message is notified.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activeChatId = intent.getStringExtra("CHAT_ID");
        }
    };

    private ChatManager() {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver; it
        // is registered on the application context.
        ContextCompat.registerReceiver(EvrizoApplication.getInstance(), chatReceiver, new IntentFilter("ACTIVE_CHAT"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Returns the shared instance of {@link ChatManager}, creating it on first use
     *
     * @return instance
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Closes the previous shared cursor first, so the caller must assign the returned cursor to
     * the field or the next call will close a stale one.
     */
    private Cursor queryChatSessions() {
        if (cursor != null) {
            cursor.close();
        }
        return resolver.query(ContactsProvider.IM_SESSIONS_URI, null, null, null, null);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Responses to our own requests are only logged.
     */
    @Override
    public void onResponse(SipMessage sipMessage) {
        String body = sipMessage.getBody();
        Logger2.debug("eventchannel", "receivedResponse: " + body);
    }

    @Override
    public MessageFilter getFilter() {
        return MessageFilter.MESSAGE_FILTER;
    }

    /**
     * Handles an incoming MESSAGE and fills in the response. It drops repeats by call
     * id and answers 440 when the conversation-party-tag matches no active session. Otherwise it
     * finds or creates the sender's session, stores the message and notifies. Synchronized so two
     * deliveries of one call id cannot both pass the duplicate check.
     */
    @Override
    public synchronized void onRequest(SipMessage sipMessage, SipMessage response) {
        boolean createNewSession = false;
        boolean closeSession = false;
        String chatId = "";
        // Duplicate check: the call id is wrapped in % wildcards, so any stored mId containing it
        // counts as a repeat and the method returns with the response left untouched. A null
        // cursor skips the check.
        Cursor cur = resolver.query(ContactsProvider.IM_MESSAGES_URI, null, "mId LIKE ? ", new String[]{"%" + sipMessage.getCallId() + "%"}, null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0)
                    return;
            } finally {
                cur.close();
            }
        }
        // Reopens the shared session cursor; the instance lock held by this synchronized method
        // keeps sendMessage from swapping it mid-scan.
        cursor = queryChatSessions();
        String from = sipMessage.getAddressHeader("From").getId();
        String cpt = sipMessage.getHeader("Conversation-Party-Tag");
        // Starts as "closed" whenever a tag is present and is cleared only if an active session
        // has a matching localCpt; without a tag the conversation is never treated as closed.
        if (cpt != null && !TextUtils.isEmpty(cpt)) {
            closeSession = true;
        }
        // The shared cursor may have been left at any row, so it is rewound before the full scan.
        cursor.moveToPosition(-1);
        createNewSession = true;
        while (cursor.moveToNext()) {
            // Both sides are trimmed, so a header tag of " abc " matches a stored localCpt of
            // "abc".
            if (cpt != null && !TextUtils.isEmpty(cpt) && AppUtils.getStringColumn(cursor, "localCpt").trim().equals(cpt.trim())) {
                if (AppUtils.getIntColumn(cursor, "active") == 1) {
                    closeSession = false;
                }
            }
            // If the sender has several active sessions, the last one in cursor order supplies
            // chatId.
            if ((AppUtils.getStringColumn(cursor, "cid")).equals(from)) {
                if (AppUtils.getIntColumn(cursor, "active") == 1) {
                    chatId = AppUtils.getStringColumn(cursor, "localCpt");
                    createNewSession = false;
                }
            }
        }
        // The 440 status is set before anything is stored, so a message for a closed conversation
        // is neither saved nor notified.
        if (closeSession) {
            response.setStatus(440, "Conversation closed");
            return;
        }
        if (createNewSession) {
            // The random UUID becomes the session's localCpt, the "session" value of its messages,
            // and the id compared against activeChatId.
            chatId = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            values.put("cid", from);
            if (sipMessage.getAddressHeader("Reply-To") != null) {
                values.put("replyTo", sipMessage.getAddressHeader("Reply-To").getUri());
            }
            values.put("dispName", sipMessage.getAddressHeader("From").getDisplayName());
            if (sipMessage.getAddressHeader("Reply-To") != null) {
                // remoteCpt is the conversation-party-tag parameter of Reply-To; sendMessage sends
                // it back in the Conversation-Party-Tag header.
                values.put("remoteCpt", sipMessage.getAddressHeader("Reply-To").resolveUrl("conversation-party-tag"));
            }
            values.put("localCpt", chatId);
            values.put("active", true);
            resolver.insert(ContactsProvider.IM_SESSIONS_URI, values);
        } else {
            ContentValues values = new ContentValues();
            if (sipMessage.getAddressHeader("Reply-To") != null) {
                values.put("replyTo", sipMessage.getAddressHeader("Reply-To").getUri());
                values.put("remoteCpt", sipMessage.getAddressHeader("Reply-To").resolveUrl("conversation-party-tag"));
            }
            values.put("dispName", sipMessage.getAddressHeader("From").getDisplayName());
            values.put("time", System.currentTimeMillis());
            // Matches on "cid" alone, so every session row for this sender is updated, active or
            // not, and its time is refreshed.
            resolver.update(ContactsProvider.IM_SESSIONS_URI, values, "cid = ?", new String[]{from});
        }
        // Ensures the sender has a raw contact row. If none exists, a placeholder with version "1"
        // and both sync states set to UPDATING is inserted under the sender's id. A null cursor
        // skips this step.
        Cursor contactsCursor = resolver.query(ContactsProvider.RAW_CONTACTS_URI, new String[]{"id"}, "id = ?", new String[]{from}, null);
        if (contactsCursor != null) {
            try {
                if (contactsCursor.getCount() < 1) {
                    ContentValues values = new ContentValues();
                    values.put("id", from);
                    values.put("imgver", "1");
                    values.put("vcaver", "1");
                    values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                    values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                    resolver.insert(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, from), values);
                }
            } finally {
                contactsCursor.close();
            }
        }
        MessageType type = MessageType.INCOMING_MESSAGE;
        String body = sipMessage.getBody();
        if (sipMessage.getBody().contains("Could not be delivered:")) {
            type = MessageType.INFORMATION_MESSAGE;
        }
        ContentValues values = new ContentValues();
        values.put("cid", from);
        values.put("mType", type.name());
        values.put("mData", body);
        // The call id stored here is what the duplicate check at the top searches.
        values.put("mId", sipMessage.getCallId());
        values.put("session", chatId);
        values.put("time", System.currentTimeMillis());
        values.put("isRead", true);
        Uri uri = resolver.insert(ContactsProvider.IM_MESSAGES_URI, values);
        // Observers are notified only when the provider returned a row uri.
        if (uri != null) {
            resolver.notifyChange(uri, null);
        }
        // Example: if the user is viewing chat X and a message for X arrives in an existing
        // session, no notification is shown. A new session always notifies.
        if (createNewSession || !chatId.equals(activeChatId)) {
            showMessageNotification(chatId, sipMessage.getAddressHeader("From").getDisplayName());
        }
        String appPackageName = EvrizoApplication.getInstance().getPackageName();
        // The stored ContentValues are broadcast only when the app runs under the package name
        // checked here.
        if ("com.evrizo.mobile.android.autotest".equals(appPackageName)) {
            Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "MESSAGE_RECEIVED");
            intent.putExtra("message", values);
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Events are only logged.
     */
    @Override
    public void onEvent(SipMessage sipMessage) {
        String body = sipMessage.getBody();
        Logger2.debug("eventchannel", "receivedEvent: " + body);
    }

    /**
     * Shows or updates new message notification
     */
    public void showMessageNotification(String chatId, String name) {
        // Defaults to now and is replaced by the newest message's time when one is found.
        long time = System.currentTimeMillis();
        String displayName = name;
        String notificationText = EvrizoApplication.getInstance().getString(R.string.notification_im, displayName);
        String lastMessage = "";
        // "LIMIT 1" is appended to the sort order, so the provider's ORDER BY returns only the
        // newest message of this session.
        Cursor cur = resolver.query(ContactsProvider.IM_MESSAGES_URI, null, "session = ? ", new String[]{chatId}, "time DESC LIMIT 1");
        if (cur != null) {
            try {
                if (cur.getCount() > 0) {
                    if (cur.moveToFirst()) {
                        lastMessage = AppUtils.getStringColumn(cur, "mData");
                        // Only the last line is kept: "Could not be delivered:\nhi" becomes "hi",
                        // because the substring starts at the newline and trim removes it.
                        if (lastMessage.contains("\n")) {
                            lastMessage = lastMessage.substring(lastMessage.lastIndexOf("\n")).trim();
                        }
                        time = AppUtils.getLongColumn(cur, "time");
                    }
                }
            } finally {
                cur.close();
            }
        }
        // The title and text are both built from the same resource with the same name; id 1 is
        // passed for every chat.
        NotificationHandler.getInstance(EvrizoApplication.getInstance()).showNotification(1, EvrizoApplication.getInstance().getString(R.string.notification_im, name), notificationText, lastMessage, time, chatId);
        new BadgeSettings(EvrizoApplication.getInstance()).setUnreadBadge(true);
    }

    /**
     * Enabled only if the setting (default true) is on and the "menu_chats" item is visible; the
     * menu is not consulted when the setting is off.
     */
    public boolean isLegacyChatEnabled() {
        boolean chatEnabled;
        chatEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLegacyChat, true);
        if (chatEnabled) {
            chatEnabled = MenuConfig.getInstance().isMenuItemVisible("menu_chats", EvrizoApplication.getInstance());
        }
        return chatEnabled;
    }

    /**
     * Also called by sendMessage when no active session is found.
     */
    public void onError(String error) {
        Logger2.error("eventchannel", "onError: " + error);
    }

    /**
     * Messages are deleted before sessions, and both URIs are notified afterwards so that list
     * observers refresh.
     */
    public void clearChats() {
        EvrizoApplication.getInstance().getContentResolver().delete(ContactsProvider.IM_MESSAGES_URI, null, null);
        EvrizoApplication.getInstance().getContentResolver().delete(ContactsProvider.IM_SESSIONS_URI, null, null);
        EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.IM_MESSAGES_URI, null);
        EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.IM_SESSIONS_URI, null);
    }

    /**
     * chatId here is compared with the session "cid" column, which is the remote party id, not
     * with localCpt.
     */
    public synchronized void sendMessage(String chatId, String message) {
        if (conversationChannel == null) {
            return;
        }
        cursor = queryChatSessions();
        // Stops at the first active row whose cid equals chatId; when nothing matches, the cursor
        // ends past the last row, which is tested below.
        if (cursor.moveToFirst()) {
            while (true) {
                if (!(AppUtils.getStringColumn(cursor, "cid")).equals(chatId) || AppUtils.getIntColumn(cursor, "active") != 1) {
                    if (cursor.moveToNext()) {
                        continue;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // When no session matches, the message is logged and reported through onError, and
            // nothing is sent or stored.
            if (cursor.isAfterLast()) {
                Logger2.debug("evrizo.debug", "ChatsManager active session not found (" + (chatId) + "). Message not sent");
                onError("no active session");
                return;
            }
        } else {
            Logger2.debug("evrizo.debug", "ChatsManager active session not found (" + (chatId) + "). Message not sent");
            onError("no active session");
            return;
        }
        // The target is the stored replyTo when present, otherwise "sip:" followed by chatId.
        SipMessage sipMessage = SipMessage.createRequest("MESSAGE", AppUtils.getStringColumn(cursor, "replyTo") == null ? "sip:" + chatId : AppUtils.getStringColumn(cursor, "replyTo"));
        sipMessage.addHeader("From", "\"" + AppSettings.getInstance().getString(AppSettings.SettingKey.UserDisplayName, "") + "\" <sip:" + AppSettings.getInstance().getUserAddress() + ">");
        // Our localCpt travels as the conversation-party-tag, and the peer sends it back in
        // Conversation-Party-Tag; onRequest matches that header against localCpt. gr carries the
        // channel's session id.
        sipMessage.addHeader("Reply-To", "<sip:" + AppSettings.getInstance().getUserAddress() + ";gr=" + conversationChannel.getSessionId() + ">;conversation-party-tag=" + AppUtils.getStringColumn(cursor, "localCpt"));
        // The header is added only when a remote tag was stored from an earlier incoming Reply-To.
        if (AppUtils.getStringColumn(cursor, "remoteCpt") != null)
            sipMessage.addHeader("Conversation-Party-Tag", AppUtils.getStringColumn(cursor, "remoteCpt"));
        sipMessage.setBody(message);
        conversationChannel.send(sipMessage);

        // The outgoing copy uses our own address as cid and no mId, so the duplicate check in
        // onRequest never matches it.
        ContentValues values = new ContentValues();
        values.put("cid", AppSettings.getInstance().getUserAddress());
        values.put("mType", MessageType.OUTGOING_MESSAGE.name());
        values.put("mData", message);
        values.put("session", AppUtils.getStringColumn(cursor, "localCpt"));
        values.put("time", System.currentTimeMillis());
        values.put("isRead", false);
        Uri uri = resolver.insert(ContactsProvider.IM_MESSAGES_URI, values);
        if (uri != null) {
            resolver.notifyChange(uri, null);
        }
        String appPackageName = EvrizoApplication.getInstance().getPackageName();

        // The test broadcast is sent only under the package name checked here, the same as in
        // onRequest.
        if ("com.evrizo.mobile.android.autotest".equals(appPackageName)) {
            Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "MESSAGE_SENT");
            intent.putExtra("message", values);
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    public void connect(ChannelConfig config) {
        if (config != null) {
            // connectionConfig is set together with conversationChannel, so it is non-null
            // whenever this branch can read it. The same ticket reuses the channel, and a
            // different ticket builds a new one.
            if (conversationChannel != null && TextUtils.equals(config.getTicket(), connectionConfig.getTicket())) {
                conversationChannel.reconnect();
            } else {
                connectionConfig = config;
                conversationChannel = EventChannel.create(config);
                conversationChannel.addListener(this);
                // The cursor is refreshed under the same lock that onRequest and sendMessage hold
                // while they use it.
                synchronized (this) {
                    cursor = queryChatSessions();
                }
            }
        }
    }

    @Override
    public void onConnected() {
        Context context = EvrizoApplication.getInstance();
        String appPackageName = context.getPackageName();
        // Channel state is broadcast only under the package name checked here; otherwise
        // connecting has no side effect.
        if ("com.evrizo.mobile.android.autotest".equals(appPackageName)) {
            Intent intent = new Intent("event_channel_state");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "CONNECTED");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onDisconnected() {
        Context context = EvrizoApplication.getInstance();
        String appPackageName = context.getPackageName();

        if ("com.evrizo.mobile.android.autotest".equals(appPackageName)) {
            Intent intent = new Intent("event_channel_state");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "DISCONNECTED");
            context.sendBroadcast(intent);
        }
    }
}
