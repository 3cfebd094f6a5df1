/*
 * Binds one call-history entry (call, missed call, voicemail, recording or fax) to a RecyclerView
 * row and wires up its buttons, its context menu and an inline audio player. bind stores the item
 * in the data binding and picks a listener for the second action button by call type. If the
 * adapter's audio player owns this row, bind restores the media bar, then fills in name, number,
 * read state, presence and time. Playback state lives in the adapter's shared audio player, where
 * the selected position and the loaded stream id decide which row shows the media bar. The click
 * listeners update both values and call notifyItemChanged so the old row and the new row rebind.
 * Each bind starts a contact lookup whose disposable goes into swipeHelper, and these are cleared
 * when the row is rebound to a different item id.
 */
package app.calllog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallTransfer;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;

import app.ui.binding.MediaPlayerBinding;
import app.voip.ui.AudioRouteMenu;
import app.call.ui.UiUtils;
import app.history.sync.CallLogRepository;
import logging.Logger2;
import contacts.ContactInfoManager;
import app.diversion.ui.AddLocalContactFragment;
import app.diversion.ui.CallHistoryFragment;
import app.diversion.ui.StateCallback;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.contacts.ContactApi;

/**
 * Serves as both the row click listener and the context-menu creator for its itemView; both read
 * binding.getItem() when they fire, so they always act on the item from the latest bind.
 */
