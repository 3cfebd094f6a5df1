package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private static final String TAG_NOTIFY = "chat_fragment";
    ChatAdapter chatAdapter;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingTransactionsText;
    private FlexibleRichTextView pendingDocumentsText;
    ListView listView;
    private ConversationModelDelegate conversationDelegate;
    private View chatControlLayout;
    private BrandingImageButton addFileButton;
    private LinearLayout addPageHolder;
    private LinearLayout dialogContainer;
    private EmojiconAutoMentionedTextView messageInput;
    private ImageButton voiceButton;
    private TextView headerTextView;
    private TextView firstLabel;
    private MentionedPeopleAdapter adapter;
    private LinearLayout bottomPanel;
    private LinearLayout newMessageBadge;
    private TextView newMessageBadgeText;
    private View loadingFootView;
    private View hintView;
    private View cancelView;
    private View overlayView;
    private View panelView;
    private AlphaAnimation blinkAnimation;
    private DecoratedFeed decoratedFeed;
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;

    // send mode: 0 = to-do item, 1 = silent message, 2 = message
    private int chatOption = 2;

    private VoiceFeedHelper voiceFeedHelper;

    private boolean recording;
    private View editChatLayout;

    private DecoratedFeed selectedFeed2 = null;

    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private BinderFeed selectedFeed = null;

    private String draftKey = null;

    private int pendingCount = 0;
    private BinderFeed initialFeed = null; // the feed to scroll to
    private long recordingStartTime = 0;

    private int newMessageCount = 0;

    private boolean newMessageBadgeClicked = false;

    @Override
    public void refreshSendChatUI(boolean needRefresh) {
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(needRefresh ? View.VISIBLE : View.GONE);
        }

        if (addFileButton != null) {
            addFileButton.setEnabled(true);
            addFileButton.setSelected(false);
        }

        if (addPageHolder != null && addPageHolder.getVisibility() == View.VISIBLE) {
            addPageHolder.setVisibility(needRefresh ? View.VISIBLE : View.GONE);
        }

        if (!needRefresh)
            clearReplyState();
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(adapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(adapter, bots);
    }

    @Override
    public void removeLoadingFootView() {
        if (loadingFootView != null) {
            loadingFootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollToBottom() {
        // scroll to bottom
        if (listView != null && chatAdapter != null) {
            listView.smoothScrollToPosition(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public void scrollToFeed(EntityBase target, boolean loadIfNotExist) {
        if (target == null)
            return;

        String binderId = "";
        int position = 0;
        if (target instanceof BinderFeed) {
            BinderFeed feed = (BinderFeed) target;
            binderId = feed.getBinderId();
            position = chatAdapter.getPosition(feed.getId());
        }

        if (!binderId.equals(getUserBinder().getBinderId())) {
            Log.w(TAG_NOTIFY, "scrollToFeed: not this binder, skip!");
            return;
        }

        if (position != -1) {
            scrollToPosition(position);
            initialFeed = null;
        } else {
            if (loadIfNotExist) {
                BinderFeed feed = (BinderFeed) target;
                initialFeed = feed;
                mPresenter.setEntityBase(null, feed.getSequence());
                mPresenter.reloadFeeds();
            }
        }
    }

    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG_NOTIFY, "setDelegate delegate={}", delegate);
        this.conversationDelegate = delegate;
    }

    @Override
    public void setListItems(List<BinderFeed> list) {
        refreshLayout.setRefreshing(false);
        if (chatAdapter != null) {
            UserBinder ub = getUserBinder();
            if (ub != null) {
                chatAdapter.initOriginalFeeds(list, ub.getLastAccessedTime());
            }

            chatAdapter.notifyDataSetChanged();
        }

        listView.postDelayed(new Runnable() {
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000);

        if (initialFeed != null) {
            scrollToFeed(initialFeed, false);
        } else if (newMessageBadgeClicked) {
            scrollToBottom();
            newMessageBadgeClicked = false;
        }

        checkOpenIn();
    }

    @Override
    public void setTargetFeed(BinderFeed targetFeed) {
        initialFeed = targetFeed;
    }

    @Override
    public void showBinderEmail(String binderEmail) {
        Bundle args = new Bundle();
        args.putString("binder_email", binderEmail);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), BinderEmailFragment.class.getName(), args);
    }

    @Override
    public void showBinderMemberPrivileges() {
        if (mPresenter == null) {
            return;
        }

        BinderMemberPrivileges memberPrivileges = mPresenter.getBinderMemberPrivileges();
        if (memberPrivileges != null) {
            if (chatAdapter != null) {
                chatAdapter.setMemberPrivileges(memberPrivileges);
            }

            if (memberPrivileges.canChat() || memberPrivileges.canUploadFile()) {
                if (null != chatControlLayout) {
                    chatControlLayout.setVisibility(View.VISIBLE);
                }

                if (addFileButton != null)
                    addFileButton.setVisibility((memberPrivileges.canUploadFile() && hasAddFile()) ? View.VISIBLE : View.GONE);

                if (messageInput != null)
                    messageInput.setVisibility(memberPrivileges.canChat() ? View.VISIBLE : View.GONE);

                if (voiceButton != null)
                    voiceButton.setVisibility(memberPrivileges.canChat() ? View.VISIBLE : View.GONE);

                if (headerTextView != null) {
                    headerTextView.setVisibility(memberPrivileges.canChat() ? View.VISIBLE : View.GONE);
                }

                if (bottomPanel != null) {
                    bottomPanel.setVisibility(memberPrivileges.canChat() ? View.VISIBLE : View.GONE);
                }
            } else {
                if (null != chatControlLayout) {
                    chatControlLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showChatDropdownOptions(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: {
                        setNotificationOff(false);
                        chatOption = 0;
                        break;
                    }
                    case 1: {
                        setNotificationOff(true);
                        chatOption = 1;
                        break;
                    }
                    case 2: {
                        setNotificationOff(false);
                        chatOption = 2;
                        break;
                    }
                }
                updateSendHint();
                return false;
            }
        });

        if (chatOption == 0) {
            popup.getMenu().add(0, 2, 0, R.string.Send_a_message);
        } else {
            if (mPresenter != null && mPresenter.hasTodo())
                popup.getMenu().add(0, 0, 0, R.string.Add_a_To_Do_item);
        }
        popup.show();
    }

    @Override
    public void showNewMessageBadge(boolean show, int msgNum) {
        if (newMessageBadge != null)
            newMessageBadge.setVisibility(show ? View.VISIBLE : View.GONE);

        if (newMessageBadgeText != null) {
            if (show) {
                newMessageCount += msgNum;
                newMessageBadgeText.setText(getString(R.string._New_Messages, newMessageCount));
            } else
                newMessageCount = 0;
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i(TAG_NOTIFY, "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (cancelView != null) {
            cancelView.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingDocumentsText != null && pendingDocumentsCount > 0) {
            if (pendingDocumentsCount == 1) {
                String content = String.format(getResources().getString(R.string.You_have_document_to_sign), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()));
                pendingDocumentsText.setText(content);
            } else {
                String content = String.format(getResources().getString(R.string.You_have_documents_to_sign), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()), pendingDocumentsCount);
                pendingDocumentsText.setText(content);
            }
        }
    }

    @Override
    public void showPendingInvites(int pendingInvitesCount) {
        if (hintView != null) {
            hintView.setVisibility(pendingInvitesCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingInvitesText != null && pendingInvitesCount > 0) {
            if (pendingInvitesCount == 1) {
                String content = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()));
                pendingInvitesText.setText(content);
            } else {
                String content = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()), pendingInvitesCount);
                pendingInvitesText.setText(content);
            }
        }
    }

    @Override
    public void showPendingTransactions(int pendingTransactionsCount) {
        if (overlayView != null) {
            overlayView.setVisibility(pendingTransactionsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingTransactionsText != null && pendingTransactionsCount > 0) {
            if (pendingTransactionsCount == 1) {
                String content = String.format(getResources().getString(R.string.you_have_one_active_transaction), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()));
                pendingTransactionsText.setText(content);
            } else {
                String content = String.format(getResources().getString(R.string.you_have_number_active_transaction), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()), pendingTransactionsCount);
                pendingTransactionsText.setText(content);
            }
        }
    }

    public void showSendMessageViews() {
        chatOption = 2;
        updateSendHint();
    }

    public void showSendTodoViews() {
        chatOption = 0;
        updateSendHint();
    }

    @Override
    public void startRecording(BinderFeed feed) {
        Log.d(TAG_NOTIFY, "startRecording");
        if (feed == null) {
            Log.e(TAG_NOTIFY, "startRecording recordingFeed = null");
            return;
        }

        decoratedFeed = DecoratedFeed.wrap(feed);
        if (decoratedFeed == null) {
            return;
        }

        recording = true;

        if (null != voiceFeedHelper) {
            voiceFeedHelper.stop();
        }

        AndroidUtils.lockScreenRotation(true, getActivity());

        AudioRecorder.getInstance().start();

        recordingStartTime = 0;
        timerHandler.sendEmptyMessage(0);

        // blink voice button
        if (isDefaultInputStyle())
            startBlinkAnimation();
    }

    public void startScheduledMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG_NOTIFY, "startScheduledMeet(), meet already started!");
            return;
        }

        if (meet == null || !meet.isMeet()) {
            Log.w(TAG_NOTIFY, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        if (meet.isMeetStarted() && mPresenter != null) {
            mPresenter.joinMeet(meet);
        } else if (mPresenter != null) {
            mPresenter.startScheduledMeet(meet);
        }
    }

    public void toggleAddBtn() {
        if (addFileButton != null)
            addFileButton.setSelected(!addFileButton.isSelected());
    }

    public void updateFileUploadProgress(BinderFeed feed) {
        ProgressBar pb = null;
        if (listView != null && chatAdapter != null) {
            int position = chatAdapter.getDisplayPosition(feed.getId());
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder viewHolder = (ChatListViewAdapter.ViewHolder) v.getTag(R.ToastIds.tag_key_2);
                if (viewHolder != null) {
                    pb = viewHolder.pbUploading;
                }
            }
        }
        if (null != pb && ((DecoratedFeed) pb.getTag()).getOriginalFeed() == feed) {
            pb.setProgress((int) feed.getTotalProgress());
        }
    }

    @Override
    public void updateListUI() {
        refreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000);

        scrollToFeed(initialFeed, false);
    }

    /**
     * show the typing indicator
     */
    @Override
    public void updateTypingIndicator(BinderMember member, long startTime) {
        if (member == null || member.isMyself()) {
            return;
        }

        if (mPresenter != null && mPresenter.isPublicConversation()) {
            return;
        }

        List<BinderMember> list = new ArrayList<BinderMember>();
        list.add(member);
        Message m = handler.obtainMessage(1, 2, 0, list);
        Bundle bd = new Bundle();
        bd.putLong("chat_feed_timestamp", startTime);
        m.setData(bd);
        handler.sendMessage(m);
    }

    private void showTransactionList() {
        Bundle args = new Bundle();
        args.putString("binderId", getBinderId2());
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), TransListFragment.class, args);
    }

    private void stopRecording() {
        Log.d(TAG_NOTIFY, "stopRecording");
        AudioRecorder.getInstance().stop(false);
        if (null != voiceFeedHelper && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        recording = false;

        finishRecording();
        setVoiceModeVisible(false);
        if (blinkAnimation != null)
            blinkAnimation.cancel();

        listView.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    private void updateSendHint() {
        switch (chatOption) {
            case 2:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Send_message);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    messageInput.setCompoundDrawablePadding(0);
                }
                break;
            case 0:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Add_a_To_Do_item_);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(ApplicationDelegate.getDrawable(R.drawable.chat_todo_indicator), null, null, null);
                    messageInput.setCompoundDrawablePadding(UIDevice.dip2px(getActivity(), 4));
                }
                break;
            case 1:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Send_a_silent_message_);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(ApplicationDelegate.getDrawable(R.drawable.chat_silent_indicator), null, null, null);
                }
                break;
        }
    }

    private void updateUnreadIndicator2() {
        if (mPresenter != null && !mPresenter.isLoadNewest()) {
            return;
        }

        if (listView == null || dialogContainer == null || chatAdapter == null) {
            Log.e(TAG_NOTIFY, "updateUnreadIndicator(), no instances");
            return;
        }

        int position = chatAdapter.getNewMessagesDisplayPosition();
        boolean visible = listView != null
                && position >= listView.getFirstVisiblePosition()
                && position <= listView.getLastVisiblePosition();
        if (visible) {
            dialogContainer.setVisibility(View.GONE);
            return;
        }

        int unreadFeedIndex = chatAdapter.getUnreadFeedIndex();
        if (unreadFeedIndex < 0) {
            unreadFeedIndex = pendingCount;
        }

        if (unreadFeedIndex > 0) {
            dialogContainer.setVisibility(View.VISIBLE);
            firstLabel.setText(getString(R.string._Unread_Messages, unreadFeedIndex));
            firstLabel.setTag(unreadFeedIndex);
        } else {
            dialogContainer.setVisibility(View.GONE);
        }
    }
}
