/*
 * Holds the views of one chat row and fills them according to the MessageType fixed at
 * construction. Outgoing and incoming rows show the text, the author and the photo, and offer a
 * copy entry in a context menu; information rows show only the text. All message text shares one
 * LongPressLinkMovementMethod, which keeps links clickable but consumes a release that ends a long
 * press.
 */
package app.calllog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.cards.R;
import com.evrizo.mobile.android.ChatManager.MessageType;

import app.diversion.ui.ChatFragment2;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    TextView messageText;
    TextView timestamp;
    ImageView photo;
    MessageType messageType;

    /**
     * Information rows look up only messageText, so their timestamp and photo stay null, and bind
     * never touches those two views for that type.
     */
    public MessageViewHolder(View rowView, MessageType type) {
        super(rowView);
        messageType = type;
        if (type == MessageType.OUTGOING_MESSAGE) {
            messageText = (TextView) rowView.findViewById(R.id.message);
            timestamp = (TextView) rowView.findViewById(com.evrizo.mobile.android.R.id.timestamp);
            photo = (ImageView) rowView.findViewById(com.evrizo.mobile.android.R.id.contact_row_photo);
        } else if (type == MessageType.INCOMING_MESSAGE) {
            messageText = (TextView) rowView.findViewById(R.id.message);
            timestamp = (TextView) rowView.findViewById(com.evrizo.mobile.android.R.id.timestamp);
            photo = (ImageView) rowView.findViewById(com.evrizo.mobile.android.R.id.contact_row_photo);
        } else if (type == MessageType.INFORMATION_MESSAGE) {
            messageText = (TextView) rowView.findViewById(R.id.message);
        }
    }

    public void bind(ChatFragment2.ChatMessage2 message) {
        switch (messageType) {
            case OUTGOING_MESSAGE:
            case INCOMING_MESSAGE:
                messageText.setText(message.text);
                messageText.setMovementMethod(LongPressLinkMovementMethod.getInstance());
                // The timestamp view is given the author's name, not a time.
                timestamp.setText(message.author);
                timestamp.setVisibility(View.VISIBLE);
                photo.setVisibility(View.VISIBLE);
                // The context menu is attached to the whole row, and only for outgoing and
                // incoming rows.
                itemView.setOnCreateContextMenuListener(this);
                break;
            case INFORMATION_MESSAGE:
                messageText.setText(message.text);
                messageText.setMovementMethod(LongPressLinkMovementMethod.getInstance());
                break;
            default:
                break;
        }
}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (messageType == MessageType.INFORMATION_MESSAGE) {
            return;
        }
        String message = messageText.getText().toString();
        // Empty text adds no menu items. Otherwise item 101 carries the text under the message key
        // in its Intent extras, and no click listener is set on it here.
        if (!TextUtils.isEmpty(message)) {
            menu.setHeaderTitle(com.evrizo.mobile.android.R.string.message);
            MenuItem actionMenuItem = menu.add(Menu.NONE, 101, 0, com.evrizo.mobile.android.R.string.context_menu_copy);
            Bundle args = new Bundle();
            args.putString("message", message);
            actionMenuItem.setIntent(new Intent().putExtras(args));
        }
    }

    // Consumes a touch release that ends a long press, so no link is opened for it.
    static class LongPressLinkMovementMethod extends LinkMovementMethod {

        /**
         * A single instance serves every text view, so downTime is shared and a press on one view
         * overwrites the time recorded for another.
         */
        private static final LongPressLinkMovementMethod instance = new LongPressLinkMovementMethod();

        long downTime;
        long longPressTimeout = ViewConfiguration.getLongPressTimeout();

        public static MovementMethod getInstance() {
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
            }
            if (action == MotionEvent.ACTION_UP) {
                // A release at least the long-press timeout after the last down returns true and
                // skips link handling. With a 500 ms timeout, for example, a 600 ms press opens no
                // link, while a 200 ms press goes through as usual.
                if (System.currentTimeMillis() - downTime >= longPressTimeout) {
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

    }

}
