/*
 * Shows a one-to-one chat with a contact. When the view is created it finds the contact's active
 * IM session in the contacts provider, or creates one, and hands its id to a view model. It then
 * draws the observed message list in a RecyclerView, with an optional information row on top.
 * Typed text goes to ChatManager when the send button or the handled key is used. Resume and pause
 * broadcast which session is on screen, update its messages' isRead column and cancel its
 * notification; when the chat goes away, a session with no messages is deleted.
 */
package app.diversion.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calllog.MessageAdapter;
import app.event.ui.MessageListViewModel;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.ChatManager;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import logging.Logger2;

import java.util.ArrayList;
import java.util.UUID;

public class ChatFragment2 extends BaseFragment{

    /**
     * Static helpers over the provider's sessions and messages tables, where a session is keyed by
     * its localCpt column, which holds a random UUID string.
     */
    public static abstract class ChatSessions {
        public static void deleteSession(final Context ctx, final String sessionId) {
            // Removes every session row whose localCpt equals the id; an id that matches nothing
            // deletes nothing.
            ctx.getContentResolver().delete(ContactsProvider.IM_SESSIONS_URI,
                    "localCpt = ?", new String[]{sessionId});
        }

        /**
         * Inserts an active session row for the contact, stamped with the current time in
         * milliseconds, and returns the new UUID that callers keep as the session key; observers
         * of the inserted row's URI are told of the change.
         */
        public static String createSession(final Context ctx, String contactId, String displayName) {
            String sessionId = UUID.randomUUID().toString();

            final ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            values.put("cid", contactId);
            values.put("dispName", displayName);
            values.put("localCpt", sessionId);
            values.put("active", true);

            Uri uri = ctx.getContentResolver().insert(ContactsProvider.IM_SESSIONS_URI, values);

            ctx.getContentResolver().notifyChange(uri, null);

            return sessionId;
        }

        /**
         * Sets isRead to false on every message row of the session, then notifies observers of the
         * messages URI so lists bound to it can reload.
         */
        public static void markSessionRead(final Context context, String sessionId) {
            // Remove the new flag on all messages read in this session
            ContentValues values = new ContentValues();
            values.put("isRead", false);
            context.getContentResolver().update(ContactsProvider.IM_MESSAGES_URI, values,
                    "session = ?",
                    new String[]{sessionId});

            // The variable's name says sessions, but it holds the messages URI, which is the table
            // the update just changed.
            Uri imsessionsUri = ContactsProvider.IM_MESSAGES_URI;
            context.getContentResolver().notifyChange(imsessionsUri, null);

        }
    }

    /**
     * Holder for one row shown by the adapter; in this class only type and text are filled, for
     * the warning row.
     */
    public static class ChatMessage2 {
        public ChatManager.MessageType type;
        public String text;
        public String author;
        public String id;
    }

    /**
     * The localCpt of the session on screen; it stays null when no active session was found and no
     * contact id was given. Resume, pause and end-chat all use it.
     */
    private String activeSessionId;

    private String contactId;
    private String displayName;

    private MessageListViewModel viewModel;
    private RecyclerView messageList;
    /**
     * The list the adapter is built with; showMessages replaces it with each list the view model
     * delivers.
     */
    private ArrayList<ChatMessage2> messages = new ArrayList<>();

    private MessageAdapter messageAdapter;

    // If not empty, a small warning text will be prepended on the chat.
    private String warningText = null;


