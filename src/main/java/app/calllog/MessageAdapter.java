/*
 * Shows chat messages in outgoing, incoming and information row layouts. Non-information rows get
 * a contact photo whose view is tagged with the message id. A cached Bitmap is used when one
 * exists; otherwise loadPhoto fetches combined contact info on an io thread and applies it on the
 * main thread, but only while the tag still matches. The message list is held by reference and
 * refilled in place.
 */
package app.calllog;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.ChatManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;

import contacts.ContactCombiner;

import app.diversion.ui.ChatFragment2.ChatMessage2;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

   private final ArrayList<ChatMessage2> messages;
   /**
    * These three values are the view types that onCreateViewHolder maps to a layout and a
    * MessageType.
    */
   private final int outgoingType = 0;
   private final int incomingType = 1;
   private final int infoType = 2;
   private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();

   public MessageAdapter(ArrayList<ChatMessage2> messages) {
      this.messages = messages;
   }

   @Override
   public int getItemCount() {
      return messages.size();
   }

   @Override
   public int getItemViewType(int position) {
      if (messages.size() > 0) {
         ChatMessage2 message = messages.get(position);
         switch (message.type) {
         case INCOMING_MESSAGE:
            return incomingType;
         case INFORMATION_MESSAGE:
            return infoType;
         case OUTGOING_MESSAGE:
            return outgoingType;
         }
      }
      // -1 comes back for an empty list or an unmatched type, and onCreateViewHolder's last branch
      // then builds an information row for it.
      return -1;
   }

   // Loads the contact photo in the background and caches it by contact id.
   private void loadPhoto(final String contactId, final ImageView toSet) {
      if (!TextUtils.isEmpty(contactId) && toSet != null) {
         ContactCombiner.getCombinedInfo(EvrizoApplication.getInstance(), contactId, true)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Observer<CombinedContactInfo>() {
                  @Override
                  public void onError(Throwable t) {
                     // A failed lookup shows the default frame, but only while the view is still
                     // tagged with this id.
                     if (toSet.getContext() != null && contactId.equals(toSet.getTag())) {
                        toSet.setImageDrawable(ContextCompat.getDrawable(toSet.getContext(), R.drawable.evrizo_theme_photo_frame));
                     }
                  }

                  @Override
                  public void onSubscribe(Disposable d) {
                  }

                  @Override
                  public void onComplete() {
                  }

                  @Override
                  public void onNext(CombinedContactInfo contactInfo) {
                     // The row may have been rebound to another message while this lookup ran.
                     if (!contactId.equals(toSet.getTag())) {
                        return;
                     }
                     // Only ids other than "-1" and "0" get the bitmap, which is also cached under
                     // the tag's key. Those two ids get the frame and no cache entry, so the
                     // lookup repeats on the next bind.
                     if (!"-1".equals(contactInfo.contactDTO.getId()) && !"0".equals(contactInfo.contactDTO.getId())) {
                        toSet.setImageBitmap(contactInfo.bitmap);
                        bitmapCache.put(contactId, contactInfo.bitmap);
                     } else {
                        toSet.setImageDrawable(ContextCompat.getDrawable(toSet.getContext(), R.drawable.evrizo_theme_photo_frame));
                     }
                     toSet.invalidate();
                     toSet.postInvalidate();
                  }
               });
      }

   }

   @Override
   public void onBindViewHolder(MessageViewHolder viewHolder, int position) {
      ChatMessage2 message = messages.get(position);
      viewHolder.bind(message);
      if (message.type != ChatManager.MessageType.INFORMATION_MESSAGE) {
         // The tag is set before any load starts because loadPhoto's callbacks compare against it.
         viewHolder.photo.setTag(message.id);
         if (bitmapCache.containsKey(message.id)) {
            viewHolder.photo.setImageBitmap(bitmapCache.get(message.id));
         } else {
            // Clearing the photo first keeps a recycled row from showing the previous message's
            // photo while the load runs.
            viewHolder.photo.setImageDrawable(null);
            loadPhoto(message.id, viewHolder.photo);
         }
      }
   }

   @Override
   public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      MessageViewHolder v;
      if (viewType == outgoingType) {
         View messageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.im_message, viewGroup, false);
         v = new MessageViewHolder(messageView, ChatManager.MessageType.OUTGOING_MESSAGE);
      } else if (viewType == incomingType) {
         View messageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.im_message_received, viewGroup, false);
         v = new MessageViewHolder(messageView, ChatManager.MessageType.INCOMING_MESSAGE);
      } else {
         View messageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.im_message_info, viewGroup, false);
         v = new MessageViewHolder(messageView, ChatManager.MessageType.INFORMATION_MESSAGE);
      }
      return v;
   }

   /**
    * The same list object is refilled, so the caller's reference stays valid; no notify call is
    * made here.
    */
   public void setMessages(ArrayList<ChatMessage2> theMessages) {
      messages.clear();
      messages.addAll(theMessages);
   }
}