public class CallHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
  /**
   * Generated data binding that holds the current CallLogItem and most child views used here; all
   * listeners read the item through it.
   */
  private final MediaPlayerBinding binding;
  /**
   * True when the adapter is not selectable; it switches the read-state styling and lets a plain
   * row tap expand the media bar.
   */
  private final boolean isCallHistoryList;
  private final Context context;
  /**
   * Taken from the adapter once, so every row of one adapter shares it; the audio-route button
   * delegates to it.
   */
  private final AudioRouteMenu avatarLoader;
  private final CallHistoryFragment.CallHistoryListener itemActionListener;
  private final HistoryAdapter adapter;
  /**
   * Gets onSaveState before a new recording stream starts and onRestoreState before a new
   * voicemail stream starts.
   */
  private final StateCallback contactImageLoader;
  /**
   * Collects the subscriptions of the contact lookups started in bind; clear() disposes them, so a
   * late result for a previous item cannot change this row's presence icon.
   */
  private final CompositeDisposable swipeHelper = new CompositeDisposable();

  public CallHistoryViewHolder(MediaPlayerBinding binding, Context context, CallHistoryFragment.CallHistoryListener listener, HistoryAdapter adapter, StateCallback contactImageLoader) {
    super(binding.getRoot());
    this.binding = binding;
    // Read once at construction, so a later change to the adapter's selectable mode does not reach
    // holders that already exist.
    this.isCallHistoryList = !adapter.isSelectable();
    this.context = context;
    this.avatarLoader = adapter.getAudioRouteMenu();
    itemActionListener = listener;
    this.adapter = adapter;
    this.contactImageLoader = contactImageLoader;
    // bind makes nameText VISIBLE again in both name branches, so it stays hidden only until the
    // first bind.
    binding.nameText.setVisibility(View.INVISIBLE);
    binding.getRoot().setOnClickListener(this);
    binding.getRoot().setOnCreateContextMenuListener(this);
    // Keep the list from intercepting touches on the media bar and its seek bar
    binding.getRoot().findViewById(R.id.media_bar).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
        return true;
      }
    });
    binding.getRoot().findViewById(com.belrazo.sdk.R.id.seekbar).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The seek bar's parent is told not to intercept, and returning false leaves the event to
        // the seek bar, so dragging still moves it.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
      }
    });
  }

  /**
   * Places the call only when context is an AppCompatActivity; with any other context the tap does
   * nothing.
   */
  private void startCall(CallLogItem callItem, View view) {
    AppCompatActivity activity = null;
    if (context instanceof AppCompatActivity) {
      activity = (AppCompatActivity) context;
    }

    if (activity != null) {
      CallsManager.getInstance().placeCall(callItem.getNumber(), activity, callItem.getContactId(), null);
    }
  }

  /**
   * Hands the clicked view to the shared AudioRouteMenu; the view must be an ImageView or the cast
   * throws.
   */
  private void loadAvatar(View view) {
    avatarLoader.onAudioClick(context, (ImageView) view);
  }

  /**
   * Sends the item bound at click time, not one captured at bind time, to the fragment listener.
   */
  private void notifyItemAction(View view) {
    itemActionListener.onItemMessage(binding.getItem());
  }

  /**
   * An active call wins over online state: inCall=true shows the line-state icon whatever isOnline
   * is, and otherwise the icon is green for online and red for offline. The view is always made
   * VISIBLE.
   */
  private void setPresenceIcon(boolean inCall, boolean isOnline, ImageView presenceImageView) {
    presenceImageView.setVisibility(View.VISIBLE);
    if (inCall) {
      presenceImageView.setImageResource(R.drawable.ic_line_state);
    } else if (isOnline) {
      presenceImageView.setImageResource(R.drawable.ic_presence_green);
    } else {
      presenceImageView.setImageResource(R.drawable.ic_presence_red);
    }
  }

  /**
   * true swaps the row content for the red delete/undo layout, and false restores the normal views
   * and background. false does not show mediaPlayerLayout again; bind's media-bar logic decides
   * that through resetMediaBar.
   */
  private void setSwipeMode(boolean enable) {
    if (enable) {
      this.itemView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.text_color_red)));
      binding.secondActionButton.setVisibility(View.GONE);
      binding.nameText.setVisibility(View.GONE);
      binding.detailsView.setVisibility(View.GONE);
      binding.timeText.setVisibility(View.GONE);
      binding.numberText.setVisibility(View.GONE);
      // This pauses the shared player whatever stream it is playing, not only one that belongs to
      // this row, so no audio keeps running under a hidden bar.
      if (adapter.getAudioPlayer() != null && adapter.getAudioPlayer().isPlaying()) {
        adapter.getAudioPlayer().pausePlayback();
      }
      binding.mediaPlayerLayout.setVisibility(View.GONE);
      binding.actionsLayout.setVisibility(View.GONE);
      this.itemView.findViewById(R.id.swipe_delete_layout).setVisibility(View.VISIBLE);
    } else {
      this.itemView.setBackground(context.getResources().getDrawable(R.drawable.evrizo_theme_contactlist_selector));
      binding.secondActionButton.setVisibility(View.VISIBLE);
      binding.nameText.setVisibility(View.VISIBLE);
      binding.detailsView.setVisibility(View.VISIBLE);
      binding.timeText.setVisibility(View.VISIBLE);
      binding.numberText.setVisibility(View.VISIBLE);
      binding.actionsLayout.setVisibility(View.VISIBLE);
      binding.swipeDeleteLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Must run before any listener here fires, since all of them read binding.getItem(). position is
   * compared with the player's selected position and is captured by the undo and delete listeners.
   */
  public void bind(final CallLogItem callItem, int position) {
    // Pending lookups are dropped only when the item id changes. A recycled row going from id "a"
    // to "b" clears them, while rebinding "a" to the same row keeps its lookup alive.
    if (binding.getItem() == null || !TextUtils.equals(callItem.getId(), binding.getItem().getId())) {
      this.swipeHelper.clear();
    }
    binding.setItem(callItem);
    // With a null type no listener is assigned here, so the second button keeps the listener from
    // the row's previous bind.
    if (binding.getItem().getType() != null) {
      View.OnClickListener listener;
      // Each case sets the listener, action icon, name colour and call-type icon, and each case
      // disables the seek bar.
      switch (binding.getItem().getType()) {
        case INCOMING_CALL:
          listener = new CallClickListener();
          binding.secondActionButton.setImageResource(R.drawable.ic_content_call);
          binding.nameText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
          binding.callTypeIcon.setImageResource(R.drawable.ic_content_incoming_call_small);
          this.itemView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
          break;

        case OUTGOING_CALL:
          listener = new CallClickListener();
          binding.secondActionButton.setImageResource(R.drawable.ic_content_call);
          binding.nameText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
          binding.callTypeIcon.setImageResource(R.drawable.ic_content_outgoing_call_small);
          this.itemView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
          break;

        case MISSED_CALL:
          listener = new CallClickListener();
          binding.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
          binding.secondActionButton.setImageResource(R.drawable.ic_content_call);
          binding.callTypeIcon.setImageResource(R.drawable.ic_content_missed_call_small);
          this.itemView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
          break;

        case VOICEMAIL:
          listener = new VoicemailClickListener();
          // In the call history list, voicemail rows hide the call-type icon.
          if (isCallHistoryList) {
            binding.nameText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
            binding.callTypeIcon.setVisibility(View.GONE);
          } else {
            binding.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
          }
          binding.secondActionButton.setImageResource(R.drawable.ic_content_play);
          binding.nameText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
          binding.callTypeIcon.setImageResource(R.drawable.ic_content_voicemail_small);
          this.itemView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
          break;

        case RECORDING:
          listener = new RecordingClickListener();
          binding.secondActionButton.setImageResource(R.drawable.ic_content_play);
          binding.nameText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
          binding.callTypeIcon.setImageResource(R.drawable.ic_content_record_small);
          this.itemView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
          break;

        case FAX:
          listener = new FaxClickListener();
          binding.secondActionButton.setImageResource(R.drawable.ic_content_fax);
          binding.nameText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
          binding.callTypeIcon.setImageResource(R.drawable.ic_content_fax_small);
          this.itemView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
          break;

        // Any type not listed above is treated as a callable entry.
        default:
          listener = new CallClickListener();
          binding.secondActionButton.setImageResource(R.drawable.ic_content_call);
          binding.nameText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
          this.itemView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
          break;
      }

      binding.secondActionButton.setOnClickListener(listener);
    }

    // The call button captures callItem from this bind, whereas infoButton and the second button
    // read binding.getItem() at click time.
    binding.callButton.setOnClickListener(view -> startCall(callItem, view));
    binding.audioRouteButton.setOnClickListener(view -> loadAvatar(view));
    binding.infoButton.setOnClickListener(view -> notifyItemAction(view));
    // Always leave swipe mode first; it is entered again at the end of bind only when the adapter
    // has this position selected, so a recycled row never keeps another position's delete layout.
    setSwipeMode(false);
    // The media bar starts hidden; only the audio-player block below can show it again.
    if (this.itemView.findViewById(R.id.media_bar) != null) {
      this.itemView.findViewById(R.id.media_bar).setVisibility(View.GONE);
    }
    // Only voicemail and recording rows with an audio player show the media bar, and there are
    // three cases. If this position is selected, the player layout is reset and shown, and the
    // player's live state is attached only when it holds this item's stream. If nothing is
    // selected (-1) but this item's stream is loaded, the same attach happens. Otherwise the bar
    // stays hidden. Example: selected 3 with stream "v7" gives the row at 3 with id "v7" the live
    // bar, while the row at 4 stays hidden.
    if(adapter.getAudioPlayer() != null && callItem.getType() != null && (CommunicationHistoryProvider.CallType.VOICEMAIL == callItem.getType() || CommunicationHistoryProvider.CallType.RECORDING == callItem.getType())){
      binding.audioRouteButton.setImageDrawable(adapter.getAudioPlayer().getAudioRouteDrawable());
      int index = adapter.getAudioPlayer().getSelectedPosition();
      // A null stream id becomes empty, so an item with a null id cannot match a player that holds
      // no stream.
      String loadedItemId = (TextUtils.isEmpty(adapter.getAudioPlayer().getStreamId()) ? "" : adapter.getAudioPlayer().getStreamId());
      if(index == position){
        // Shows an idle bar first; the player overwrites it below only when it owns this item's
        // stream.
        resetMediaBar();
        if (TextUtils.equals(callItem.getId(), loadedItemId)) {
          adapter.getAudioPlayer().updateMediaBar(binding.secondActionButton, this.itemView.findViewById(R.id.media_bar), binding.audioRouteButton);
          // The icon is taken from the player's state because the row view may have shown another
          // item before.
          if(adapter.getAudioPlayer().isPlaying()){
            binding.secondActionButton.setImageResource(R.drawable.ic_content_pause);
          } else {
            binding.secondActionButton.setImageResource(R.drawable.ic_content_play);
          }
        }
      } else if(TextUtils.equals(callItem.getId(), loadedItemId) && index == -1){
        resetMediaBar();
        adapter.getAudioPlayer().updateMediaBar(binding.secondActionButton, this.itemView.findViewById(R.id.media_bar), binding.audioRouteButton);
        if(adapter.getAudioPlayer().isPlaying()){
          binding.secondActionButton.setImageResource(R.drawable.ic_content_pause);
        } else {
          binding.secondActionButton.setImageResource(R.drawable.ic_content_play);
        }
      } else {
        this.itemView.findViewById(R.id.media_bar).setVisibility(View.GONE);
      }

    }

    // In the history list, played and seen gives normal weight with no indicators. Unplayed gives
    // bold plus the unread dot. Played but unseen turns bold and then normal again, so it ends
    // normal on the default background.
    if (isCallHistoryList) {
      if (callItem.isPlayed() && callItem.isSeen()) {
        this.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.list_item_selector));
        binding.nameText.setTypeface(Typeface.create(binding.nameText.getTypeface(), Typeface.NORMAL));
        binding.statusIndicator.setVisibility(View.GONE);
        binding.unreadIndicator.setVisibility(View.INVISIBLE);
      } else {
        binding.nameText.setTypeface(Typeface.create(binding.nameText.getTypeface(), Typeface.BOLD));
        if (!callItem.isPlayed()) {
          binding.unreadIndicator.setVisibility(View.VISIBLE);
        } else {
          this.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.list_item_selector));
          binding.nameText.setTypeface(Typeface.create(binding.nameText.getTypeface(), Typeface.NORMAL));
        }
      }
    } else {
      this.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.list_item_selector));
      binding.statusIndicator.setVisibility(View.GONE);
      binding.unreadIndicator.setVisibility(View.INVISIBLE);
      if (callItem.isSeen()) {
        binding.nameText.setTypeface(Typeface.create(binding.nameText.getTypeface(), Typeface.NORMAL));
      } else {
        binding.nameText.setTypeface(Typeface.create(binding.nameText.getTypeface(), Typeface.BOLD));
        binding.unreadIndicator.setVisibility(View.VISIBLE);
      }
    }

    // Equal name and number means no stored name, so the number is shown as the name. A display
    // name is then sought in the adapter's per-number cache, then through ContactApi.lookupName,
    // and a lookup result is cached only when it is non-empty and differs from the number.
    // Example: name=number="+4930123" with lookup "Reception" gives nameText "Reception" and
    // numberText "+4930123".
    if (TextUtils.equals(binding.getItem().getName(), binding.getItem().getNumber())) {
      String num = binding.getItem().getNumber();
      binding.nameText.setText(num);
      binding.nameText.setVisibility(View.VISIBLE);
      binding.numberText.setText("");
      String contactDisplayName = adapter.getParam(num);
      if (TextUtils.isEmpty(contactDisplayName)) {
        String cacheName = ContactApi.getInstance().lookupName(num);
        if (!TextUtils.isEmpty(cacheName) && !TextUtils.equals(cacheName, num)) {
          adapter.putParam(binding.getItem().getNumber(), cacheName);
          contactDisplayName = cacheName;
        }
      }
      if (!TextUtils.isEmpty(contactDisplayName) && !TextUtils.equals(contactDisplayName, num)) {
        // Writing the name into the item makes name and number differ, so the next bind of this
        // item skips the lookup.
        binding.getItem().setName(contactDisplayName);
        binding.nameText.setText(contactDisplayName);
        binding.nameText.setVisibility(View.VISIBLE);
        binding.numberText.setText(binding.getItem().getNumber());
      }
    } else {
      binding.nameText.setText(binding.getItem().getName());
      binding.nameText.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(binding.getItem().getNumber())) {
        binding.numberText.setText(binding.getItem().getNumber());
      }else{
        binding.numberText.setText("");
      }
    }

    // For a typed entry with no number: voicemail and recording keep the play button visible, fax
    // keeps its current visibility, and every other type hides the button because there is nothing
    // to dial.
    if (callItem.getType() != null && (callItem.getNumber() == null || callItem.getNumber().length() == 0)) {
      if (CommunicationHistoryProvider.CallType.RECORDING == callItem.getType() || CommunicationHistoryProvider.CallType.VOICEMAIL == callItem.getType()) {
        binding.secondActionButton.setVisibility(View.VISIBLE);
      } else if (CommunicationHistoryProvider.CallType.FAX == callItem.getType()) {
        // Fax entries keep the action button's current visibility
      } else {
        binding.secondActionButton.setVisibility(View.INVISIBLE);
      }
    } else {
      binding.secondActionButton.setVisibility(View.VISIBLE);
    }

    // Presence is shown only for items with a presence activity id. When the item's available flag
    // is explicitly FALSE, its own data is used and isOnline evaluates to false. Otherwise the
    // activity is fetched from UserConfigManager and its enabled flag gives isOnline; if it is
    // missing or the id is rejected, the icon is hidden.
    boolean presence = !TextUtils.isEmpty(callItem.getPresenceActId());
    if (presence) {
      // A null in-call flag counts as not in a call.
      boolean incall = callItem.getInCall() != null && callItem.getInCall() ? true : false;
      boolean isOnline = false;
      if (callItem.isPresenceAvailable() != null && Boolean.FALSE.equals(callItem.isPresenceAvailable())) {
        isOnline = (callItem.isPresenceAvailable() != null && Boolean.TRUE.equals(callItem.isPresenceAvailable())) ? true :
                false;
      } else {
        presence = false;
        try {
          UserActivity performer = UserConfigManager.getInstance().getActivity(callItem.getPresenceActId());
          if (performer != null) {
            isOnline = performer.isEnabled();
            presence = true;
          }
        } catch (IllegalActivityIdException e) {
          e.printStackTrace();
        }
      }
      if (presence) {
        setPresenceIcon(incall, isOnline, binding.presenceIcon);
      } else {
        binding.presenceIcon.setVisibility(View.INVISIBLE);
      }
    } else {
      binding.presenceIcon.setVisibility(View.INVISIBLE);
    }


    binding.timeText.setText(AppUtils.formatRelativeDate(callItem.getStartTime(), false, true));

    // The lookup runs on the io scheduler and delivers on the main thread because onNext touches
    // views. Its disposable joins swipeHelper, so binding another item cancels it.
    String contactId = callItem.getContactId();
    if (!TextUtils.isEmpty(contactId)) {
      ContactInfoManager.getInstance(context).getContact(contactId, false, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ContactDTO>() {
        @Override
        public void onSubscribe(Disposable disposable) {
          CallHistoryViewHolder.this.swipeHelper.add(disposable);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onNext(ContactDTO contactDTO) {
          // Only a result carrying presence overrides the icon set from the item; errors and
          // completion leave the earlier icon as it is.
          if (contactDTO.getPresence() != null) {
            binding.presenceIcon.setVisibility(View.VISIBLE);
            setPresenceIcon(contactDTO.isIncall(), contactDTO.getPresence().isAvailable(), binding.presenceIcon);
          }
        }

        @Override
        public void onError(Throwable e) {
        }
      });

    }

    // A selected position shows the delete layout. Undo clears every selection in the adapter, not
    // only this one, and rebinds this position; delete removes the position captured at bind time.
    if (adapter.isSelected(position)) {
      setSwipeMode(true);
      this.itemView.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          adapter.selectedItems.clear();
          adapter.notifyItemChanged(position);
        }
      });
      this.itemView.findViewById(com.belrazo.sdk.R.id.delete).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          adapter.removeItem(position);
        }
      });


      // The two touch listeners dim the button to half alpha while it is pressed and restore it on
      // up or cancel; returning false lets the click listeners still fire.
      this.itemView.findViewById(R.id.undo).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
              CallHistoryViewHolder.this.itemView.findViewById(R.id.undo).setAlpha(0.5f);
              break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
              CallHistoryViewHolder.this.itemView.findViewById(R.id.undo).setAlpha(1f);
              break;
          }
          return false;
        }
      });

      this.itemView.findViewById(com.belrazo.sdk.R.id.delete).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
              CallHistoryViewHolder.this.itemView.findViewById(com.belrazo.sdk.R.id.delete).setAlpha(0.5f);
              break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
              CallHistoryViewHolder.this.itemView.findViewById(com.belrazo.sdk.R.id.delete).setAlpha(1f);
              break;
          }
          return false;
        }
      });

    }
  }

  /**
   * Places a call like startCall but reads the number and contact id at click time; it requires an
   * AppCompatActivity context.
   */
  public class CallClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      Logger2.info("binding.secondActionButton", "Call " + binding.getItem().getName());
      AppCompatActivity activity = null;
      if (context instanceof AppCompatActivity) {
        activity = (AppCompatActivity) context;
      }

      if (activity != null) {
        CallsManager.getInstance().placeCall(binding.getItem().getNumber(), activity, binding.getItem().getContactId(), null);
      }
    }
  }

  public class RecordingClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      final ImageView secondView = binding.secondActionButton;
      binding.audioRouteButton.setImageDrawable(adapter.getAudioPlayer().getAudioRouteDrawable());
      // Only items with a URL can play. The stream URI is the URL with the Ticket setting appended
      // as query parameter "t".
      if (!TextUtils.isEmpty(binding.getItem().getUrl())) {
        Uri streamUri = Uri.parse(binding.getItem().getUrl() +
                "?t=" + AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""));
        // The media bar is found two parents above the clicked button, so that nesting in the row
        // layout must be kept.
        View mediaBarView = ((View)view.getParent().getParent()).findViewById(R.id.media_bar);
        // New stream: rebind the previously selected row so it collapses, select this row and
        // store its id, rebind it, start the stream with play/pause icons, scroll to it and keep
        // the screen on.
        if (!adapter.getAudioPlayer().getStreamId().equals(binding.getItem().getId())) {
          contactImageLoader.onSaveState(null);
          if (adapter.getAudioPlayer().getSelectedPosition() > -1) {
            adapter.notifyItemChanged(adapter.getAudioPlayer().getSelectedPosition());
          }
          adapter.getAudioPlayer().setSelectedPosition(getAbsoluteAdapterPosition());
          adapter.getAudioPlayer().setStreamId(binding.getItem().getId());
          adapter.notifyItemChanged(adapter.getAudioPlayer().getSelectedPosition());
          Logger2.debug("**route", "RecordingClick Stream : audioRouteButton " + binding.audioRouteButton.hashCode());
          adapter.getAudioPlayer().startNewStream(streamUri, binding.getItem().getId(), secondView, mediaBarView, context, R.drawable.ic_content_play, R.drawable.ic_content_pause, binding.audioRouteButton);
          adapter.getRecyclerView().smoothScrollToPosition(adapter.getAudioPlayer().getSelectedPosition());
          ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          // Same stream but paused: hide the bar the player last used, show and attach this row's
          // bar, then toggle. Toggling clears keep-screen-on.
          if (!adapter.getAudioPlayer().isPlaying()) {
            adapter.getAudioPlayer().setSelectedPosition(getAbsoluteAdapterPosition());
            if (adapter.getAudioPlayer().getMediaBar() != null) {
              adapter.getAudioPlayer().getMediaBar().setVisibility(View.GONE);
            }
            mediaBarView.setVisibility(View.VISIBLE);
            Logger2.debug("**route", "RecordingClick : audioRouteButton " + binding.audioRouteButton.hashCode());
            adapter.getAudioPlayer().updateMediaBar(secondView, mediaBarView, binding.audioRouteButton);
          }
          adapter.getAudioPlayer().togglePlayback();
          ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Marks the item as played on the first click that has a URL, whether the click started or
        // toggled playback.
        if (!binding.getItem().isPlayed()) {
          CallLogRepository.markAsPlayed(context, binding.getItem().getId());
        }
      }
    }
  }

  public class VoicemailClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      final ImageView secondView = binding.secondActionButton;
      binding.audioRouteButton.setImageDrawable(adapter.getAudioPlayer().getAudioRouteDrawable());
      // With voicemail download off, a tap opens VoiceMailCallbackActivity with request code 2000,
      // but only if the item has a click-to-call URI. The context must be an Activity.
      if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureDownloadVoiceMail, false)) {
        if (!TextUtils.isEmpty(binding.getItem().getClick2CallUri())) {
          Intent intent = new Intent(context, VoiceMailCallbackActivity.class);
          intent.putExtra("contact.id", binding.getItem().getContactId());
          intent.putExtra("number", binding.getItem().getNumber());
          intent.putExtra("callbackUrl", binding.getItem().getClick2CallUri());
          intent.putExtra("displayname", binding.getItem().getName());
          ((Activity) context).startActivityForResult(intent, 2000);
        }
      } else {
        // With download on, this streams the same way as recordings, except that onRestoreState is
        // called and the list scrolls before the stream starts.
        if (!TextUtils.isEmpty(binding.getItem().getUrl())) {
          Uri streamUri = Uri.parse(binding.getItem().getUrl() +
                  "?t=" + AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""));
          View mediaBarView = ((View)view.getParent().getParent()).findViewById(R.id.media_bar);
          if (!adapter.getAudioPlayer().getStreamId().equals(binding.getItem().getId())) {
            contactImageLoader.onRestoreState(null);
            if (adapter.getAudioPlayer().getSelectedPosition() > -1) {
              adapter.notifyItemChanged(adapter.getAudioPlayer().getSelectedPosition());
            }
            adapter.getAudioPlayer().setSelectedPosition(getAbsoluteAdapterPosition());
            Logger2.debug("expand", "=======Current index " + adapter.getAudioPlayer().getSelectedPosition());
            adapter.getAudioPlayer().setStreamId(binding.getItem().getId());
            adapter.notifyItemChanged(adapter.getAudioPlayer().getSelectedPosition());
            adapter.getRecyclerView().smoothScrollToPosition(adapter.getAudioPlayer().getSelectedPosition());
            Logger2.debug("**route", "VoiceMailClick Stream : audioRouteButton " + binding.audioRouteButton.hashCode());

            adapter.getAudioPlayer().startNewStream(streamUri, binding.getItem().getId(), secondView, mediaBarView, context, R.drawable.ic_content_play, R.drawable.ic_content_pause, binding.audioRouteButton);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          } else {
            if (!adapter.getAudioPlayer().isPlaying()) {
              adapter.getAudioPlayer().setSelectedPosition(getAbsoluteAdapterPosition());
              if (adapter.getAudioPlayer().getMediaBar() != null) {
                adapter.getAudioPlayer().getMediaBar().setVisibility(View.GONE);
              }
              mediaBarView.setVisibility(View.VISIBLE);
              Logger2.debug("**route", "VoiceMailClick : audioRouteButton " + binding.audioRouteButton.hashCode());
              adapter.getAudioPlayer().updateMediaBar(secondView, mediaBarView, binding.audioRouteButton);
            }

            adapter.getAudioPlayer().togglePlayback();
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }
        }
      }

      // Runs after either branch, so an unplayed voicemail is marked played on every tap,
      // including the callback path.
      if (!binding.getItem().isPlayed()) {
        CallLogRepository.markAsPlayed(context, binding.getItem().getId());
      }
    }
  }

  /**
   * Fax taps only log the item name.
   */
  public class FaxClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      Logger2.info("binding.secondActionButton", "Voicemail " + binding.getItem().getName());
    }
  }

  /**
   * Puts the player layout into its idle state: visible, seek bar disabled at 0, and both times
   * "00:00".
   */
  public void resetMediaBar() {
    binding.mediaPlayerLayout.setVisibility(View.VISIBLE);
    binding.seekBar.setEnabled(false);
    binding.seekBar.setProgress(0);
    binding.elapsedText.setText("00:00");
    binding.durationText.setText("00:00");
  }

  /**
   * In the history list, and for voicemail or recording items elsewhere, a row tap moves the
   * player's selection. It rebinds the old row, selects and rebinds this one, scrolls to it, and
   * lets the player handle the layout. Without an audio player the tap does nothing. Other rows go
   * to the fragment listener.
   */
  @Override
  public void onClick(View view) {
    if (isCallHistoryList || CommunicationHistoryProvider.CallType.VOICEMAIL == binding.getItem().getType()
            || CommunicationHistoryProvider.CallType.RECORDING == binding.getItem().getType()) {
      if (adapter.getAudioPlayer() == null) return;
      if(adapter.getAudioPlayer().getSelectedPosition()  > -1) {
        adapter.notifyItemChanged(adapter.getAudioPlayer().getSelectedPosition());
      }
      adapter.getAudioPlayer().setSelectedPosition(getAbsoluteAdapterPosition());
      adapter.notifyItemChanged(adapter.getAudioPlayer().getSelectedPosition());
      adapter.getRecyclerView().smoothScrollToPosition(adapter.getAudioPlayer().getSelectedPosition());
      Logger2.debug("**route", "Item click in COMhis : audioRouteButton " + binding.audioRouteButton.hashCode());
      adapter.getAudioPlayer().onItemViewClick(binding.mediaPlayerLayout, binding.audioRouteButton);
    } else {
      itemActionListener.onItemMessage(binding.getItem());
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // The item's bundle is attached to most menu items; the host tells actions apart by item id:
    // 101 call, 107 transfer, 102 chat, 104 details, 106 add, 105 delete.
    Intent callIntent = new Intent("context_menu");
    callIntent.putExtras(binding.getItem().toBundle());
    String headerTxt = binding.getItem().getName();
    // An empty or "Unknown" name leaves the menu without a header.
    if (!TextUtils.isEmpty(headerTxt) && !TextUtils.equals("Unknown", headerTxt)) {
      menu.setHeaderTitle(headerTxt);
    }

    if (!TextUtils.isEmpty(binding.getItem().getNumber())) {
      MenuItem menuItem = menu.add(0, 101, 0, R.string.context_menu_call);
      menuItem.setIntent(callIntent);
    }

    // With a number, an active call gives a "blindTransfer" intent, and otherwise ACTION_CALL with
    // an attended-transfer URI. Without a number only a "transfer" action is sent. "contact.id"
    // carries the item id here, not its contact id.
    if (CallTransferManager.canTransfer()) {
      MenuItem transfer = menu.add(0, 107, 1, R.string.transfer);
      if (binding.getItem().getNumber() != null) {
        Intent transferIntent;
        if (VoipCallsController.getInstance().getCurrentCall() != null) {
          transferIntent = new Intent("blindTransfer");
        } else {
          transferIntent = new Intent(Intent.ACTION_CALL, CallTransfer.buildTransferUri(binding.getItem().getNumber(),
                  AppSettings.TransferType.ATTENDED_TRANSFER));
        }
        transferIntent.putExtra("contact.id", binding.getItem().getId());
        transferIntent.putExtra("prefNumber", binding.getItem().getNumber());
        transferIntent.putExtra("name", binding.getItem().getName());
        transfer.setIntent(transferIntent);
      } else {
        Intent transferCallIntent = new Intent("transfer");
        transferCallIntent.putExtra("contact.id", binding.getItem().getId());
        transfer.setIntent(transferCallIntent);
      }
    }

    // Chat needs a contact id, chat capability or collaboration, and the chats menu enabled in
    // MenuConfig; a null chat flag counts as false.
    if (!TextUtils.isEmpty(binding.getItem().getContactId()) && (binding.getItem().getCapChat() != null && binding.getItem().getCapChat() || binding.getItem().isCollaborationEnabled()) &&
            MenuConfig.getInstance().isMenuItemVisible("menu_chats", context)) {
      MenuItem menuItem = menu.add(1, 102, 0, R.string.context_menu_im);
      menuItem.setIntent(callIntent);
    }

    if (!TextUtils.isEmpty(binding.getItem().getContactId())) {
      MenuItem menuItem = menu.add(1, 104, 0, R.string.details_title);
      menuItem.setIntent(callIntent);
    }

    // Adding a contact is offered only for entries that have a number but no linked contact, and
    // the entry is tagged as FAVORITE type.
    if (TextUtils.isEmpty(binding.getItem().getContactId()) && !TextUtils.isEmpty(binding.getItem().getNumber())) {
      MenuItem menuItem = menu.add(1, 106, 0, R.string.context_menu_add);
      callIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.FAVORITE.name());
      menuItem.setIntent(callIntent);
    }

    // Delete is always offered, and it carries the holder's absolute adapter position so the host
    // knows which row to remove.
    MenuItem deleteCall = menu.add(3, 105, 0, R.string.delete_ok_button);
    callIntent.putExtra("position", getAbsoluteAdapterPosition());
    deleteCall.setIntent(callIntent);
  }
}
