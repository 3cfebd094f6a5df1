package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

import textutil.StringUtils2;
import timeutil.TimeFormatter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private static final String FRAGMENT_TAG_EDIT_DESC = "descriptionEditor";
    private static final int REQ_STOP_RECORDING = 3;
    private static final int RER_HIDE_RECORD_BUTTON = 4;
    ChatAdapter chatAdapter;
    ListView listView;// list of the whole chat feeds
    private EmojiconAutoMentionedTextView messageInput = null;// message content.

    private AudioRecordProgressDialog recordProgressDialog;
    private View loadingFootView;

    private LinearLayout addPageHolder;
    private BrandingImageButton addFileButton;
    private RelativeLayout headerLayout;
    private ImageView avatarImage;

    private ChatConfig chatConfig;
    private AlertDialogFragment alertDialog;

    private VoiceFeedHelper voiceFeedHelper;
    private DecoratedFeed decoratedFeed;
    private FileImportFragment fileImportFragment;
    private LinearLayout attachMenuHolder;
    private CheckableImageButton attachMenuToggle;

    private TextView statusTextView;
    private BrandingImageButton sendButton;

    // last child of the list view when it is scrolled to the end
    private View contentView2;

    private boolean hasAddFile() {
        // A missing config allows adding files. The presenter must also allow it, and a null
        // presenter always means no.
        boolean reallyAddFlowFile = chatConfig != null ? chatConfig.isAddFileEnabled() : true;
        return mPresenter != null && mPresenter.hasAddFile() && reallyAddFlowFile;
    }

    private void noOp() {

    }
    private boolean canWrite() {
        // With no presenter, writing is not allowed.
        return mPresenter != null ? mPresenter.canWrite() : false;
    }

    private Handler handler;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    long currentTime = System.currentTimeMillis();
                    // A zero start time marks the first tick, so the clock starts at that first
                    // tick and not when recording was requested.
                    if (recordingStartTime == 0) {
                        recordingStartTime = currentTime;
                    }
                    long duration = currentTime - recordingStartTime;
                    if (duration >= MAX_VOICE_COMMENT_DURATION) {
                        // The custom input layout shows its progress in the dialog, so the dialog
                        // is reset before recording stops at the time limit.
                        if (!isDefaultInputStyle()) { // for custom input layout
                            recordProgressDialog.resetDialog();
                        }
                        stopRecording();
                    } else {
                        if (recording) {
                            if (isDefaultInputStyle() && statusTextView != null) {
                                statusTextView.setText(TimeFormatter.format(duration, "m:ss"));
                            }
                            // The 200 ms loop goes on only while recording is set. Clearing that
                            // flag ends the loop without removing any message.
                            sendMessageDelayed(obtainMessage(0), 200);
                        }
                    }
                    break;
                case 2:
                    mPresenter.loadMoreFeeds(true);
                    break;
                case REQ_STOP_RECORDING:
                    // Drops any duplicate stop requests still queued, so the input mode is
                    // switched back only once.
                    timerHandler.removeMessages(REQ_STOP_RECORDING);
                    deferredUpdate = false;
                    isLockedRecording = false;
                    commentPending = false;
                    if (!deferredUpdate && !isLockedRecording) {
                        switchInputMode(false);
                    }
                    break;
                case RER_HIDE_RECORD_BUTTON:
                    timerHandler.removeMessages(RER_HIDE_RECORD_BUTTON);
                    // A locked recording ignores the request to hide the record button. The early
                    // return also leaves all the recording flags unchanged.
                    if (isLockedRecording) {
                        return;
                    }
                    if (recording) {
                        stopRecording();
                    }
                    deferredUpdate = false;
                    isLockedRecording = false;
                    commentPending = false;
                    switchInputMode(false);
                    break;
                default:
                    break;
            }
        }
    };

    private int chatOption = 2;
    private long lastClickTime = 0;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private BinderFeed selectedFeed = null;
    private String draftKey = null;

    private boolean recording;
    private long recordingStartTime = 0l;

    /**
     * Set just under one minute because the timer ticks every 200 ms. A tick reading 59600 ms
     * keeps recording, and the next one at about 59800 ms stops it, so a voice comment ends close
     * to 60 s.
     */
    private static final long MAX_VOICE_COMMENT_DURATION = 59800; // in milliseconds

    private boolean deferredUpdate;
    private boolean isLockedRecording = false;
    private boolean commentPending = false;

    private void onAudioButtonClick(DecoratedFeed feedToPlay) {
        if (voiceFeedHelper == null) {
            // The helper is created lazily and may still be null afterwards, so playback is
            // skipped in that case.
            ensureVoiceHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(feedToPlay);
        }
    }

    private void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        // Screen rotation is unlocked even if no helper exists.
        AndroidUtils.lockScreenRotation(false, getActivity());

    }

    @Override
    public void addLoadingFootView() {
        if (loadingFootView != null) {
            loadingFootView.setVisibility(View.VISIBLE);
        }
    }

    private boolean toolbarExpanded = false;

    @Override
    public void addPageButtonClicked() {
        addFileButton.setSelected(false);
        updateAttachPanel();
    }

    private BinderFeed initialFeed = null;

    public void checkOpenIn() {
        if (isDetached()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The upload runs only after all permissions are granted, under request code 20150.
        mPermissionHelper.checkAndRequestPermissions(activity, 20150, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                UserBinder binder = null;
                if (getArguments().containsKey("extra_open_in_binder")) {
                    binder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"))).toUserBinder();
                    // The argument is removed after reading, so a later permission grant does not
                    // upload the same files again.
                    getArguments().remove("extra_open_in_binder");
                }
                if (mPresenter != null && binder != null) {
                    mPresenter.uploadOpenInFiles(binder);
                }
            }
        });
    }

    public void editDescription(String currentDescription) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any editor already shown is removed first, so only one editor exists under this tag. The
        // transaction goes on the back stack, so Back dismisses it.
        Fragment prev = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_DESC);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(currentDescription);
        newFragment.setChatPresenter(mPresenter);
        newFragment.show(ft, FRAGMENT_TAG_EDIT_DESC);

    }

    @Override
    public boolean isLastPosition() {
        if (listView != null && chatAdapter != null) {
            int childCount = listView.getChildCount();
            // An empty list counts as scrolled to the end.
            if (childCount <= 0) {
                return true;
            }

            View lastView = listView.getChildAt(childCount - 1);
            // The list is at the end only when its last visible child is the tracked last content
            // view.
            return lastView == contentView2;
        }
        return true;
    }

    @Override
    public void navigateToBotAutoLink(final String url) {
        // A null or empty url does nothing.
        if (!TextUtils.isEmpty(url)) {
            URL goUrl = null;
            try {
                goUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(this.getActivity(), goUrl);
        }
    }

    @Override
    public void navigateToMeet(String objectID) {
        Bundle args = new Bundle();
        Navigator.navigateToMeet(getContext(), args);
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> newFeeds, boolean isFirstLoad) {
        if (chatAdapter == null) {
            return;
        }
        // An empty or null list returns early, so neither the decorated-feed match nor the actor
        // refresh runs.
        if (newFeeds == null || newFeeds.isEmpty()) {
            return;
        }

        for (BinderFeed feed : newFeeds) {
            // Matched by identity, not by id. The reference is cleared after the match, so
            // recording restarts at most once per decorated feed.
            if (decoratedFeed != null && decoratedFeed.getOriginalFeed() == feed) {
                if (timerHandler != null) {
                    // Posted rather than run inline, so recording restarts after the current
                    // update has finished. The flags are read when the runnable runs, not when it
                    // is posted.
                    timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (deferredUpdate || isLockedRecording) {
                                startVoiceRecording();
                            }
                        }
                    });
                }
                decoratedFeed = null;
            }
        }

        // Only the first load adds feeds to the adapter here; later calls only trigger the actor
        // refresh below. An unread-message divider is inserted when the binder is not up to date.
        if (isFirstLoad) {
            if (mPresenter != null && !mPresenter.isBinderUpToDate()) {
                chatAdapter.addAllWithInsertUnreadMessageLineFeed(newFeeds);
            } else {
                chatAdapter.addAll(newFeeds);
            }
            chatAdapter.notifyDataSetChanged();
        }

        List<Object> actorIds = new ArrayList<>();
        for (BinderFeed feed : newFeeds) {
            actorIds.add(feed.getActor());
        }
        if (!actorIds.isEmpty()) {
            if (mPresenter == null || !mPresenter.isPublicConversation()) {
                // arg1 is 1 and the actor list travels in obj. Actor info is not requested for
                // public conversations.
                Message msg = handler.obtainMessage(MSG_UPDATE_ACTOR_INFO, 1, 0, actorIds);
                Bundle data = new Bundle();
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> deletedFeeds) {
        if (chatAdapter == null) {
            return;
        }
        if (deletedFeeds == null || deletedFeeds.isEmpty()) {
            return;
        }
        for (BinderFeed feed : deletedFeeds) {
            // Playback is stopped before the feed is removed from the adapter, so the player never
            // holds a feed the list no longer shows.
            if ((voiceFeedHelper != null) && voiceFeedHelper.isCurFeedPlaying(feed)) {
                tryToStopMediaPlayer();
            }
            chatAdapter.remove(feed);
        }
        chatAdapter.notifyDataSetChanged();
    }

    private boolean newMessageBadgeClicked = false;
    private int scrollState = 0;
    private boolean keyboardShown = false;

    @Override
    public void notifyItemsUpdated(List<BinderFeed> updatedFeeds) {
        if (chatAdapter == null) {
            return;
        }

        boolean needNotifyDataChange = false;

        for (BinderFeed feed : updatedFeeds) {
            // dismiss the alert dialog
            if (alertDialog != null && alertDialog.isAdded()) {
                Bundle bundle = alertDialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");

                // An open confirmation dialog is closed once the feed it refers to changes. The
                // match uses the objectId and itemId stored in the dialog's arguments.
                if (feed.isServerFeed() && feed.getObjectId().equals(objectId)
                        && feed.getId().equals(itemId)) {
                    // dismiss the dialog
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }

            // A local feed with convert status 10 only updates its upload progress in place. Any
            // other feed requires a full list refresh.
            if (!feed.isServerFeed() && feed.getConvertStatus() == 10) {
                updateFileUploadProgress(feed);
            } else {
                needNotifyDataChange = true;
            }
        }

        if (needNotifyDataChange) {
            // Public conversations rebuild their items before the adapter is notified.
            if (chatAdapter.publicConversation) {
                chatAdapter.refreshItems();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyListDataChanged() {
        if (chatAdapter != null) {
            if (mPresenter.isPublicConversation()) {
                chatAdapter.refreshItems();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    private static final int MSG_UPDATE_ACTOR_INFO = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hand the presenter to a description editor that is already shown
        FragmentManager fm = getFragmentManager();
        // A dialog restored by the fragment manager after recreation has no presenter until one is
        // set here.
        Fragment editFragment = fm.findFragmentByTag(FRAGMENT_TAG_EDIT_DESC);
        if (editFragment instanceof BinderDescriptionEditorFragment) {
            ((BinderDescriptionEditorFragment) editFragment).setChatPresenter(mPresenter);
        }
    }

    public boolean onBackPressed() {
        // Back closes an open panel by clicking its own toggle, so the toggle's handler does the
        // hiding. Only one panel closes per press, and the event is consumed.
        if (addPageHolder != null && addPageHolder.getVisibility() == View.VISIBLE) {
            if (addFileButton != null && addFileButton.isSelected()) {
                addFileButton.performClick();
                return true;
            }
        }

        if (attachMenuHolder != null && attachMenuHolder.getVisibility() == View.VISIBLE) {
            if (attachMenuToggle != null && attachMenuToggle.isChecked()) {
                attachMenuToggle.performClick();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.tv_cancel) {
            clearReplyState();
        } else if (v.getId() == R.id.tv_save) {
            String text = messageInput.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Only spaces and newlines are stripped, so input of tabs alone still counts as
            // content.
            String txt = text.replaceAll(" ", "");
            txt = txt.replaceAll("\n", "");
            if (TextUtils.isEmpty(txt)) {
                return;

            }
            // Text equal to the draft key is treated as unchanged: the reply state is cleared and
            // nothing is sent.
            if (messageInput != null && StringUtils2.isEqual(text, draftKey)) {
                clearReplyState();
                return;
            }
            sendMessage(true);
            setRecordingLayout(false);
            selectedFeed = null;
            draftKey = null;
        } else if (viewID == R.id.btn_close_notification) {
            hideHintView();
        } else if (viewID == R.id.pending_invites_holder) {
            showMemberRequests();
        } else if (viewID == R.id.btn_close_doc_notification) {
            hideRecordView();
        } else if (viewID == R.id.pending_documents_holder) {
            showSignDocs();
        } else if (viewID == R.id.et_input) {
            // Focusing the input closes the attach menu and the add-page panel, so they do not
            // cover the keyboard.
            if (attachMenuHolder != null && attachMenuToggle != null && attachMenuToggle.isChecked()) {
                attachMenuToggle.setChecked(false);
                attachMenuHolder.setVisibility(View.GONE);
            }
            if (addFileButton.isSelected()) {
                addFileButton.setSelected(false);
                addPageHolder.setVisibility(View.GONE);
            }
        } else if (viewID == R.id.btn_close_transaction) {
            hideOverlayView();
        } else if (viewID == R.id.transaction_holder) {
            showTransactionList();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 1 items are passed to the feed handler. The superclass is called for every
        // item.
        if (item.getGroupId() == 1) {
            handleFeedMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                // The dialog arguments carry only the objectId and itemId. A bare feed with those
                // ids is passed as the key for the delete.
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageFeed(feed);
            }
        } else if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowAttachment(feed);
            }
        } else if ("delete_todo_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoAttachment(feed);
            }
        } else if ("delete_todo_dlg".equals(tag) || "delete_chat_message_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFeed(feed, false);
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowComment(feed);
            }
        } else if ("delete_page_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageComment(feed);
            }
        } else if ("delete_todo_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoComment(feed);
            }
        } else if ("delete_pure_todo_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePureTodo(feed);
            }
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.cancelUploading(feed);
            }
        } else if ("tag_delete_position_comment".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                // This dialog carries a wrapped BinderFeedVO instead of separate ids.
                Parcelable parcelable = bundle.getParcelable("BinderFeedVO");
                BinderFeedVO binderFeedVO = (BinderFeedVO) Parcels.unwrap(parcelable);
                mPresenter.deletePageComment(binderFeedVO.toBinderFeed());
            }
        } else if ("delete_sign_file_dlg".equals(tag)) {
            // Here the arguments are read before the presenter check, so the bundle must be
            // present even when there is no presenter.
            Bundle bundle = dialog.getArguments();
            String objectId = bundle.getString("objectId");
            String itemId = bundle.getString("itemId");
            BinderFeed feed = new BinderFeed();
            feed.setObjectId(objectId);
            feed.setId(itemId);
            if (mPresenter != null) {
                mPresenter.deleteSignatureFile(feed);
            }
        } else if ("dial_missed_call_dlg".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            String objectId = bundle.getString("objectId");
            String itemId = bundle.getString("itemId");
            // A member is built from the stored ids. The call starts only after all permissions
            // are granted under request code 20190, and only if a presenter exists by then.
            BinderMember binderMember = new BinderMember();
            binderMember.setObjectId(objectId);
            binderMember.setId(itemId);
            if (mPermissionHelper != null) {
                mPermissionHelper.checkAndRequestPermissions(getActivity(), 20190, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        if (mPresenter != null) {
                            mPresenter.initateVoiceCall(binderMember);
                        }
                    }
                });
            }
        }
    }
}
