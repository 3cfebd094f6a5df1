/*
 * Keeps the chat messages of one session as a LiveData list and reloads them from IM_MESSAGES_URI
 * whenever the provider reports a change under that URI. The constructor registers the observer,
 * setSessionId chooses the session, reloadMessages queries and converts the rows, and onCleared
 * detaches the observer. Rows are read oldest first by time and mapped into
 * ChatFragment2.ChatMessage2 objects.
 */
package app.event.ui;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.ChatManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;
import java.util.Date;

import app.diversion.ui.ChatFragment2;
import logging.Logger2;

public class MessageListViewModel extends AndroidViewModel {
    /**
     * Bound as the only selection argument; set it before reloadMessages or any observer-driven
     * reload runs.
     */
    private String sessionId;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Any change reloads the whole session list rather than single messages.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.debug("amk", "onChange Called for contentresolver URI");
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    reloadMessages();
                }
            });
        }
    };
    /**
     * Columns requested from the provider; readMessages reads cid, mData, time and mType among
     * them.
     */
    private static final String[] projection = new String[]{
            "_id",
            "cid",
            "mId",
            "mData",
            "time",
            "mType",
            "isRead"
    };

    /**
     * Created with the ViewModel, so getMessages never returns null.
     */
    private MutableLiveData<ArrayList<ChatFragment2.ChatMessage2>> messages = new MutableLiveData<>();

    public MessageListViewModel(Application application) {
        super(application);
        // notifyForDescendants is true, so changes to any URI below IM_MESSAGES_URI also trigger a
        // reload.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.IM_MESSAGES_URI, true, contentObserver);
    }

    /**
     * Converts rows in cursor order. A null cursor or one with no rows gives an empty list, and
     * the finally block closes the cursor once rows are read.
     */
    private ArrayList<ChatFragment2.ChatMessage2> readMessages(Cursor cursor) {
        if (cursor != null && !cursor.moveToFirst()) {
            return (new ArrayList<ChatFragment2.ChatMessage2>());
        }
        ArrayList<ChatFragment2.ChatMessage2> list = new ArrayList<ChatFragment2.ChatMessage2>();
        try {
            do {
                if (cursor != null) {
                    ChatFragment2.ChatMessage2 chatMessage = new ChatFragment2.ChatMessage2();
                    chatMessage.text = AppUtils.getStringColumn(cursor, "mData");
                    String type = AppUtils.getStringColumn(cursor, "mType");
                    // mType is matched against enum names; an unknown value leaves type as the
                    // message object holds it.
                    if (ChatManager.MessageType.OUTGOING_MESSAGE.name().equals(type)) {
                        chatMessage.type = ChatManager.MessageType.OUTGOING_MESSAGE;
                    } else if (ChatManager.MessageType.INCOMING_MESSAGE.name().equals(type)) {
                        chatMessage.type = ChatManager.MessageType.INCOMING_MESSAGE;
                    } else if (ChatManager.MessageType.INFORMATION_MESSAGE.name().equals(type)) {
                        chatMessage.type = ChatManager.MessageType.INFORMATION_MESSAGE;
                    }
                    // Every row not marked INFORMATION_MESSAGE, unrecognised types included, gets
                    // the cid as id and the formatted time in the author field; information rows
                    // carry text only.
                    if (chatMessage.type != ChatManager.MessageType.INFORMATION_MESSAGE) {
                        chatMessage.id = AppUtils.getStringColumn(cursor, "cid");
                        chatMessage.author = AppUtils.formatDateOrTime(new Date(AppUtils.getLongColumn(cursor, "time")), EvrizoApplication.getInstance());
                    }
                    list.add(chatMessage);
                }
            } while (cursor != null && cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public MutableLiveData<ArrayList<ChatFragment2.ChatMessage2>> getMessages() {
        return messages;
    }

    /**
     * Queries on the calling thread, which is the main thread when the observer triggers it. The
     * time sort is ascending by default, so the newest message comes last.
     */
    public void reloadMessages() {
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.IM_MESSAGES_URI,
                projection, "session = ?", new String[]{sessionId}, "time");
        messages.postValue(readMessages(cursor));
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        //unregister observer
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserver);
    }
}