    /**
     * Reuses the contact's active session or creates one, then points the view model at that id
     * and subscribes showMessages to its message list.
     */
    private void openSession(String cid, String name) {
        this.contactId = cid;
        this.displayName = name;
        ContentResolver cr = EvrizoApplication.getInstance().getContentResolver();
        Cursor cursor = cr.query(ContactsProvider.IM_SESSIONS_URI, null,
                "cid = ? AND active = 1",
                new String[]{cid}, null);

        // Example: on the first open for a contact the query returns 0 rows, so a new UUID session
        // is created; opening again while it is still active finds 1 row and reuses its localCpt.
        if (cursor.getCount() < 1) {
            if (cid != null) {
                activeSessionId = ChatSessions.createSession(EvrizoApplication.getInstance(),
                        cid, name);
            }
            Logger2.log("ChatFragment", "No sessions to show in chatfragment");
        } else {
            // If several active rows exist, only the first one returned is used.
            cursor.moveToFirst();
            activeSessionId = AppUtils.getStringColumn(cursor, "localCpt");


        }

        cursor.close();


        // Load messages for this session
        viewModel.setSessionId(activeSessionId);
        // The observer is tied to the view lifecycle, so updates stop when the view is destroyed;
        // reloadMessages then starts a load for the id set just before.
        viewModel.getMessages().observe(getViewLifecycleOwner(), this::showMessages);
        viewModel.reloadMessages();
    }


