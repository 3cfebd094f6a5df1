package com.belrazo.binder.ui.chat;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment serves as its own click, focus, touch, adapter, voice comment and emoji listener,
 * so these callbacks all land on this one instance.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements
        ChatView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    public static final String TAG = "chat_fragment";

    /**
     * Recording states as plain int constants. The four values are distinct, so they can be
     * compared or switched on directly.
     */
    public static final int RECORD_STATE_NORMAL = 101;
    public static final int RECORD_STATE_PRE_RECORD = 102;
    public static final int RECORD_STATE_HOLD = 103;
    public static final int RECORD_STATE_RECORDING = 104;

    /**
     * Format pattern for a draft key: String.format with "abc" gives "C_abc", so each argument
     * gets its own draft key.
     */
    public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";
    public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";

    /**
     * Static, so this value is shared by every ChatFragment instance, and a change made through
     * one instance is seen by all.
     */
    private static int sMaxItemCount = 20;

    private ImageView avatarImage;
    private ConversationModelDelegate conversationDelegate;
    private Button holdTalkButton;
    private View chatView;
    private View cancelView;
    private AudioRecordProgressDialog recordProgressDialog;
    private View hintView;
    private View overlayView;
    private VoiceFeedHelper voiceFeedHelper;
    private View loadingFootView;

    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private FlexibleRichTextView pendingTransactionsText;

    private AlertDialogFragment alertDialog;
    private float touchDownX;
    private float touchDownY;
    private boolean recording;
    private AlphaAnimation blinkAnimation;
    private ImageView recordIcon;
    private TextView newMessageBadgeText;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private LinearLayout chatControlLayout;
    private LinearLayout attachMenuHolder;
    private LinearLayout addPageHolder;
    private EmojiconsFragment emojiconsFragment;
    private CheckableImageButton attachMenuToggle;
    private TextView infoPopupText;
    private TextView headerTextView;
    private ImageView inviteNotificationClose;
    private TextView infoPopupTitle;
    private ImageView docNotificationClose;
    private ImageView infoPopupHeaderClose;
    private ImageView eSignNotificationClose;
    private RelativeLayout infoPopupLayout;
    private BrandingImageButton sendButton;
    private DecoratedFeed decoratedFeed;
    private boolean contextMenuDisabled;
    private View inputTextLayout;
    private View editChatLayout;
    private BrandingImageButton addFileButton;
    private TextView dateText;
    private ImageButton voiceButton;
    private LinearLayout emojiContainer;
    private LinearLayout bottomPanel;
    private TextView emptyTextView;
    private EmojiconAutoMentionedTextView messageInput;
    private LinearLayout dialogContainer;
    private FileImportFragment fileImportFragment;
    private LinearLayout chatLayout;
    /**
     * Package-private, unlike most fields here, so other classes in this package can reach the
     * list directly.
     */
    ListView listView;
    private RelativeLayout headerLayout;
    private LinearLayout inputPanel;
    /**
     * Package-private like listView, so it is reachable from the same package.
     */
    ChatAdapter chatAdapter;
    private TextView errorView;
    private View contentView;
    private boolean deferredUpdate;
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private int chatOption = 2;
    /**
     * Keyed by BinderMember in a HashMap, so lookups rely on that class's equals and hashCode. Two
     * equal members share a single timestamp entry.
     */
    private Map<BinderMember, Long> memberTimestamps = new HashMap<BinderMember, Long>();
    private long lastClickTime = 0;
    private DecoratedFeed selectedDecoratedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private BinderFeed selectedFeed = null;
    private String draftKey = null;
    private boolean isScrolling =false;
    private float dragOffsetX =0;
    private float dragOffsetY =0;
    /**
     * Two slots, the size Android's View location methods fill with x, then y. The array is
     * allocated once and reused.
     */
    private int [] location = new int[2];

    private int listPadding = 0;
    private int scrollPosition = 0;
}
