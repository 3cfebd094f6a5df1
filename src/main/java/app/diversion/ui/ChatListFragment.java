package app.diversion.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lists active IM sessions, newest first, with an unread badge and a last-message preview. It
 * reloads on observed provider changes only while resumed.
 */
public class ChatListFragment extends BaseFragment implements View.OnClickListener {

    final int requestCode = 1002;
    private SessionAdapter sessionAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView recyclerView;

    private View emptyView;

    /**
     * A ContentObserver built with a null handler may deliver onChange on another thread. The
     * reload is therefore posted to the main thread before it touches the adapter.
     */
    private final ContentObserver collaborationObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    sessionAdapter.reload("ContentObserver2");
                }
            });
        }
    };

    private final ContentObserver localSessionObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    sessionAdapter.reload("ContentObserver1");
                }
            });
        }
    };

    /**
     * Snapshot of one session row. Columns are read by name, so the cursor must come from a query
     * that returns all session columns.
     */
    private class SessionData {
        public String sessionId;
        public String contactId;
        public String displayName;
        public String remoteId;
        public long time;
        public String replyTo;
        public boolean remote;

        public SessionData(Cursor cursor) {
            this.sessionId = cursor.getString(cursor.getColumnIndex("localCpt"));
            this.contactId = cursor.getString(cursor.getColumnIndex("cid"));
            this.displayName = cursor.getString(cursor.getColumnIndex("dispName"));
            this.remoteId = cursor.getString(cursor.getColumnIndex("remoteCpt"));
            this.time = cursor.getLong(cursor.getColumnIndex("time"));
            this.replyTo = cursor.getString(cursor.getColumnIndex("replyTo"));
            // remote is true only when remoteCpt holds exactly the string "1". A null or any other
            // value gives false.
            this.remote = "1".equals(cursor.getString(cursor.getColumnIndex("remoteCpt")));
        }
    }


    /**
     * Wraps one adapter row. Every item built here is typed CHAT, and an item with null data marks
     * the footer.
     */
    private static class SessionItem {


        private Object data;
        private ItemType itemType;

        public enum ItemType {
            COLLABORATION,
            CHAT
        }

        public SessionItem(Object data) {
            this.data = data;
            this.itemType = ItemType.CHAT;
        }

        static ItemType itemTypeOf(SessionItem item) {
            return item.itemType;
        }

        /**
         * Casts data to SessionData, so it must not be called on the footer item, whose data is
         * null.
         */
        public long getTime() {
            return ((SessionData) data).time;
        }

        public Object getData() {
            return data;
        }

        public ItemType getType() {
            return itemType;
        }
    }

    public class SessionAdapter extends RecyclerView.Adapter {
        private final int viewTypeDefault = 0;
        private final int viewTypeSession = 1;
        private final int viewTypeFooter = 2;

        List<SessionItem> sessions;

        /**
         * Sorts newest first. For example, times 300, 100, 200 sort to 300, 200, 100.
         */
        private void sortByTime() {
            Collections.sort(sessions, (s1, s2) -> {
                if (s1.getTime() > s2.getTime()) {
                    return -1;
                } else if (s1.getTime() < s2.getTime()) {
                    return 1;
                } else {
                    return 0;
                }
            });
        }


        @Override
        public int getItemCount() {
            if (sessions == null) return 0;
            return sessions.size();
        }

        /**
         * The last position is always the footer. reload appends a footer only when there is at
         * least one session, so a single session gives two items.
         */
        @Override
        public int getItemViewType(int position) {
            if (sessions.size() == position + 1) {
                return viewTypeFooter;
            }
            return viewTypeSession;
        }

        /**
         * Rebuilds the list from the active session rows. The empty view is chosen from the count
         * before the footer is added. With no activity attached, the list becomes empty.
         */
        public void reload(String debugMsg) {
            List<SessionItem> sessions = new ArrayList<>();

            // First we get the local ims session
            if (getActivity() != null) {
                Cursor cursor = getActivity().getContentResolver().query(ContactsProvider.IM_SESSIONS_URI, null,
                        "active = 1", null,
                        "time DESC");
                while (cursor.moveToNext()) {
                    sessions.add(new SessionItem(new SessionData(cursor)));
                }
                cursor.close();
            }
            this.sessions = sessions;
            if (sessions.size() == 0) {
                getEmptyView(ChatListFragment.this).setVisibility(View.VISIBLE);
            } else {
                getEmptyView(ChatListFragment.this).setVisibility(View.GONE);
            }
            // Must run before the footer is appended, because getTime on the footer item would
            // throw.
            sortByTime();
            if (sessions.size() > 0) {
                sessions.add(new SessionItem(null));
            }
            notifyDataSetChanged();
        }

        public class SessionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            SessionItem item;
            String sessionId;
            String contactId;
            ImageView photoView;
            TextView nameView;
            TextView lastMessageView;
            TextView timeView;
            TextView unreadCountView;
            View itemView;

            /**
             * Footer constructor. It leaves every view field null, so onBindViewHolder must return
             * before touching them at the footer position.
             */
            public SessionViewHolder(View view, boolean footer) {
                super(view);
            }

            public SessionViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                photoView = itemView.findViewById(R.id.contact_row_photo);
                nameView = itemView.findViewById(R.id.contact_row_name);
                lastMessageView = itemView.findViewById(R.id.imsession_rom_unread);
                timeView = itemView.findViewById(R.id.imsession_row_last_message);
                unreadCountView = itemView.findViewById(R.id.NumberOfMessages);
                itemView.findViewById(R.id.btn_join_meet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onJoinClicked();
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SessionItem.itemTypeOf(item) != SessionItem.ItemType.COLLABORATION) {
                            Bundle args = new Bundle();
                            // Uses the same "id" and "displayname" argument keys that
                            // ChatFragment2 reads.
                            args.putString("id", contactId);
                            args.putString("displayname", nameView.getText().toString());
                            ((SessionListener) getActivity()).onOpenChat(args);
                        }
                    }
                });
                itemView.setOnCreateContextMenuListener(this);
            }

            public void onJoinClicked() {

            }

            @Override
            public void onClick(View v) {
                if (SessionItem.itemTypeOf(item) != SessionItem.ItemType.COLLABORATION) {
                    ((SessionListener) getActivity()).onSessionSelected(contactId, nameView.getText().toString());
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                if (item.getType() == SessionItem.ItemType.COLLABORATION) {

                }
            }
        }

        public class FooterViewHolder extends SessionViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView, true);

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == viewTypeFooter) {
                return;
            }
            SessionViewHolder vh = (SessionViewHolder) holder;
            vh.item = sessions.get(position);

            // Clean up
            vh.photoView.setImageDrawable(null);
            vh.itemView.findViewById(R.id.btn_join_meet).setVisibility(View.GONE);

            if (SessionItem.itemTypeOf(vh.item) != SessionItem.ItemType.COLLABORATION) {
                SessionData conversation = (SessionData) vh.item.getData();
                String cid = conversation.contactId;

                vh.sessionId = conversation.sessionId;
                vh.contactId = cid;

                vh.photoView.setTag(cid);
                ImageLoader.load(vh.contactId, vh.photoView, R.drawable.evrizo_theme_photo_frame, null);
                vh.nameView.setText(conversation.displayName);

                // isRead = 1 marks a message as still new, so this count is the unread badge. A
                // count of zero hides the badge but keeps its space.
                Cursor cursor = getActivity().getContentResolver().query(ContactsProvider.IM_MESSAGES_URI,
                        new String[]{"isRead"},
                        "session = ? AND isRead = 1",
                        new String[]{conversation.sessionId}, null);
                if (cursor.getCount() > 0) {
                    vh.unreadCountView.setText("" + cursor.getCount());
                    vh.unreadCountView.setVisibility(View.VISIBLE);
                } else {
                    vh.unreadCountView.setVisibility(View.INVISIBLE);
                }
                cursor.close();

                // LIMIT 1 is added to the sort order so that only the newest message of the
                // session is fetched.
                cursor = getActivity().getContentResolver().query(ContactsProvider.IM_MESSAGES_URI,
                        null,
                        "session = ? ",
                        new String[]{vh.sessionId}, "time DESC LIMIT 1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String preview = cursor.getString(cursor.getColumnIndex("mData"));
                    String finalPreview = preview;
                    // Shows only the last line: "Hi\nSee you" becomes "See you". The substring
                    // keeps the newline, and trim drops it.
                    if (preview.contains("\n")) {
                        finalPreview = preview.substring(preview.lastIndexOf("\n")).trim();
                    }

                    vh.lastMessageView.setText(finalPreview);
                    vh.timeView.setText(AppUtils.formatDateOrTime(new Date(
                            cursor.getLong(cursor.getColumnIndex("time"))), getActivity()));
                }
                cursor.close();

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SessionViewHolder vh = null;
            switch (viewType) {
                case viewTypeSession:
                    View sessionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_sessions_row, parent, false);
                    vh = new SessionViewHolder(sessionRowView);
                    break;
                case viewTypeFooter:
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rounded_list_footer, parent, false);
                    vh = new FooterViewHolder(footerView);
                    break;
                default:
                    View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_sessions_row, parent, false);
                    vh = new SessionViewHolder(defaultView);
                    break;
            }
            return vh;
        }
    }

    // Listener for interaction between fragment and the activity
    public interface SessionListener {
        public void onSessionSelected(String cid, String chatTitle);

        public void onOpenChat(Bundle args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                return true;

            case 1:

                return true;
            case 2:
                item.getIntent().getStringExtra("binderId");
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chats_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.activity_chat_list, container, false);
        setHasOptionsMenu(true);

        recyclerView = root.findViewById(R.id.rv_chat_list);
        recyclerView.setHasFixedSize(true);
        emptyView = root.findViewById(R.id.empty);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        sessionAdapter = new SessionAdapter();
        recyclerView.setAdapter(sessionAdapter);
        registerForContextMenu(recyclerView);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_end_all_chats) {
        } else if (item.getItemId() == R.id.menu_create_binder) {
            final InviteDialogFragment addItem = new InviteDialogFragment();

            Bundle args = new Bundle();
            args.putString("title", getString(R.string.collaboration_context_menu_create_group_chat));
            addItem.setArguments(args);
            addItem.show(getParentFragmentManager().beginTransaction(), "add_collab");
            // Lets the dialog report back to this fragment under requestCode.
            addItem.setTargetFragment(this, requestCode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Observers are registered in onResume and removed here, so provider changes reload the
        // list only while it is visible.
        super.onPause();
        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(collaborationObserver);
            getActivity().getContentResolver().unregisterContentObserver(localSessionObserver);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (sessionAdapter != null && sessionAdapter.getItemCount() < 1) {
            menu.getItem(1).setVisible(false);
        } else {
            menu.getItem(1).setVisible(false);
        }

        boolean enableCollab = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false);

        // Hide the first menu item when the FeatureCollaboration setting is off
        if (enableCollab == false) {
            menu.getItem(0).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload here picks up changes made while the observers were unregistered.
        sessionAdapter.reload("onResume");
        if (getActivity() != null) {
            // notifyForDescendants is true, so changes to URIs below these roots also trigger a
            // reload.
            getActivity().getContentResolver().registerContentObserver(ContactsProvider.IMAGE_URI, true, collaborationObserver);
            getActivity().getContentResolver().registerContentObserver(ContactsProvider.IM_MESSAGES_URI, true, localSessionObserver);
            ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.tab_title_imsessions));

            NotificationHandler.getInstance(getActivity()).cancelNotification(12);
        }
    }


    static SessionAdapter getSessionAdapter(ChatListFragment fragment) {
        return fragment.sessionAdapter;
    }


    static View getEmptyView(ChatListFragment fragment) {
        return fragment.emptyView;
    }
}
