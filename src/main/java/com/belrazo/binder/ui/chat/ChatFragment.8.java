package com.belrazo.binder.ui.chat;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import strutil.StringUtils2;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private static final String TAG = "chat_fragment";

    private static final String TAG_DELETE_FEED = "delete_chat_message_dlg";

    private static final String TAG_CANCEL_FILE_UPLOADING = "cancel_uploading_dlg";

    private static final String TAG_DELETE_POSITION_COMMENT = "tag_delete_position_comment";

    ListView listView;

    private EmojiconAutoMentionedTextView messageInput;
    private BrandingImageButton addFileButton;
    private BrandingImageButton sendButton;
    private View loadingFootView;
    private LinearLayout bottomPanel2;

    private LinearLayout attachMenuHolder;
    private LinearLayout addPageHolder;

    private RelativeLayout headerLayout;
    private View contentView2;

    private FileImportFragment fileImportFragment;

    private ImageView avatarImage;
    private ImageButton voiceButton;
    private TextView headerTextView;
    private TextView statusTextView;
    private ImageView dockIndicator;
    private View cancelView;
    private View hintView;

    private TextView unreadTextView;
    private View editChatLayout;

    ChatAdapter chatAdapter;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<BinderMember, Long>();
    private Handler handler;

    private AlertDialogFragment alertDialog;

    private int chatOption = 2;

    private DecoratedFeed decoratedFeed;
    private DecoratedFeed activeFeed = null;
    private BinderFeed selectedFeed = null;
    private AlphaAnimation blinkAnimation;
    private CheckableImageButton attachMenuToggle;
    private ChatConfig chatConfig;

    private long lastClickTime = 0;
    /**
     * These flags are all cleared together by discardRecording.
     */
    private boolean deferredUpdate;
    private boolean recording;
    private boolean isLockedRecording = false;
    private boolean commentPending = false;
    private View overlayView;
    /**
     * Reused buffer for getLocationInWindow, so positioning allocates nothing.
     */
    private int[] location = new int[2];
    private VoiceFeedHelper voiceFeedHelper;

    /**
     * Reads the finished recording's length, then sends it as a voice message for decoratedFeed or
     * discards it. Nothing happens when there is no record path, no decoratedFeed or no activity.
     * A failure while reading the file returns without sending or discarding.
     */
    private void finishRecording() {
        String fn = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(fn)) {
            return;
        }
        if (decoratedFeed != null && getActivity() != null) {
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fn);
                // The retriever reads through this stream's descriptor, so the stream stays open
                // until extraction is done and is only closed in the finally block.
                retriever.setDataSource(fis.getFD());
                String sduration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!StringUtils2.isEmpty(sduration)) {
                    // A non-numeric value throws here and is handled by the catch below like any
                    // other read failure, ending the method.
                    duration = Long.parseLong(sduration);
                }
            } catch (Throwable e) {
                Log.e(TAG, "uploadRecording()", e);
                return;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // make sure the audio file is valid and longer than 0.8 seconds.
            if (duration / 1000.0 > 0.8) {
                if (mPresenter != null) {
                    mPresenter.sendVoiceMessage(decoratedFeed.getOriginalFeed(), fn, duration,
                            getActivity().getString(R.string.Audio));
                }
                // The feed returns to NORMAL even when there is no presenter and nothing was sent.
                updateVoiceAudioState(decoratedFeed, AudioFeedState.NORMAL);
            } else {
                discardRecording();
            }
        }
    }

    private void hideHintView() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    private void hideOverlayView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void ensureVoiceHelper() {
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    private boolean isDefaultInputStyle() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayoutStyle();
    }

    /**
     * The keyboard is always hidden first. Opening the attach panel closes the panel toggled by
     * attachMenuToggle, so the two are never shown together. Closing it scrolls the importer back
     * to its first item.
     */
    private void updateAttachPanel() {
        if (addPageHolder != null && addFileButton != null) {
            UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
            if (addFileButton.isSelected()) {
                messageInput.requestFocus();
                addPageHolder.setVisibility(View.VISIBLE);
                if (attachMenuHolder != null && attachMenuToggle != null && attachMenuToggle.isChecked()) {
                    attachMenuToggle.setChecked(false);
                    attachMenuHolder.setVisibility(View.GONE);
                }
            } else {
                addPageHolder.setVisibility(View.GONE);
                if(fileImportFragment != null) {
                    fileImportFragment.scrollToFirstItem();
                }
            }
        }
    }

    /**
     * When checked, the panel replaces the keyboard and closes the attach panel. When unchecked,
     * the keyboard is shown in its place.
     */
    private void updateEmojiPanel() {
        if (attachMenuHolder != null && attachMenuToggle != null) {
            if (attachMenuToggle.isChecked()) {
                UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
                messageInput.requestFocus();
                attachMenuHolder.setVisibility(View.VISIBLE);
                if (addPageHolder != null && addFileButton != null && addFileButton.isSelected()) {
                    addFileButton.setSelected(false);
                    addPageHolder.setVisibility(View.GONE);
                }
            } else {
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                attachMenuHolder.setVisibility(View.GONE);
            }
        }
    }

    private void showChatOnly() {
        if (chatAdapter != null) {
            chatAdapter.filter(ChatListViewAdapter.FilterType.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void showAllItems() {
        if (chatAdapter != null) {
            chatAdapter.filter(ChatListViewAdapter.FilterType.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new file path is created before it is read. Voice mode is shown before the presenter
     * creates the voice feed for that path.
     */
    private void startVoiceRecording() {
        Log.d(TAG, "preStartRecording");
        AudioRecorder.getInstance().createFilePath();
        String fn = AudioRecorder.getInstance().getRecordAbsPath();
        if (fn == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        setVoiceModeVisible(true);
        if (mPresenter != null) {
            mPresenter.createVoiceMessageFeed(fn);
        }
    }

    private void clearInputFocus() {
        messageInput.clearFocus();
        UIDevice.hideSoftKeyboard(getActivity(), messageInput);
    }

    /**
     * Uses the same "C_" + binder id key as saveDraft, so binder "B1" reads "C_B1". The stored
     * draft is deleted even when it could not be shown, so a draft is restored at most once.
     */
    private void restoreDraft() {
        String binderId = getBinderId2();
        if (!TextUtils.isEmpty(binderId)) {
            String key = String.format("C_%s", binderId);
            String draft = GlobalSettings.read(key, null);
            if (messageInput != null && !TextUtils.isEmpty(draft)) {
                messageInput.setText(draft);
            }
            GlobalSettings.delete(key);
        }
    }

    /**
     * Only non-empty text is saved, and nothing is saved while selectedFeed is set. Text typed
     * while a feed is selected is therefore not kept as a draft.
     */
    private void saveDraft() {
        String binderId = getBinderId2();
        if (!TextUtils.isEmpty(binderId)) {
            if (messageInput != null && !TextUtils.isEmpty(messageInput.getText()) && selectedFeed == null) {
                String key = String.format("C_%s", binderId);
                String draft = messageInput.getText().toString();
                GlobalSettings.write(key, draft);
            }
        }
    }

    /**
     * Centers dockIndicator on the voice button. A button at (100,200) sized 60x40 has its center
     * at (130,220), and a 20x20 indicator is then translated to (120,210).
     */
    private void positionRecordIndicator() {
        voiceButton.getLocationInWindow(location);
        int x = location[0] + voiceButton.getWidth() / 2;
        int y = location[1] + voiceButton.getHeight() / 2;

        float transX = x - dockIndicator.getWidth() / 2.0f;
        float transY = y - dockIndicator.getHeight() / 2.0f;

        dockIndicator.setTranslationX(transX);
        dockIndicator.setTranslationY(transY);
    }

    private void showSignDocs() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                SignDocListFragment.class, this.getArguments());
    }

    private void showMemberRequests() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                MemberRequestsFragment.class, this.getArguments());
    }

    /**
     * One full blink is 500 ms of fading out plus 500 ms fading back in. The animation is kept in
     * a field so discardRecording can cancel it.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        avatarImage.startAnimation(blinkAnimation);
    }

    /**
     * Returns null when there are no arguments or no UserBinderVO in them.
     */
    private String getBinderId2() {
        if (this.getArguments() == null) {
            return null;
        }
        Parcelable parcelable = this.getArguments().getParcelable("UserBinderVO");
        UserBinderVO userBinderVO = Parcels.unwrap(parcelable);
        if (userBinderVO != null) {
            return userBinderVO.toUserBinder().getBinderId();
        }
        return null;
    }

    private UserBinder getUserBinder() {
        if (this.getArguments() == null) {
            return null;
        }
        Parcelable parcelable = this.getArguments().getParcelable("UserBinderVO");
        UserBinderVO userBinderVO = Parcels.unwrap(parcelable);
        if (userBinderVO != null) {
            return userBinderVO.toUserBinder();
        }
        return null;
    }

    /**
     * objectId and itemId travel in the dialog extras so the button callbacks on this fragment can
     * find the feed. Unlike the other dialogs, this one is also kept in alertDialog.
     */
    private void showCancelUploadDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        alertDialog = builder.create();
        showDialog(alertDialog, TAG_CANCEL_FILE_UPLOADING);
    }

    /**
     * Voice messages count as enabled when no ChatConfig is set.
     */
    private boolean isVoiceMessageEnabled() {
        return (chatConfig == null || chatConfig.isVoiceMessageEnabled());
    }

    private void hideRecordView() {
        if (cancelView != null) {
            cancelView.setVisibility(View.GONE);
        }
    }

    private void setNotificationOff(boolean notificationOff) {
        if (mPresenter != null) {
            mPresenter.setSendNotificationOff(notificationOff);
        }
    }

    private void showDeleteItemDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Item_);
        String msg = ApplicationDelegate.getString(R.string.confirm_delete_position_comment);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, TAG_DELETE_FEED);
    }

    /**
     * The whole feed is copied into a BinderFeedVO parcel rather than passed as ids. feed must not
     * be null here, and the Cancel button is given no listener.
     */
    private void showDeleteConversationDialog(BinderFeed feed) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle bundle = new Bundle();
        BinderFeedVO feedVO = new BinderFeedVO();
        feedVO.copyFrom(feed);
        bundle.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        builder.setExtras(bundle);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, TAG_DELETE_POSITION_COMMENT);
    }

    private void showDeleteSignFileDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_sign_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, "delete_sign_file_dlg");
    }

    /**
     * feed is dereferenced whenever a presenter exists, so it must not be null.
     */
    private void toggleFavorite(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.setFavorite(feed, !feed.isFavorite());
        }
    }

    /**
     * The caller picks the tag, which is how the confirmation is later told apart.
     */
    private void showConfirmDeleteDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Confirm);
        String msg = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, tag);
    }

    /**
     * This uses the same tag as showDeleteItemDialog, so the tag alone does not tell the two
     * confirmations apart.
     */
    private void showDeleteMessageDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Message);
        String msg = ApplicationDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, TAG_DELETE_FEED);
    }

    /**
     * The presenter gets the first chance to handle the actor. The profile broadcast is sent only
     * when it declines and the user profile flag is enabled.
     */
    private void openUserProfile(DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return;
        }
        BinderMember actor = decoratedFeed.getOriginalFeed().getActor();
        if (actor == null) {
            return;
        }
        if (mPresenter != null && mPresenter.handleUserProfile(actor)) {
            return;
        }
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }
        Intent intent = new Intent(SdkIntent.ACTION_SHOW_USER_PROFILE);
        BinderMemberVO vo = new BinderMemberVO();
        vo.copyFrom(actor);
        intent.putExtra("BinderMemberVO", Parcels.wrap(vo));
        broadcast.BroadcastDispatcher.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Stops the recorder and clears every recording flag in one place, so a later recording starts
     * from a known state. The input mode is switched back before the voice controls are hidden.
     */
    private void discardRecording() {
        Log.d(TAG, "discardRecording");
        // stop recording
        AudioRecorder.getInstance().stop(true);
        // Rotation stays locked while a voice message is still playing. It is unlocked here only
        // when nothing plays.
        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        recording = false;
        decoratedFeed = null;
        deferredUpdate = false;
        isLockedRecording = false;
        commentPending = false;
        switchInputMode(false);
        setVoiceModeVisible(false);

        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    private void insertMention(BinderFeed feed) {
        if (messageInput != null && feed != null && !TextUtils.isEmpty(BinderFeedUtil.getActorName(feed))) {
            clearReplyState();
            String msg = messageInput.getText().toString();
            String mention = String.format("@%s", BinderFeedUtil.getActorName(feed).trim());
            int pos = messageInput.getSelectionStart();
            Editable inputText = messageInput.getText();
            if (pos > 0) {
                inputText.insert(pos, String.format(" %s ", mention));
            } else {
                inputText.insert(pos, String.format("%s ", mention));
            }
            if (!TextUtils.isEmpty(inputText)) {
                Selection.setSelection(inputText, inputText.length());
            }
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                    UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                }
            }, 200);
        }
    }
}
