/*
 * Shows the live meeting's chat as a list with a text field and a send button, acting as the view
 * side of a LiveChatPresenter. The presenter is created and registered in onCreate. It is bound to
 * this view in onViewCreated, which also loads the existing messages through setListItems, and
 * unbound in onDestroyView. It is cleaned up and dropped in onDestroy. Incoming changes arrive
 * through the notify methods, which edit the LiveChatAdapter, while typed text leaves through
 * sendComment to the presenter. A context item with order 0 copies the selected message to the
 * clipboard.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.sdk.R;

import java.util.List;

public class LiveChatFragment extends MXListFragment implements LiveChatView, View.OnClickListener, View.OnLongClickListener {
    private LiveChatPresenter presenter;

    private LiveChatAdapter adapter;

    private EditText inputField;

    private ImageView backgroundView;

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            MxChatMessage item = (MxChatMessage) LiveChatFragment.this.getListView().getItemAtPosition(pos);
        }
    };


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new LiveChatPresenterImpl();
        // Initializing registers the presenter on the meet bus, so it can receive events before
        // any view is bound; the argument is null because the parameter type is Void.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before the presenter is torn down and released.
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Unbinds the view so the presenter ignores bus events from here on; it stays
            // registered on the bus until onDestroy.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendComment(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MxChatMessage selectedMessage = null;
        // Any failure here, such as missing menu info or a bad cast, is printed and leaves
        // selectedMessage null, so the method returns false.
        try {
            selectedMessage = (MxChatMessage) super.getListView().getItemAtPosition(menuInfo.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedMessage == null) {
            return false;
        } else {
            // Only the item with order 0 copies text; every selected item then also gets the
            // default handling from super.
            if (item.getOrder() == 0) {
                ClipboardUtil.copyToClipboard(getContext(), selectedMessage.getMessage());
            }
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null divider removes the separators between rows.
        super.getListView().setDivider(null);

        adapter = new LiveChatAdapter(getContext());
        super.getListView().setAdapter(adapter);

        // Setting this listener also makes the list long-clickable, so a long press opens the
        // context menu.
        super.getListView().setOnCreateContextMenuListener(contextMenuListener);

        final ImageButton sendButton = (ImageButton) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        inputField = (EditText) view.findViewById(R.id.et_comments);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is shown only while the field holds text; its starting
                // visibility comes from the layout.
                boolean hasText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // A null event covers soft-keyboard actions; for hardware keys, only key-up sends,
                // so one press does not send twice on down and up.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
                    sendComment(sendButton);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        // The presenter is bound only after the adapter exists, because onViewCreate calls
        // setListItems at once and that uses the adapter.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
        backgroundView = (ImageView) view.findViewById(R.id.iv_chat_background);
        // setForceDarkAllowed exists only from API 29, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(getContext() != null && AndroidUtils.isDarkMode(getContext())) {
                backgroundView.setForceDarkAllowed(false);
                backgroundView.setColorFilter(getResources().getColor(R.color.mxGrey60));
            }
        }
    }

    @Override
    public void setListItems(List<ChatMessage> chatMessageList) {
        // Null or empty lists are ignored; change notifications are turned off during the adds and
        // fired once at the end.
        if (chatMessageList != null && !chatMessageList.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (ChatMessage cm : chatMessageList) {
                adapter.add((MxChatMessage) cm);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<ChatMessage> chatMessageList) {
        if (adapter != null && chatMessageList != null) {
            // Messages are appended in list order; a null list or an adapter not yet created drops
            // the event.
            for (ChatMessage cm : chatMessageList) {
                adapter.add((MxChatMessage)cm);
            }
        }
    }

    @Override
    public void notifyItemRemoved(List<ChatMessage> chatMessageList) {
        if (adapter != null && chatMessageList != null) {
            for (ChatMessage cm : chatMessageList) {
                // Each listed message is removed from the adapter one at a time, under the same
                // null checks as adding.
                adapter.remove((MxChatMessage)cm);
            }
        }
    }

    @Override
    public void notifyItemUpdated(List<ChatMessage> chatMessageList) {
        // The passed list is not read; only a redraw is requested, so changes show only if the
        // adapter already holds the changed objects.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnLiveChatEventListener(OnLiveChatEventListener listener) {

    }

    private void sendComment(View v) {
        // The keyboard is hidden even when nothing ends up being sent.
        AndroidUtils.hideSoftKeyboard(v.getContext(), v);
        Editable e = inputField.getText();
        if (TextUtils.isEmpty(e)) {
            return;
        }
        // The text is trimmed, so input like "   " becomes empty and returns before the field is
        // cleared.
        String message = e.toString().trim();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (presenter != null) {
            presenter.sendMessage(message);
        }
        // The field is cleared even when there is no presenter to send through.
        inputField.setText("");
    }

    /**
     * Interface definition for a callback to be invoked when live chat window event happens
     *
     */
    public interface OnLiveChatEventListener {
        void onChatWindowClosed(View view);
    }
}
