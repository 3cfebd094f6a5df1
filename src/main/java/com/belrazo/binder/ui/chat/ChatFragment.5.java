package com.belrazo.binder.ui.chat;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.parceler.Parcels;

/**
 * This is the chat screen. It routes list-item clicks, applies paged feed loads, and shows share
 * options for pages and resources. It also drives voice playback state and tracks touch movement
 * to suppress the context menu.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private static final String TAG = "chat_fragment";

    /**
     * This is the mode in which a feed's page or attachment is opened.
     */
    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    private TextView headerTextView;
    private View loadingFootView;

    private SwipeRefreshLayout refreshLayout;
    /**
     * This value survives recreation under "chat_option".
     */
    private int chatOption = 2;
    private EmojiconAutoMentionedTextView messageInput;
    private BrandingImageButton addFileButton;
    private ChatControllerImpl chatController;
    ListView listView;
    ChatAdapter chatAdapter;
    private VoiceFeedHelper voiceFeedHelper;
    private boolean recording;

    // Movement threshold (in pixels) after which a touch no longer counts as a tap
    private static int MAX_VISIBLE_ITEMS = 20;

    /**
     * This is a one-shot request to jump to the new-messages row on the next load that scrolls to
     * a post.
     */
    private boolean scrollToLatestPending = false;
    private ConversationModelDelegate conversationDelegate;

    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed viewModel, View v, Object object) {
        switch (type) {
            case AUDIO:
                onAudioButtonClick(viewModel);
                break;
            case AVATAR:
                openUserProfile(viewModel);
                break;
            case AVATAR_LONG:
                handleAvatarLongClick(viewModel, v);
                break;
            case VIDEO:
                BinderFeed finalFeed0 = viewModel.getOriginalFeed();
                playFeedMedia(finalFeed0);
                break;
            case PAGE:
                BinderFeed finalFeed = viewModel.getOriginalFeed();
                openPage(finalFeed, PageType.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                finalFeed = viewModel.getOriginalFeed();
                openPage(finalFeed, PageType.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                BinderFeed originalFeed = viewModel.getOriginalFeed();
                // The extra object must be an Integer here and in EMAIL_RESOURCE_SHARE, or the
                // cast throws.
                emailResource(originalFeed, (Integer) object);
                break;
            case EMAIL_RESOURCE_SHARE:
                originalFeed = viewModel.getOriginalFeed();
                shareEmailResource(originalFeed, (Integer) object);
                break;
            case TODO:
                openTodoDetail(object);
                break;
            case TODO_ACTIVITIES:
                openTodo(object);
                break;
            case ALL_PINNED_ITEMS:
                showAllPinnedItems();
                break;
            case NOTE:
                openRecordingPage(viewModel.getOriginalFeed());
                break;
            case CONTAINER_LONG:
                showContextMenu(viewModel, v);
                break;
            case BEGINNING_ADD_MEMBERS:
                if (conversationDelegate != null) {
                    // This requires the fragment arguments to hold a wrapped UserBinderVO under
                    // "UserBinderVO". It runs only when a conversation delegate is set.
                    Parcelable p = getArguments().getParcelable("UserBinderVO");
                    UserBinderVO unit = (UserBinderVO) Parcels.unwrap(p);
                    conversationDelegate.addTeamMembers(unit.toUserBinder().getInnerBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                URL serviceUrl = null;
                try {
                    serviceUrl = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UIDevice.openURL(ApplicationDelegate.getContext(), serviceUrl);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            case BEGINNING_EDIT:
                // The extra object must be a String for BEGINNING_EDIT.
                editDescription((String) object);
                break;
            case PLAY_MEET_RECORDING:
                BinderFeed feed = viewModel.getOriginalFeed();
                String uri = feed.getMeetRecordUrl();
                if (uri != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            case JOIN_MEET:
                // Only JOIN_MEET guards against a null view model or feed; the other cases
                // dereference them directly.
                if (viewModel == null) {
                    Log.e(TAG, "JOIN_MEET, feed is null");
                    break;
                }
                feed = viewModel.getOriginalFeed();
                if (feed == null) {
                    Log.e(TAG, "JOIN_MEET, originalFeed is null");
                    break;
                }
                UserBinder meet = feed.getMeet();
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
                    // This returns rather than breaks, so the keyboard is not hidden when the
                    // host's join listener takes over. Without a controller or listener, the click
                    // does nothing beyond hiding the keyboard.
                    return;
                }
                break;
            case INITIATE_AUDIO_CALL:
                feed = viewModel.getOriginalFeed();
                BinderMember audioCallInitiator = feed.getMeet().getOwner();
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(v, new UserImpl(audioCallInitiator));
                } else if (!"Example SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                    showCallBackDialog(audioCallInitiator);
                }
                break;
            case CANCEL_UPLOADING:
                if (viewModel != null) {
                    showCancelUploadDialog(viewModel.getOriginalFeed());
                }
                break;
            case MXBUTTON:
                if (viewModel != null) {
                    Log.e(TAG, "MxButton:" + v.getTag(R.id.tag_key_1) + " -- " + v.getTag(R.id.tag_key_2));

                    // MXBUTTON data travels in view tags: type, variable, value and URL under tag
                    // keys 1 to 4. Types other than the account-link and postback types trigger no
                    // action here.
                    String buttonType = (String) v.getTag(R.id.tag_key_1);
                    String variable = (String) v.getTag(R.id.tag_key_2);
                    String value = (String) v.getTag(R.id.tag_key_3);
                    String url = (String) v.getTag(R.id.tag_key_4);

                    if ("bot_account_link".equals(buttonType)) {
                        if (mPresenter != null) {
                            mPresenter.createWebAppToken(viewModel.getOriginalFeed());
                        }
                    } else if ("bot_postback".equals(buttonType)) {
                        if (mPresenter != null) {
                            mPresenter.botPostBack(viewModel.getOriginalFeed(), value, variable, url, ApplicationDelegate.getInstance().getDomainUrl());
                        }
                    } else if ("callback".equals(buttonType)) {

                    }
                }
                break;
            case FLOW:
                openFlow(viewModel, false);
                break;
            case FLOW_SHOW_KEYBOARD:
                openFlow(viewModel, true);
                break;
            case FLOW_ATTACHMENT:
                openFlowAttachment(viewModel.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openTodoAttachment(viewModel.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFlowBaseObjectPage(viewModel.getOriginalFeed(),PageType.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS:
                BinderFile vcardBinderFile = viewModel.getOriginalFeed().getFile();
                if (vcardBinderFile != null) {
                    Bundle args = new Bundle();
                    BinderFileVO model = new BinderFileVO();
                    model.copyFrom(vcardBinderFile);
                    args.putParcelable("BinderFileVO", Parcels.wrap(model));
                    UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, ContactFileDetailsFragment.class.getName(), args);
                }
                break;
            case SAVE_CONTACT:
                // The VCard comes from tag key 2 of the clicked view, not from the feed.
                VCard vCardMeta = (VCard) v.getTag(R.id.tag_key_2);
                Context context = getActivity();
                ContactFileUtil.saveContact(context, vCardMeta);
                break;
            case SIGN:
                SignatureFile ssb = viewModel.getOriginalFeed().getOriginalSignatureFile();
                // A deleted signature file ends the click with no navigation.
                if (ssb.isDeleted())
                    return;
                BinderObject binder = viewModel.getOriginalFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binder, ssb, false);
                break;
            default:
                break;
        }
        // This runs after every case except the early returns: JOIN_MEET handed to the host
        // listener, and SIGN on a deleted signature file. In those two cases the soft keyboard
        // stays as it is.
        UIDevice.hideSoftKeyboard(getActivity(), messageInput);
    }


    @Override
    public void onLoadMoreData(List<BinderFeed> binderFeeds, boolean scrollToPost, boolean addToBottom) {
        // A null or empty result still ends the pull-to-refresh spinner; otherwise the indicator
        // would keep spinning.
        if (binderFeeds == null || binderFeeds.isEmpty()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (chatAdapter != null) {
            if (scrollToPost) {
                int oldCount = listView.getCount();
                chatAdapter.showMore(binderFeeds);
                chatAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // The pending flag is consumed by the first load that scrolls to a post, even when
                // no new-messages row is found. Later loads keep the reader's place instead.
                if(scrollToLatestPending) {
                    scrollToLatestPending = false;
                    int pos = chatAdapter.getNewMessagesDisplayPosition();
                    if (pos != -1) {
                        // The selection is posted so it runs after the list has laid out the new
                        // adapter data. It places the new-messages row 50 pixels below the top. A
                        // position of -1 means there is no such row, and the list is left where it
                        // is.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(pos, 50);
                            }
                        });
                    }
                }
                else {
                    // The selected index equals the number of rows the load added: with 30 rows
                    // before and 50 after, position 20 is selected. If the new rows went in above,
                    // that is the row that was at the top before, so the reader keeps their place.
                    listView.setSelection(listView.getCount() - oldCount);
                }
            } else {
                // The one-pixel scroll happens only for loads that are not added to the bottom,
                // and before the adapter data changes.
                if (!addToBottom) {
                    listView.scrollListBy(-1);
                }
                chatAdapter.addAllWithInsertUnreadMessageLineFeed(binderFeeds);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile page, List<BinderPage> pages, String url, String rawUrl, String tpUrl) {
        if (mPresenter == null) {
            return;
        }
        // The presenter gets the first chance at the URLs. A true result means it handled the
        // share, and no share sheet is shown.
        if (mPresenter.handleShareResource(url, rawUrl, tpUrl)) {
            return;
        }
        // The share helper is a shared instance, so it is cleared before its provider, activity
        // and source are set for this share. The presenter must implement
        // PageElementsDataProvider, or the cast throws.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);

        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        boolean hasAnnotation = false;
        if (page != null) {
            PageFeedShareHelper.getInstance().setSource(page);
        } else if (pages != null && !pages.isEmpty()) {
            BinderPage binderPage = pages.get(0);
            if (binderPage != null) {
                // Annotations are checked only on the first page, and only when no single file
                // page is given. For a file page, hasAnnotation stays false.
                hasAnnotation = ((PageElementsDataProvider) mPresenter).getPageElements(binderPage).size() > 0;
                PageFeedShareHelper.getInstance().setSource(binderPage);
            }
        }
        boolean canOpenIn = BinderPageUtil.canOpenIn(pages);
        PageFeedShareHelper.getInstance().showShareOptions(canOpenIn, hasAnnotation, url, 1);
    }

    @Override
    public void onPageRequestPublicViewUrlFailed(int errCode, String errMsg) {
        if (mPresenter == null) {
            return;
        }
        // If the presenter handles the failure, the generic "not ready" toast is skipped.
        if (mPresenter.handleShareResourceFailed(errCode, errMsg)) {
            return;
        }

        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String rawUrl, String tpUrl) {
        if (mPresenter == null) {
            return;
        }
        if (mPresenter.handleShareResource(url, rawUrl, tpUrl)) {
            return;
        }
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);

        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        boolean hasAnnotation = false;
        PageFeedShareHelper.getInstance().setSource(feed.getResource());
        // Open-in is offered only for feeds that are not meet feeds. Resources never report
        // annotations.
        PageFeedShareHelper.getInstance().showShareOptions(!feed.isMeetFeed(), hasAnnotation, url, 2);
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int errCode, String errMsg) {
        if (mPresenter == null) {
            return;
        }
        if (mPresenter.handleShareResourceFailed(errCode, errMsg)) {
            return;
        }
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String name) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), name);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errCode, String errMsg) {

    }

    @Override
    public void onProgressbarUpdate(ProgressBar pbPlaying, TextView tvTotalTime, boolean showDuration) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped on pause only while the helper reports the screen on. An active
        // recording is always discarded, and pending what-0 timer messages are removed so they do
        // not fire after pause.
        if (voiceFeedHelper != null && voiceFeedHelper.isScreenOn()) {
            tryToStopMediaPlayer();
        }

        if (recording) {
            discardRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        handlePlayCompleted(feed);
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        VoiceFeedHolder voiceHolder = null;
        if (listView != null && chatAdapter != null && feed.getOriginalFeed() != null) {
            int position = chatAdapter.getDisplayPosition(feed.getOriginalFeed().getId());
            // Only rows on screen have child views. The child index is relative to the first
            // visible row: first visible 12 and position 15 give child 3.
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) child.getTag(R.id.tag_key_2);
                if (holder != null) {
                    voiceHolder = holder.voiceCommentHolder;
                }
            }
        }
        // Views are recycled, so the play button's tag is compared by reference. The holder is
        // updated only if it still shows this exact feed.
        if (voiceHolder != null && voiceHolder.ivPlay.getTag() == feed && feed.getOriginalFeed() != null) {
            voiceHolder.updateAudioState(feed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAttachPanel();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The toolbar state is saved only once the add-file button exists, but the chat option is
        // always saved. Both are written before the superclass call.
        if (addFileButton != null) {
            outState.putBoolean("ToolbarState", addFileButton.isSelected());
        }
        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    private float touchDownX;
    private float touchDownY;
    private boolean contextMenuDisabled;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A down event clears the flag and records the origin. Moving past the threshold on either
        // axis sets the flag until the finger lifts. For example, a down at (100, 200) and a move
        // to (125, 205) give dx 25 > 20.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            contextMenuDisabled = false;
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!contextMenuDisabled) {
                float dx = Math.abs(event.getX() - touchDownX);
                float dy = Math.abs(event.getY() - touchDownY);
                if (dx > MAX_VISIBLE_ITEMS || dy > MAX_VISIBLE_ITEMS) {
                    contextMenuDisabled = true;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;
        }
        // The event is always forwarded to the view's own handler, so its normal click and scroll
        // behaviour still applies.
        return v.onTouchEvent(event);
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (chatAdapter != null) {
            chatAdapter.onUserEnterBinder(readStatus);
        }
    }

}