    /**
     * Reads the input field, sends its trimmed text to ChatManager for contactId when it is not
     * empty, and always clears the field.
     */
    private void sendMessage() {
        if (getView() != null) {
            Intent in = new Intent("com.evrizo.mobile.android.immanager.send_message");
            in.putExtra("contact_id", contactId);
            final EditText txt = (EditText) getView().findViewById(R.id.EditText01);
            final String data = txt.getText().toString().trim();
            in.putExtra("message_data", data);
            in.setPackage(EvrizoApplication.getInstance().getPackageName());
            // Whitespace-only input trims to empty, so for example "   " sends nothing.
            if (data.length() > 0) {
                in.setPackage(EvrizoApplication.getInstance().getPackageName());
                ChatManager.getInstance().sendMessage(contactId, data);
            }
            // The field is cleared even when nothing was sent.
            txt.setText("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is scoped to this fragment and is created in onAttach, so it already
        // exists when onViewCreated calls openSession.
        viewModel = new ViewModelProvider(this).get(MessageListViewModel.class);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 101 copies the "message" extra from the item's intent to the clipboard; other items
        // go to the superclass. Returning true marks the item handled.
        switch (item.getItemId()) {
            case 101:
                final String message = item.getIntent().getExtras().getString("message", null);
                if (message != null) {
                    ClipboardManager clipboard = (ClipboardManager)
                            EvrizoApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.message), message);
                    clipboard.setPrimaryClip(clip);
                }

                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The chat_menu supplies the end-chat item handled in onOptionsItemSelected; the menu
        // shows because onViewCreated calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.chat_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.im2, container, false);

        // The list view's id comes from the SDK's resource class, not the app's.
        messageList = root.findViewById(com.belrazo.sdk.R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        // stackFromEnd keeps a short conversation at the bottom of the screen, as chats usually
        // look.
        layoutManager.setStackFromEnd(true);
        // The adapter starts on the empty list; showMessages hands it new contents later.
        messageAdapter = new MessageAdapter(messages);
        messageList.setAdapter(messageAdapter);
        messageList.setLayoutManager(layoutManager);


        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Marking the session inactive means the next openSession for this contact finds no active
        // row and creates a fresh session. The screen is then popped and the activity's handle
        // buttons are shown again.
        if (item.getItemId() == R.id.menu_end_chat) {
            final ContentValues values = new ContentValues();
            values.put("active", false);
            EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.IM_SESSIONS_URI, values,
                    "localCpt = ?", new String[]{activeSessionId});
            getParentFragmentManager().popBackStack();

            if (getActivity() != null) {
                ((MainFragmentActivity) getActivity()).setHandleButtonsVisible(true);
            }
        }
        // Every item, end-chat included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty CHAT_ID announces that no chat is on screen; onResume announces the session id
        // again.
        Intent intent = new Intent("ACTIVE_CHAT");
        intent.putExtra("CHAT_ID", "");
        EvrizoApplication.getInstance().sendBroadcast(intent);


        // Dropping a session that holds no messages keeps chats that were opened but never used
        // out of the chat list. Only when the chat goes (left, or its activity finishes or is made
        // anew): a pause while it stays open (another app, the screen off) keeps the session that
        // activeSessionId still names.
        if (activeSessionId != null && (isRemoving() || getActivity().isFinishing()
                || getActivity().isChangingConfigurations())) {
            final ContentResolver cr = EvrizoApplication.getInstance().getContentResolver();
            String selection = "session = ?";
            // Only the row count matters, so the projection asks for a single column.
            Cursor cursor = cr.query(ContactsProvider.IM_MESSAGES_URI,
                    new String[]{"isRead"},
                    selection, new String[]{activeSessionId}, null);

            // If there is no message in this session, we will remove it
            if (cursor.getCount() == 0) {
                ChatSessions.deleteSession(EvrizoApplication.getInstance(), activeSessionId);
            }
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent("ACTIVE_CHAT");
        // CHAT_ID carries the session on screen, which can be null when no session was opened.
        intent.putExtra("CHAT_ID", activeSessionId);
        EvrizoApplication.getInstance().sendBroadcast(intent);

        // Runs on each resume, so messages that arrived while the chat was hidden are updated too.
        ChatSessions.markSessionRead(EvrizoApplication.getInstance(), activeSessionId);
        if (getActivity() != null) {
            // ADJUST_RESIZE shrinks the window for the keyboard so the input field stays visible;
            // onStop puts back ADJUST_NOTHING.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            if (activeSessionId != null) {
                NotificationHandler.getInstance(getActivity()).cancelSessionNotification(activeSessionId, 1);
            }
        }
    }

    @Override
    public void onStop() {
        if (getActivity() != null) {
            // Restores the activity window's input mode for the screens shown after this chat.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // The arguments carry id and displayname; without them openSession is not called, and
        // activeSessionId and displayName stay null.
        if (getArguments() != null) {
            openSession(getArguments().getString("id"), getArguments().getString("displayname"));
        }

        final TextView title = view.findViewById(R.id.IMTitle);
        title.setText(getString(R.string.chat_with, displayName));

        final EditText editText = view.findViewById(R.id.EditText01);

        // LiveData delivers to the observer from openSession only once the view lifecycle has
        // started, after onViewCreated returns, so the warning is set before the first list
        // arrives.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
            setWarningText(getString(R.string.old_chat_warning, displayName));
        } else {
            // An empty string means showMessages adds no warning row.
            setWarningText("");
        }

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code 66 triggers a send and is consumed; every other key is left to the
                // field.
                if (keyCode == 66) {
                    onSendRequested(ChatFragment2.this);
                    return true;
                }
                return false;
            }
        });

        // Touching the list hides the keyboard; returning false lets the list still handle the
        // touch and scroll.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });

        ((ImageButton) view.findViewById(R.id.send_im_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendRequested(ChatFragment2.this);
            }
        });
    }

    /**
     * Both the key listener and the send button go through this single entry point to sendMessage.
     */
    static void onSendRequested(ChatFragment2 chatFragment) {
        chatFragment.sendMessage();
    }

    private void setWarningText(String warningText) {
        this.warningText = warningText;
    }


    /**
     * Inserts the warning row at index 0 of the delivered list itself, keeps that list, gives it
     * to the adapter and scrolls to its end. Example: 3 messages plus a warning give 4 rows, and
     * the list scrolls to index 3.
     */
    private void showMessages(ArrayList messages) {
        // If we have warning text, add warning text message at the top.
        if (!TextUtils.isEmpty(warningText)) {
            ChatMessage2 warningMessage = new ChatMessage2();
            warningMessage.type = ChatManager.MessageType.INFORMATION_MESSAGE;
            warningMessage.text = warningText;
            messages.add(0, warningMessage);
        }

        this.messages = messages;

        messageAdapter.setMessages(messages);

        if (messages.size() > 0) {
            // force scroll to the last message
            messageList.scrollToPosition(messages.size() - 1);
        }
        // Redraws all rows, since the whole list may have changed.
        messageAdapter.notifyDataSetChanged();
    }
}
