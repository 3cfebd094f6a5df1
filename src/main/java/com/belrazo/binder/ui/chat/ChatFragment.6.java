package com.belrazo.binder.ui.chat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat screen: the feed list with paging and unread badges, the typing indicator, the text, emoji
 * and voice input bar, and the pending invite, e-sign and transaction banners.
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Each member who is typing maps to the time of their latest typing event. Entries older than
     * 7000 ms are dropped when the handler next scans the map.
     */
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();

    private long lastClickTime = 0;

    private Handler handler;
    private SwipeRefreshLayout refreshLayout;

    ListView listView;
    ChatAdapter chatAdapter;
    private TextView emptyTextView;
    private LinearLayout bottomPanel2;
    private LinearLayout chatLayout;
    private LinearLayout dialogContainer;
    private FileImportFragment fileImportFragment;
    private EmojiconAutoMentionedTextView messageInput;
    private LinearLayout emojiContainer;
    private BrandingImageButton sendButton;
    private boolean recording;
    private BrandingImageButton addFileButton;
    private LinearLayout addPageHolder;
    private CheckableImageButton attachMenuToggle;
    private LinearLayout newMessageBadge;
    private ImageView secondIcon;
    private ImageView recordIcon;
    private ChatConfig chatConfig;

    private AudioRecordProgressDialog recordProgressDialog;

    private ImageButton voiceButton;
    private View hintView;
    private View cancelView;
    private View overlayView;
    private View contentView2;
    private View chatControlLayout;
    private View editChatLayout;
    private View inputTextLayout;
    private RelativeLayout popupContainer;
    private Button holdTalkButton;
    private TextView headerTextView;
    private TextView statusTextView;
    private TextView errorView;
    private ImageView avatarImage;
    private RelativeLayout headerLayout;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private FlexibleRichTextView pendingTransactionsText;
    private DecoratedFeed decoratedFeed;
    private LinearLayout attachMenuHolder;
    private TextView dateText;
    private TextView firstLabel;
    private View loadingFootView;
    private boolean deferredUpdate;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private BinderFeed selectedFeed = null;
    /**
     * The side padding last applied by the layout listener, in pixels; it starts at 0, meaning no
     * side padding.
     */
    private int listPadding = 0;
    private int pendingCount = 0;
    private TextView newMessageBadgeText;
    private boolean scrollToLatestPending = false;
    private boolean newMessageBadgeClicked = false;
    private ImageView docNotificationClose;
    private ImageView inviteNotificationClose;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        bottomPanel2 = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        emptyTextView = (TextView) view.findViewById(R.id.typing_indicator_text);

        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
            int color = chatConfig.getChatBackgroundColor();
            int brightness = ColorUtils.caculateBrightness(color);
            Log.i("chat_fragment", "chat layout background color is {}, brightness is {}", String.format("%08x", color), brightness);
            // Backgrounds with a brightness under 130 get white typing-indicator text, brighter
            // ones get black. The log prints the color as 8 hex digits, alpha first.
            emptyTextView.setTextColor(brightness < 130 ? Color.WHITE : Color.BLACK);
        }
        ViewStub viewHolder = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        // The stub can be inflated only once, so the input style must be chosen before inflate().
        // Views inside the input bar are then looked up on v, not on view.
        viewHolder.setLayoutResource(getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC ? R.layout.layout_chat_input_style_classic : R.layout.layout_chat_input_default_style);
        View v = viewHolder.inflate();
        popupContainer = v.findViewById(R.id.layout_voice_record_root);
        emojiContainer = (LinearLayout) v.findViewById(R.id.layout_send_text);

        chatControlLayout = v.findViewById(R.id.layout_chat_control);
        chatControlLayout.setVisibility(View.GONE);

        //edit chat view
        editChatLayout = v.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);
        v.findViewById(R.id.tv_cancel).setOnClickListener(this);
        errorView = (TextView) v.findViewById(R.id.tv_save);
        errorView.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        listView.setOnTouchListener(this);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // When a row is recycled, its pending Glide image load is cleared so the reused
                // row cannot receive the previous row's picture.
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (vh != null && vh.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(vh.pic);
                }
            }
        });
        // The footer is added before setAdapter, which ListView requires before API 19.
        listView.addFooterView(contentView2);
        loadingFootView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                // A finger drag closes the keyboard focus, the add-file panel and the emoji panel
                // by clicking their toggles, and shows the floating date.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    clearInputFocus();
                    if (addFileButton != null && addFileButton.isSelected()) {
                        addFileButton.performClick();
                    }
                    dateText.setVisibility(View.VISIBLE);
                    if (attachMenuToggle != null && attachMenuToggle.isChecked()) {
                        attachMenuToggle.performClick();
                    }
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    if (chatAdapter != null) {
                        int unreadCount = chatAdapter.getNewMessagesDisplayPosition();
                        boolean isDisplay = true;
                        // getNewMessagesDisplayPosition is compared as a list position. The unread
                        // container is hidden only once that position lies between the first and
                        // last visible rows.
                        if (listView == null || unreadCount < start || unreadCount > end) {
                            isDisplay = false;
                        }

                        if (dialogContainer != null && isDisplay) {
                            dialogContainer.setVisibility(View.GONE);
                        }
                    }
                    dateText.setVisibility(View.GONE);
                    // The footer is the only row after the adapter's items, so a last visible
                    // position equal to getCount() means the footer is on screen. Example: with 20
                    // items, positions 0 to 19 are feeds and 20 is the footer.
                    if (end == chatAdapter.getCount()) {
                        if (mPresenter != null) {
                            mPresenter.loadMoreFeeds(false);
                        }
                        showNewMessageBadge(false, 0);
                    }
                }
                // This runs on every scroll state change, including idle, so the date label always
                // reflects the first visible feed.
                DecoratedFeed decoratedFeed = (DecoratedFeed) chatAdapter.getItem(start);
                dateText.setText(DateFormatUtil.formatDate(decoratedFeed.getOriginalFeed().getCreatedTime()));

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setDivider(null);
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // isForceDarkAllowed exists only from API 29. The version test comes first so
        // short-circuiting keeps it from being called on older devices.
        boolean isDarkMode = sdkVersion >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext()) && listView.isForceDarkAllowed();
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider)mPresenter, isDarkMode);
        chatAdapter.registerNotification(this);
        listView.setAdapter(chatAdapter);

        listView.setOnCreateContextMenuListener(contextMenuCreateListener);

        // Outside dark mode on API 29 or later, the list is drawn with a software layer.
        if (sdkVersion < Build.VERSION_CODES.Q || !AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addPageHolder = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        attachMenuHolder = (LinearLayout) view.findViewById(R.id.layout_emojicon);

        attachMenuToggle = (CheckableImageButton) v.findViewById(R.id.iv_emoji);
        boolean featureEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        // When a ChatConfig exists, its emoji setting overrides the feature flag completely.
        if (chatConfig != null ? chatConfig.isEmojiEnabled() : featureEnabled) {
            attachMenuToggle.setVisibility(View.VISIBLE);
        }
        attachMenuToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateEmojiPanel();
            }

        });

        setupFileImportFragment(savedInstanceState);
        setupEmojiconsFragment(savedInstanceState);
        setupInputViews(v, savedInstanceState);

        recording = false;
        decoratedFeed = null;

        if (AndroidUtils.isPhone(getActivity())) {
            ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        }
        final CheckBox showChatBox = (CheckBox) view.findViewById(R.id.show_chat);
        showChatBox.setVisibility(View.GONE);
        showChatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showChatBox.isChecked()) {
                    showChatOnly();
                } else {
                    showAllItems();
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                timerHandler.sendEmptyMessage(2);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);
        sendButton = (BrandingImageButton) v.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(false);
            }
        });

        if (!isVoiceMessageEnabled()) {
            // With voice messages off, the send button is shown unless the classic style also has
            // an add-file button. The margin that kept room for the voice button is cleared.
            if (getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC || (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !hasAddFile())) {
                sendButton.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emojiContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }

        setupVoiceButton(v, true);

        updateSendHint();

        // The saved draft is restored only on a fresh creation, not after a state restore.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        dialogContainer = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        GradientDrawable dialogContainerDrawable = (GradientDrawable) dialogContainer.getBackground();
        dialogContainerDrawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor()
                : ApplicationDelegate.getColor(R.color.def_primary_color));
        firstLabel = (TextView) view.findViewById(R.id.unread_badge);
        dialogContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChatFragment.this.chatAdapter != null) {
                    final int unreadCount = chatAdapter.getNewMessagesDisplayPosition();
                    if (unreadCount != -1) {
                        // The selection is posted so it runs after the current layout pass; the 50
                        // px offset leaves space above the target row.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(unreadCount, 50);
                            }
                        });

                    } else {
                        // With no new-messages position, the gap between pendingCount and the rows
                        // already loaded decides the action. Example: pendingCount 30 with 20
                        // loaded requests 10 more; pendingCount 15 with 20 loaded just scrolls to
                        // the top. A gap of exactly 0 still goes to the load call.
                        int requestCount = 0;
                        scrollToLatestPending = true;
                        requestCount = pendingCount - chatAdapter.getCount();
                        if (requestCount < 0) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelectionFromTop(0, 50);
                                }
                            });
                        } else {
                            if (mPresenter != null) {
                                mPresenter.loadMoreFeeds(true, requestCount, false);
                            }
                        }
                    }
                }
                dialogContainer.setVisibility(View.GONE);
            }

        });
        newMessageBadge = (LinearLayout) view.findViewById(R.id.new_message_badge_layout);
        GradientDrawable nwMsgLayoutDtawable = (GradientDrawable) newMessageBadge.getBackground();
        nwMsgLayoutDtawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor()
                : ApplicationDelegate.getColor(R.color.def_primary_color));
        newMessageBadgeText = (TextView) view.findViewById(R.id.new_message_badge);
        newMessageBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newMessageBadgeClicked = true;
                if (mPresenter != null) {
                    mPresenter.setEntityBase(null, null);
                    mPresenter.preScrollToNewMessage();
                }
                ChatFragment.this.showNewMessageBadge(false, 0);
            }
        });
        // A 48 px bottom gap is the default. The watermark branch below replaces it with the logo
        // height plus list_item_margin; for example, a 60 px logo and a 16 px margin give 76 px.
        listView.setPadding(0, 0, 0, 48);
        // Show the watermark logo and leave room for it below the list
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            Bitmap bp = null;
            if (!Branding.getInstance().shouldHideBelrazoLogo()) {
                bp = ((BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark)).getBitmap();
                int padding_bottom = bp.getHeight();
                int layout_margin_offset = this.getResources().getDimensionPixelSize(R.dimen.list_item_margin);
                recordIcon = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
                recordIcon.setVisibility(View.VISIBLE);
                listView.setPadding(0, 0, 0, padding_bottom + layout_margin_offset);
            }
        }
        // On wide screens the list gets side padding of a tenth of its width
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int sideMargin = 0;
                int width = right - left;
                if (width > UIDevice.dip2px(ChatFragment.this.getActivity(), 600)) {
                    // Example: a list 1600 px wide that is over the 600 dp threshold gets 160 px
                    // of padding on each side. The adapter refresh is posted so rows are rebuilt
                    // after the new padding takes effect.
                    sideMargin = (width * 10) / 100;
                }
                // Setting padding triggers another layout pass. Comparing with the last applied
                // value stops the layout and padding calls from repeating forever.
                if (listPadding != sideMargin) {
                    listView.setPadding(sideMargin, listView.getPaddingTop(), sideMargin, listView.getPaddingBottom());
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    listPadding = sideMargin;
                }
            }
        });
        // Typing indicator: message 1 updates the typing members, message 2 hides the indicator and clears them
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        final List<BinderMember> members = (ArrayList<BinderMember>) msg.obj;
                        long feedTimestamp = System.currentTimeMillis();
                        Bundle b = msg.getData();
                        // A "chat_feed_timestamp" extra overrides the stored time; without it the
                        // entry is stamped with the current time.
                        if (b != null && b.containsKey("chat_feed_timestamp")) {
                            feedTimestamp = b.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        // An arg1 of 2 marks a fresh typing event: cancel the pending hide, store
                        // the member with its timestamp and schedule a new hide. Any other arg1
                        // only removes the member and adds nothing back.
                        boolean justCleared = msg.arg1 == 2;
                        for (BinderMember member : members) {
                            if (member != null && !member.isTeam()) {
                                synchronized (ChatFragment.this) {
                                    if (justCleared) {
                                        removeMessages(2);
                                    }
                                    // The break is required, not just a shortcut: removing from
                                    // the map while iterating its key set would throw
                                    // ConcurrentModificationException on the next step. So each
                                    // typing event drops at most one entry, either this member's
                                    // old entry or one entry older than 7000 ms.
                                    for (BinderMember k : ChatFragment.this.memberTimestamps.keySet()) {
                                        if (member.equals(k) || (System.currentTimeMillis() - ChatFragment.this.memberTimestamps.get(k)) > 7000) {
                                            ChatFragment.this.memberTimestamps.remove(k);
                                            break;
                                        }
                                    }
                                    if (justCleared) {
                                        ChatFragment.this.memberTimestamps.put(member, feedTimestamp);
                                    }
                                }
                            }
                        }

                        String usersString = "";
                        final int size = ChatFragment.this.memberTimestamps.keySet().size();
                        // The keys come out in HashMap order, so with three or more typists the
                        // two names shown are not in any fixed order.
                        Object[] sortedMemberKeys = ChatFragment.this.memberTimestamps.keySet().toArray();
                        if (size == 1) {
                            String name = UserNameUtil.getActorFullName((BinderMember) sortedMemberKeys[0]);
                            if (!TextUtils.isEmpty(name)) {
                                usersString += name;
                            }
                        } else if (size >= 2) {
                            // Only the first two names are joined. With 3 members this gives "A,
                            // B" plus the "and others are typing" string; with exactly 2 it gives
                            // "A, B" with "are typing".
                            for (int index = 0; index < 2; index++) {
                                BinderMember k = (BinderMember) sortedMemberKeys[index];
                                if (index != 0) {
                                    usersString += ", ";
                                }
                                String name = UserNameUtil.getActorFullName(k);
                                if (!TextUtils.isEmpty(name)) {
                                    usersString += name;
                                }
                            }
                        }
                        // If nobody is left, or no name could be resolved, the indicator is hidden
                        // right away by queuing message 2 instead of showing empty text.
                        if (size == 0 || TextUtils.isEmpty(usersString)) {
                            removeMessages(2);
                            sendEmptyMessage(2);
                            return;
                        }
                        String message;
                        switch (size) {
                            case 1: {
                                message = ApplicationDelegate.getString(R.string.is_typing, usersString);
                                break;
                            }
                            case 2: {
                                message = ApplicationDelegate.getString(R.string.are_typing, usersString);
                                break;
                            }
                            default: {
                                message = ApplicationDelegate.getString(R.string.and_others_are_typing, usersString);
                            }
                        }
                        if (ChatFragment.this.emptyTextView != null) {
                            ChatFragment.this.emptyTextView.setText((CharSequence) message);
                        }
                        if (ChatFragment.this.bottomPanel2 != null) {
                            ChatFragment.this.bottomPanel2.setVisibility(View.VISIBLE);
                        }
                        if (justCleared) {
                            // The indicator hides itself 7000 ms after the last fresh event unless
                            // another one arrives and removes this message first.
                            sendEmptyMessageDelayed(2, 7000);
                        }
                        break;
                    }
                    case 2: {
                        if (ChatFragment.this.bottomPanel2 != null) {
                            ChatFragment.this.bottomPanel2.setVisibility(View.GONE);
                        }
                        if (ChatFragment.this.memberTimestamps != null) {
                            // Map writes are made while holding the fragment's lock, the same lock
                            // the add and remove path above takes.
                            synchronized (ChatFragment.this) {
                                ChatFragment.this.memberTimestamps.clear();
                            }
                            break;
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        hintView = view.findViewById(R.id.pending_invites_holder);
        hintView.setOnClickListener(this);
        cancelView = view.findViewById(R.id.pending_documents_holder);
        cancelView.setOnClickListener(this);
        overlayView = view.findViewById(R.id.transaction_holder);
        overlayView.setOnClickListener(this);

        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onRootViewLongClick(View view) {
                return false;
            }

            @Override
            public void onRootViewClick(View view) {
                showMemberRequests();
            }

            @Override
            public void onQuoteButtonClick(View view, boolean isOnwerMsg) {

            }

            @Override
            public void onAttClick(Attachment view) {

            }

            @Override
            public void onMxButtonClick(View view) {

            }

            @Override
            public void onImgClick(ImageView view) {

            }
        });
        pendingDocumentsText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_documents);
        pendingDocumentsText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onRootViewLongClick(View view) {
                return false;
            }

            @Override
            public void onRootViewClick(View view) {
                showSignDocs();
            }

            @Override
            public void onQuoteButtonClick(View view, boolean isOnwerMsg) {

            }

            @Override
            public void onAttClick(Attachment view) {

            }

            @Override
            public void onMxButtonClick(View view) {

            }

            @Override
            public void onImgClick(ImageView view) {

            }
        });
        if (sdkVersion >= Build.VERSION_CODES.Q && getContext() != null && AndroidUtils.isDarkMode(getContext())) {
            pendingDocumentsText.setTextColor(Color.WHITE);
        }
        pendingTransactionsText = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
        pendingTransactionsText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onRootViewLongClick(View view) {
                return false;
            }

            @Override
            public void onRootViewClick(View view) {
                showTransactionList();
            }

            @Override
            public void onQuoteButtonClick(View view, boolean isOnwerMsg) {

            }

            @Override
            public void onAttClick(Attachment view) {

            }

            @Override
            public void onMxButtonClick(View view) {

            }

            @Override
            public void onImgClick(ImageView view) {

            }
        });
        inviteNotificationClose = (ImageView) view.findViewById(R.id.btn_close_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            inviteNotificationClose.setVisibility(View.VISIBLE);
            inviteNotificationClose.setOnClickListener(this);
        } else {
            // Disabled close buttons are made INVISIBLE rather than GONE, so they keep their space
            // in the notification row.
            inviteNotificationClose.setVisibility(View.INVISIBLE);
        }
        docNotificationClose = (ImageView) view.findViewById(R.id.btn_close_doc_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_esign)) {
            docNotificationClose.setVisibility(View.VISIBLE);
            docNotificationClose.setOnClickListener(this);
        } else {
            docNotificationClose.setVisibility(View.INVISIBLE);
        }

        secondIcon = (ImageView) view.findViewById(R.id.btn_close_transaction);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_transaction)) {
            secondIcon.setVisibility(View.VISIBLE);
            secondIcon.setOnClickListener(this);
        } else {
            secondIcon.setVisibility(View.INVISIBLE);
        }

        headerTextView = (TextView) v.findViewById(R.id.tv_voice_record_hold_info);
        statusTextView = (TextView) v.findViewById(R.id.tv_record_timer);
        headerLayout = (RelativeLayout) v.findViewById(R.id.layout_voice_record);
        avatarImage = (ImageView) v.findViewById(R.id.iv_record_indicator);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);
        inputTextLayout = v.findViewById(R.id.input_text_layout);
        holdTalkButton = (Button) v.findViewById(R.id.btn_hold_talk);
        recordProgressDialog = AudioRecordProgressDialog.build(getActivity());
        if (holdTalkButton != null)
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // A new recording starts only on DOWN while none is running. If the record
                    // permission check fails, the button is left unchanged.
                    if (action == MotionEvent.ACTION_DOWN && !recording) {
                        if (!ensureRecordPermission()) {
                            return false;
                        }
                        recordProgressDialog.show();
                        holdTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        deferredUpdate = true;
                        startVoiceRecording();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        recordProgressDialog.dismiss();
                        holdTalkButton.setText(R.string.Hold_to_Talk);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        if (recording) {
                            deferredUpdate = false;
                            // A negative Y means the finger was released above the top of the
                            // button, which is the slide-up-to-cancel gesture, so the recording is
                            // discarded. Any other UP or CANCEL keeps it.
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    // Returning false lets the Button's own touch handling run. Because a Button
                    // is clickable, it consumes DOWN, so the later UP or CANCEL still reaches this
                    // listener.
                    return false;
                }
            });
        // The presenter is attached last, after every widget has been bound.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }
}
