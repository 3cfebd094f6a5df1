/*
 * Drives a conversation screen: a ListView of feeds backed by ChatAdapter, an input bar for text,
 * emoji, attachments and voice notes, and banners for pending invites, documents and transactions.
 * onCreate builds a ChatPresenterImpl from the parcelled UserBinderVO argument, onViewCreated
 * wires every view and then hands the fragment to the presenter, which pushes data back through
 * the ChatView callbacks such as setListItems and notifyItemsAdded. Long-press menus are built per
 * feed type, their item ids are dispatched in handleFeedMenuItem, and destructive actions go
 * through dialogs whose tag picks the presenter call in onClickPositive. Voice recording is
 * sequenced by timerHandler messages together with the recording, deferredUpdate and
 * isLockedRecording flags.
 */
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
import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import com.bumptech.glide.Glide;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import ezvcard.VCard;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcels;
import timeutil.TimeFormatter;
import util.StringUtils2;

/**
 * The fragment implements the adapter notification, focus, touch, voice-helper and emoji listener
 * interfaces itself. The same instance is registered with ChatAdapter, VoiceFeedHelper, the list's
 * touch listener and the input's focus listener, so all of those callbacks arrive here.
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
     * Record-button states for updateRecordButton, which is called with the literal values. 101
     * and 102 draw the plain branded record icon, 103 (long-press recording) adds a branded
     * circular background, and 104 (double-tap locked recording) shows a stop icon with no filter.
     */
    public static final int RECORD_STATE_NORMAL = 101;
    public static final int RECORD_STATE_PRE_RECORD = 102;
    public static final int RECORD_STATE_HOLD = 103;
    public static final int RECORD_STATE_RECORDING = 104;

    /**
     * Draft key format. restoreDraft and saveDraft build the same key with an identical "C_%s"
     * literal, so a binder id "abc" is stored under "C_abc" in GlobalSettings.
     */
    public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";
    public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";

    private static int sMaxItemCount = 20;

    private ImageView recordIndicator;
    private ConversationModelDelegate conversationDelegate;
    private Button holdTalkButton;
    private View chatView;
    private View pendingDocumentsHolder;
    private AudioRecordProgressDialog recordProgressDialog;
    private View pendingInvitesHolder;
    private View pendingTransactionsHolder;
    private VoiceFeedHelper voiceFeedHelper;
    private View loadingFootView;

    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private FlexibleRichTextView pendingTransactionsText;

    private AlertDialogFragment alertDialog;
    private float touchDownX;
    private float touchDownY;
    /**
     * True from startRecording until stopRecording or discardRecording. Timer ticks reschedule
     * only while it is set, and the hold-to-talk release, onPause and avatar long-press handling
     * all branch on it.
     */
    private boolean recording;
    private AlphaAnimation blinkAnimation;
    private ImageView waterMarkIcon;
    private TextView newMessageBadgeText;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private LinearLayout chatControlLayout;
    private LinearLayout emojiconLayout;
    private LinearLayout addPageHolder;
    private EmojiconsFragment emojiconsFragment;
    private CheckableImageButton emojiToggle;
    private TextView infoPopupText;
    private TextView voiceRecordHoldInfo;
    private ImageView inviteNotificationClose;
    private TextView infoPopupTitle;
    private ImageView docNotificationClose;
    private ImageView infoPopupHeaderClose;
    private ImageView eSignNotificationClose;
    private RelativeLayout infoPopupLayout;
    private BrandingImageButton sendButton;
    /**
     * The placeholder voice feed being recorded into. startRecording wraps it, finishRecording
     * sends the clip against it, notifyItemsAdded clears it when the presenter adds the same feed
     * object, and discardRecording drops it.
     */
    private DecoratedFeed decoratedFeed;
    /**
     * Set by onTouch once a press drifts past TOUCH_SLOP, so a drag that lasts long enough to
     * count as a long press builds no context menu; cleared on ACTION_DOWN and ACTION_UP.
     */
    private boolean contextMenuDisabled;
    private View inputTextLayout;
    private View editChatLayout;
    private BrandingImageButton addFileButton;
    private TextView dateText;
    private ImageButton voiceButton;
    private LinearLayout sendTextLayout;
    private LinearLayout bottomPanel;
    private TextView typingIndicatorText;
    private EmojiconAutoMentionedTextView messageInput;
    private LinearLayout unreadBadge;
    private FileImportFragment fileImportFragment;
    private LinearLayout chatLayout;
    ListView listView;
    private RelativeLayout voiceRecordLayout;
    private LinearLayout inputPanel;
    ChatAdapter chatAdapter;
    private TextView saveButton;
    private View contentView;
    /**
     * True while a press-and-hold recording runs, from hold-to-talk or a long press on the voice
     * button. Voice-button moves drag the button only while it is set, and a release with it set
     * posts the delayed finish message.
     */
    private boolean deferredUpdate;
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    /**
     * Input target picked from the dropdown menu. 0 creates a to-do, 1 sends with notifications
     * off, 2 sends a normal message. sendMessage and updateSendHint switch on it, and
     * onSaveInstanceState keeps it under KEY_CHAT_OPTION.
     */
    private int chatOption = 2;
    /**
     * Members shown as typing, each mapped to the time their typing started. The typing handler,
     * and onDestroy when it clears the map, work on it inside synchronized(this).
     */
    private Map<BinderMember, Long> memberTimestamps = new HashMap<BinderMember, Long>();
    /**
     * Time the last typing indication was sent. The text watcher sends the next one only after
     * 4000 ms, and sendMessage resets it to 0 so the first keystroke after a send reports typing
     * at once.
     */
    private long lastClickTime = 0;
    private DecoratedFeed selectedDecoratedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    /**
     * Feed whose comment is being edited. Non-null puts the input in edit mode: the send and add
     * buttons stay hidden, saveDraft skips saving, and Save routes through the update branch of
     * sendMessage.
     */
    private BinderFeed selectedFeed = null;
    /**
     * Original text of the comment loaded for editing. Pressing Save with exactly this text leaves
     * edit mode without sending an update.
     */
    private String draftKey = null;
    /**
     * Limits the mention-list reload to once per text that contains "@"; the text watcher clears
     * it whenever the field becomes empty.
     */
    private boolean mentionListReloaded =false;
    /**
     * Baseline x positions captured on the first voice-button touch while they are still 0.
     * restoreActionButton subtracts them from the current positions to compute how far the button
     * and input panel slide back.
     */
    private float dragOffsetX =0;
    private float dragOffsetY =0;
    /**
     * Reused buffer for getLocationInWindow in positionRecordIndicator, avoiding an allocation on
     * every drag event.
     */
    private int [] location = new int[2];

    /**
     * Side padding currently applied to the list. The layout-change listener re-pads only when its
     * computed margin differs from this value.
     */
    private int listPadding = 0;
    private int scrollPosition = 0;
	private ImageView imageView;

	/**
	 * Builds the long-press menu for the row under info.position. Every item uses group 1 so that
	 * onContextItemSelected sends it to handleFeedMenuItem, which acts on the item id alone. The
	 * same label carries different ids per feed type, for example Delete is 101, 105, 108, 119,
	 * 120, 124, 126, 127, 134, 135, 136 or 137, so each feed type gets its own confirmation and
	 * presenter call.
	 */
	private View.OnCreateContextMenuListener contextMenuCreateListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// onTouch sets this flag when the press moved beyond TOUCH_SLOP, so returning here
			// adds no items for a scroll that lasted long enough to count as a long press.
			if (contextMenuDisabled) {
				return;
			}

			// privileges may be null. Every privilege check below tests for null first, which
			// makes a missing privilege object count as denied.
			BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
			// Inside an anonymous class, ChatFragment.super reaches the fragment's inherited
			// onCreateContextMenu rather than the listener's own method.
			ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The load-more footer was added without a data object, so a long press on it yields
			// null here and no items are added.
			DecoratedFeed df = (DecoratedFeed) listView.getItemAtPosition(info.position);
			if (df == null) {
				return;
			}

			// A chatConfig, when present, replaces the global flag rather than combining with it;
			// the same override pattern is used for the message-menu flag below.
			boolean enableFavorite = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
			if (chatConfig != null) {
				enableFavorite = chatConfig.isFavoriteEnabled();
			}
			int feedType = df.getFeedType();
			BinderFeed feed = df.getOriginalFeed();
			BinderFlow flow = feed.getFlow();
			int feedSubType = feed.getType();
			final boolean bookmarked = flow != null ? flow.isBookmarked() : false;
			// Edit and delete windows in milliseconds. Without a chatConfig, messages can be
			// edited or deleted for 1800000 ms (30 minutes), and -1 disables the age check. File
			// deletion defaults to -1, so files stay deletable at any age unless a config sets a
			// window.
			final int editExpire = chatConfig != null ? chatConfig.getModifyExpireTime()
					: 1800000;
			final int delExpire = chatConfig != null ? chatConfig.getDeleteExpireTime()
					: 1800000;
			final int delFileExpire = chatConfig != null ? chatConfig.getFileDeleteExpireTime()
					: -1;

			// Share needs the presenter's share option and, when a chatConfig exists, its
			// share-file flag as well; a missing presenter means no share.
			boolean hasACL = mPresenter != null ? mPresenter.hasShareOption() : false;
			if (chatConfig != null) {
				hasACL = hasACL && chatConfig.isShareFileEnabled();
			}
			boolean bookmarkEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);
			boolean menuEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
			if (chatConfig != null) {
				menuEnabled = chatConfig.isMessageFeedMenuEnabled();
			}
			// Download needs every one of these: the UI feature switch, the config download flag
			// (a missing config counts as allowed), a privilege object that grants download, and
			// WRITE_EXTERNAL_STORAGE declared in the app manifest.
			boolean enableDownload = MXUIFeatureConfig.hasDownload()
					&& (chatConfig == null || chatConfig.isDownloadEnabled()) && privileges != null
					&& privileges.canDownload()
					&& UIDevice.isPermissionDeclared(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
			// Feed type 1. Like type 0, the whole branch is suppressed when the message-feed menu
			// is disabled. Copy (100) is always added; Reply and bookmark items require a flow,
			// and Edit, to-do and Delete depend on ownership, write access and the time windows.
			if (feedType == 1) {
				if (!menuEnabled) {
					return;
				}
				if (flow != null) {
					if (privileges != null && privileges.canCommentFile()
							&& Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
						menu.add(1, 102, 0, getString(R.string.Reply));
					}

					if (bookmarkEnabled) {
						if (bookmarked) {
							menu.add(1, 116, 0,
									getString(R.string.Remove_bookmark));
						} else {
							menu.add(1, 112, 0, getString(R.string.Bookmark));
						}
					}
				}

				if (enableFavorite) {
					// The favorite toggle has its own id, 110, and its own label.
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
					menu.add(1, 110, 0, label);
				}

				if (privileges != null && privileges.canCopyToOtherBinder()) {
					menu.add(1, 103, 0, getString(R.string.Copy_to));
				}
				menu.add(1, 100, 0, getString(R.string.Copy));

				if (df.isMyself() && canWrite()) {
					// Worked example with the default 1800000 ms window: a message created 1200000
					// ms ago passes (1200000 <= 1800000) and gets Edit (111), while one created
					// 2000000 ms ago does not. An editExpire of -1 short-circuits the age test.
					if (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire) {
						menu.add(1, 111, 0, getString(R.string.Edit));
					}
				}

				if (mPresenter != null && mPresenter.hasTodo() && canWrite()) {
					menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
				}

				// Delete is offered for one's own message, or for another's when privileges allow
				// deleting others' messages, within the delete window. Under enable_recall the
				// label becomes Recall, but the id stays 101, so the action taken does not change.
				if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDeleteOthersMsg())
						&& (delExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= delExpire)
						&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
					int labelId = Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? R.string.Recall : R.string.Delete;
					menu.add(1, 101, 0, getString(labelId));
				}
			} else if (feedType == 0) {
				if (!menuEnabled) {
					return;
				}
				if (flow != null) {
					if (privileges != null && privileges.canCommentFile()
							&& Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
						menu.add(1, 102, 0, getString(R.string.Reply));
					}

					if (bookmarkEnabled) {
						if (bookmarked) {
							menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
						} else {
							menu.add(1, 112, 0, getString(R.string.Bookmark));
						}
					}

				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
					menu.add(1, 110, 0, label);
				}


				// Same ownership and age rules as the type 1 delete, but the age is measured from
				// the original feed's creation time.
				if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDeleteOthersMsg())
						&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)
						&& (delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)) {
					int labelId = Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? R.string.Recall : R.string.Delete;
					menu.add(1, 105, 0, getString(labelId));
				}
			} else if (feedType == 8 || feedType == 5 || feedType == 10 || feedType == 7 || feedType == 12
					|| feedType == 28) {
				if (!feed.isServerFeed()) {
					return; // context menu isn't supported until feed is
					// saved
					// in server(progressing status)
				}

				// While the resource is still converting, only Reply and the bookmark items are
				// withheld; favorite, share, download and delete are still added below.
				if (!df.isResourceConverting()) {
					if (flow != null) {
						// A feed without a first page has no preview, and then Reply also depends
						// on enable_comment_on_non_preview_file.
						boolean isNonPreviewFile = feed.getFirstPage() == null;
						Log.i("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}", feedType, isNonPreviewFile);
						if ((Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFile) && privileges != null
								&& privileges.canCommentFile()) {
							menu.add(1, 102, 0, getString(R.string.Reply));
						}

						if (bookmarkEnabled) {
							if (bookmarked) {
								menu.add(1, 116, 0,
										getString(R.string.Remove_bookmark));
							} else {
								menu.add(1, 112, 0,
										getString(R.string.Bookmark));
							}
						}
					}
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
					menu.add(1, 110, 0, label);
				}

				// The geo address is read from the first page, and a feed with no pages passes
				// null. A non-empty address adds Copy address (115) and also removes Download
				// further down.
				String address = BinderPageUtil.getGeoLocationAddress(feed.getPages().size() > 0
						? feed.getPages().get(0) : null);
				if (!TextUtils.isEmpty(address)) {
					menu.add(1, 115, 0, getString(R.string.copy_address));
				}

				// Only type 7 gets Copy (100) here; for type 7 handleFeedMenuItem copies a web
				// page URL built from the feed instead of comment text.
				if (feedType == 7) {
					menu.add(1, 100, 0, getString(R.string.Copy));
				}

				// Copy to uses id 117 here, which opens the copy selector with the feed's files
				// and pages, unlike 103 for text messages, which forwards the text.
				if (privileges != null && privileges.canCopyToOtherBinder()) {
					menu.add(1, 117, 0, getString(R.string.Copy_to));
				}
				if (hasACL && privileges != null && privileges.canShareContent()) {
					menu.add(1, 113, 0, getString(R.string.Share));
				}

				if (mPresenter != null && mPresenter.hasTodo() && canWrite()) {
					menu.add(1, 139, 0, getString(R.string.Add_a_To_Do));
				}

				if (TextUtils.isEmpty(address) && enableDownload) {
					// Can't download the geo file.
					menu.add(1, 114, 0, getString(R.string.Download));
				}

				// Delete (136) needs write access, the delete-content flag and the file window.
				// The following condition parses as (presenter present and owner has a delegate) ?
				// isDelegateOrOwner() : true, so only a delegated owner narrows who may delete.
				if ((canWrite()
						&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && isFeedWithinTime(feed, delFileExpire))) {
					if (mPresenter != null && mPresenter.ownerHasDelegate() ?
							mPresenter.isDelegateOrOwner() : true) {
						menu.add(1, 136, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 9) {
				if (feed.isMeetDeleted()) {
					return;
				}
				if (privileges != null && privileges.canCommentFile() && flow != null) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}
				if (hasACL) {
					menu.add(1, 113, 0, getString(R.string.Share));
				}
				if (canWrite()
						&& BinderUtil.canEditMeetIgnoreOwner(feed.getMeet())) {
					menu.add(1, 118, 0, getString(R.string.Edit));
				}
			} else if (feedType == 22) {
				SignatureFile file = feed.getSignatureFile();
				if (file == null) return;
				int signStatus = file.getSignStatus();
				if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file) &&
						signStatus == 40 &&
						flow != null && privileges != null && privileges.canCommentFile()) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}
				if (signStatus == 0 || signStatus == 20 ||
						(signStatus == 30 && feed.isSelfSigned())) {
					if (flow != null) {
						if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file) &&
								privileges != null &&
								privileges.canCommentFile()) {
							menu.add(1, 102, 0,
									getString(R.string.Reply));
						}
						if (bookmarkEnabled) {
							if (bookmarked) {
								menu.add(1, 116, 0,
										getString(R.string.Remove_bookmark));
							} else {
								menu.add(1, 112, 0,
										getString(R.string.Bookmark));
							}
						}
					}
					// Favorite is withheld while the sign status is 0.
					if (enableFavorite && signStatus != 0) {
						String label = getString(df.getOriginalFeed().isFavorite() ?
								R.string.Remove_favorite : R.string.Favorite);
						menu.add(1, 110, 0, label);
					}

					// Delete (135) reads the original signature file, not the feed's copy: it is
					// skipped at status 30 and offered only to that file's creator with write
					// access within the file window.
					SignatureFile original = feed.getOriginalSignatureFile();
					if (original.getSignStatus() != 30) {
						if (original.getCreator().isMyself() && canWrite() &&
								Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) &&
								isFeedWithinTime(feed, delFileExpire)) {
							if (mPresenter != null && mPresenter.ownerHasDelegate() ?
									mPresenter.isDelegateOrOwner() : true) {
								menu.add(1, 135, 0,
										getString(R.string.Delete));
							}
						}
					}
				}
			} else if (feedType == 15) {
				if (privileges != null && privileges.canCommentFile()) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
					menu.add(1, 110, 0, label);
				}

				if (df.isMyself() && canWrite()) {
					if (flow != null && !BinderCommentUtil.isAudioComment((BinderComment)flow.getBaseObject())) {
						if (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire) {
							menu.add(1, 122, 0, getString(R.string.Edit));
						}
					}

					if ((delExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= delExpire)
							&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 134, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 2) {
				if (df.isDeleted()) {
					return;
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
					menu.add(1, 110, 0, label);
				}

				if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
					menu.add(1, 100, 0, getString(R.string.Copy));
				}

				if (df.isMyself() && canWrite()) {
					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						if (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire) {
							menu.add(1, 123, 0, getString(R.string.Edit));
						}
					}

					if ((delExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= delExpire)
							&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 124, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 24) {
				if (feedSubType == 630 || feedSubType == 632 || feedSubType == 635 || feedSubType == 636
						|| feedSubType == 637 || feedSubType == 102) {
					// Favorite is left out when the flow's base object type is 80.
					if (enableFavorite && flow.getBaseObjectType() != 80) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
						menu.add(1, 110, 0, label);
					}

					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						menu.add(1, 100, 0, getString(R.string.Copy));
					}

					if (df.isMyself() && canWrite()) {
						if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
								&& (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire)) {
							menu.add(1, 121, 0, getString(R.string.Edit));
						}

						if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDelOthersFileComment())
								&& (delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)
								&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 119, 0, getString(R.string.Delete));
						}
					}
				} else if (feedSubType == 640 || feedSubType == 641 || feedSubType == 642 || feedSubType == 645
						|| feedSubType == 646 || feedSubType == 647) {
					// A deleted flow reference ends the menu with no items for this feed.
					FlowReference reference = feed.getFlowReference();
					if (reference.isDeleted()) {
						return;
					}

					if (enableFavorite) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
						menu.add(1, 110, 0, label);
					}

					menu.add(1, 129, 0, getString(R.string.Copy_to));
					// canSave is recomputed for each attachment, and the loop stops at the first
					// one that cannot be saved. Attachments [savable page, unsavable file] give
					// false; an empty attachment list leaves it true.
					boolean canSave = true;

					for (EntityBase obj : reference.getFiles()) {
						if (obj instanceof BinderPage) {
							canSave = BinderPageUtil.canSaveToAlbum((BinderPage) obj);
						} else if (obj instanceof BinderFile) {
							canSave = BinderPageUtil.canSaveToAlbum(((BinderFile) obj).getPages());
						}

						if (!canSave) {
							break;
						}
					}
					if (hasACL && privileges != null && privileges.canShareContent()) {
						menu.add(1, 131, 0, getString(R.string.Share));
					}
					// Download (133) for flow attachments also requires the delete-content flag,
					// in addition to every attachment being savable and download being allowed.
					if (canSave && enableDownload
							&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 133, 0, getString(R.string.Download));
					}

					// Delete (120) is for one's own attachment, or for another's with the
					// privilege to delete others' files, within the file window.
					if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDelOthersFile())
							&& isFeedWithinTime(feed, delFileExpire)) {
						menu.add(1, 120, 0, getString(R.string.Delete));
					}
				} else if (feedSubType == 260 && !df.isDeleted()) {
					if (enableFavorite) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
						menu.add(1, 110, 0, label);
					}

					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						menu.add(1, 100, 0, getString(R.string.Copy));
					}

					if (df.isMyself() && canWrite()) {
						if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
								&& (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire)) {
							menu.add(1, 123, 0, getString(R.string.Edit));
						}

						if ((delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)
								&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 124, 0, getString(R.string.Delete));
						}
					}
				}
			} else if (feedType == 11) {
				if (df.isDeleted()) {
					return;
				}

				AbsTodo todo = feed.getTodo();
				if (todo == null) return;
				if (privileges != null && privileges.canCommentFile()) {
					menu.add(1, 138, 0, getString(R.string.Reply));
				}

				// Favorite only for feed types 600 and 601.
				if ((feedSubType == 600 ||
						feedSubType == 601) &&
						enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
					menu.add(1, 110, 0, label);
				}

				// Copy to (107) and Delete (108) are offered only while the to-do is not
				// completed.
				if (!todo.isCompleted()) {
					if (privileges != null && privileges.canCopyToOtherBinder()) {
						menu.add(1, 107, 0, getString(R.string.Copy_to));
					}

					if (canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 108, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 25) {
				if (df.isDeleted()) {
					return;
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
					menu.add(1, 110, 0, label);
				}
				if (df.getOriginalFeed().getType() != 605) {
					BinderReference reference = feed.getTodoReference();
					if (reference.isDeleted()) {
						return;
					}

					menu.add(1, 128, 0, getString(R.string.Copy_to));
					boolean canSave = true;

					for (EntityBase obj : reference.getFiles()) {
						if (obj instanceof BinderPage) {
							canSave = BinderPageUtil.canSaveToAlbum((BinderPage) obj);
						} else if (obj instanceof BinderFile) {
							canSave = BinderPageUtil.canSaveToAlbum(((BinderFile) obj).getPages());
						}

						if (!canSave) {
							break;
						}
					}
					if (hasACL) {
						menu.add(1, 130, 0, getString(R.string.Share));
					}
					if (canSave && enableDownload) {
						menu.add(1, 132, 0, getString(R.string.Download));
					}

					// canDelete starts as "to-do not completed and within the file window". If the
					// owner has a delegate it additionally requires delegate-or-owner; otherwise
					// it requires write access.
					boolean canDelete = !feed.getTodo().isCompleted() &&
							isFeedWithinTime(feed, delFileExpire);
					if (mPresenter != null &&
							mPresenter.ownerHasDelegate()) {
						canDelete = canDelete &&
								(mPresenter != null && mPresenter.isDelegateOrOwner());
					} else {
						canDelete = canDelete &&
								canWrite();
					}
					if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) &&
							canDelete) {
						menu.add(1, 127, 0, getString(R.string.Delete));
					}
				} else {
					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						menu.add(1, 100, 0, getString(R.string.Copy));
					}

					if (df.isMyself() && canWrite()) {
						if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
								&& (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire)) {
							menu.add(1, 125, 0, getString(R.string.Edit));
						}

						if ((delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)
								&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 126, 0, getString(R.string.Delete));
						}
					}
				}
			} else if (feedType == 27) {
				if (df.isDeleted()) {
					return;
				}

				if (flow != null) {
					if ((feedSubType == 740 ||
							feedSubType == 627) &&
							privileges != null && privileges.canCommentFile()) {
						menu.add(1, 102, 0, getString(R.string.Reply));
					}

					if (enableFavorite) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_favorite : R.string.Favorite);
						menu.add(1, 110, 0, label);
					}

					// Delete here uses 137, which confirms with the pure to-do dialog tag and then
					// calls deletePureTodo.
					if (feedSubType == 740) {
						if (bookmarkEnabled) {
							if (bookmarked) {
								menu.add(1, 116, 0,
										getString(R.string.Remove_bookmark));
							} else {
								menu.add(1, 112, 0,
										getString(R.string.Bookmark));
							}
						}

						if (!flow.isCompleted() && canWrite() &&
								Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 137, 0, getString(R.string.Delete));
						}
					}
				}
			} else if (feedType == 29 || feedType == 31) {
				if (privileges != null && privileges.canCommentFile()) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}
			}
		}
	};
    /**
     * Same value as TAG_DESCRIPTION_EDITOR. editDescription shows the editor under this tag, and
     * onActivityCreated looks it up to hand the presenter to an editor that survived recreation.
     */
    private static final String FRAGMENT_TAG_EDIT_DESC = "descriptionEditor";
    /**
     * timerHandler message codes. MSG_RECORD_DELETE_CONFIRM and SPEECH_PREPARE_MSG also equal 3,
     * so messages posted under those names are handled by the REQ_STOP_RECORDING case.
     */
    private static final int REQ_STOP_RECORDING = 3;
    /**
     * MSG_RECORD_FINISH_LOCKED also equals 4, so the delayed finish message posted on voice-button
     * release is handled by the RER_HIDE_RECORD_BUTTON case.
     */
    private static final int RER_HIDE_RECORD_BUTTON = 4;

    /**
     * Elapsed-time label, updated as m:ss on each 200 ms tick, and only when the default input
     * style is used.
     */
    private TextView recordTimerText;

    // last child of the list view when it is scrolled to the end
    private View loadMoreFooter;

    /**
     * Attachments are allowed only when the presenter allows them and, if a chatConfig exists, its
     * add-file flag is on; a missing presenter means false.
     */
    private boolean hasAddFile() {
        boolean reallyAddFlowFile = chatConfig != null ? chatConfig.isAddFileEnabled() : true;
        return mPresenter != null && mPresenter.hasAddFile() && reallyAddFlowFile;
    }

    private void noOp() {

    }
    /**
     * A missing presenter counts as read-only, which removes every write-gated menu item.
     */
    private boolean canWrite() {
        return mPresenter != null ? mPresenter.canWrite() : false;
    }
    /**
     * Recording and paging timer, created without an explicit looper. Message 0 ticks every 200 ms
     * while recording, 2 loads feeds for pull-to-refresh, and 3 and 4 reset the voice input state.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The first tick stamps recordingStartTime, because startRecording resets it
                    // to 0, so elapsed time counts from the first tick.
                    long currentTime = System.currentTimeMillis();
                    if (recordingStartTime == 0) {
                        recordingStartTime = currentTime;
                    }
                    long duration = currentTime - recordingStartTime;
                    // At MAX_VOICE_COMMENT_DURATION (59800 ms) recording stops by itself: a tick
                    // at 59850 ms elapsed calls stopRecording, which sends the clip through
                    // finishRecording.
                    if (duration >= MAX_VOICE_COMMENT_DURATION) {
                        if (!isDefaultInputStyle()) { // for custom input layout
                            recordProgressDialog.resetDialog();
                        }
                        stopRecording();
                    } else {
                        if (recording) {
                            if (isDefaultInputStyle() && recordTimerText != null) {
                                recordTimerText.setText(TimeFormatter.format(duration, "m:ss"));
                            }
                            // The tick reschedules itself only while recording is true, so
                            // stopRecording and discardRecording end the loop by clearing that
                            // flag; onPause also removes pending ticks.
                            sendMessageDelayed(obtainMessage(0), 200);
                        }
                    }
                    break;
                // Posted by the SwipeRefreshLayout listener. onDestroyView removes pending ones so
                // no load starts after the view is gone.
                case 2:
                    mPresenter.loadMoreFeeds(true);
                    break;
                // Also reached by the 3000 ms SPEECH_PREPARE_MSG that switchInputMode posts when
                // opening the voice toolbar with commentPending set: it resets the voice flags and
                // collapses back to the text field unless the message was removed first.
                case REQ_STOP_RECORDING:
                    timerHandler.removeMessages(REQ_STOP_RECORDING);
                    deferredUpdate = false;
                    isLockedRecording = false;
                    commentPending = false;
                    if (!deferredUpdate && !isLockedRecording) {
                        switchInputMode(false);
                    }
                    break;
                // Reached 300 ms after the voice button is released during a held recording
                // (posted as MSG_RECORD_FINISH_LOCKED). A locked recording ignores it; otherwise a
                // running recording is stopped and sent and the input returns to text mode.
                case RER_HIDE_RECORD_BUTTON:
                    timerHandler.removeMessages(RER_HIDE_RECORD_BUTTON);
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
    /**
     * 0 means the first timer tick has not stamped the start yet.
     */
    private long recordingStartTime = 0l;

    /**
     * finishRecording discards clips of 0.8 s or less, so usable voice notes run from just over
     * 0.8 s to this cap.
     */
    private static final long MAX_VOICE_COMMENT_DURATION = 59800; // in milliseconds
    /**
     * Set by a double tap on the voice button: recording continues after the finger lifts and ends
     * on a single tap or another double tap. Message 4 is ignored while it is set.
     */
    private boolean isLockedRecording = false;
    /**
     * Guards onSingleTapConfirmed against re-entry. A tap sets it when opening the voice toolbar;
     * recording resets clear it, and so does switchInputMode when a live meet blocks the switch.
     */
    private boolean commentPending = false;

    /**
     * Creates the voice helper lazily on first use; ensureVoiceHelper never returns without one,
     * so the second check protects only against a later cleanup.
     */
    private void onAudioButtonClick(DecoratedFeed feedToPlay) {
        if (voiceFeedHelper == null) {
            ensureVoiceHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(feedToPlay);
        }
    }

    /**
     * Playback and recording lock screen rotation, so stopping playback releases the lock.
     */
    private void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());

    }

    /**
     * The footer stays in the list; only its spinner is shown or hidden.
     */
    @Override
    public void addLoadingFootView() {
        if (loadingFootView != null) {
            loadingFootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True while the voice toolbar replaces the text field; switchInputMode keeps it, and the long
     * press and double tap only expand the toolbar when it is false.
     */
    private boolean toolbarExpanded = false;

    /**
     * Deselects the attach toggle and lets updateAttachPanel hide the panel and scroll the
     * importer back to its first item.
     */
    @Override
    public void addPageButtonClicked() {
        addFileButton.setSelected(false);
        updateAttachPanel();
    }

    /**
     * Feed to scroll to once feeds are loaded. It comes from the BinderFeedVO argument,
     * setTargetFeed, or scrollToFeed when it must load first, and is cleared once the feed is
     * found.
     */
    private BinderFeed initialFeed = null;

    /**
     * Does nothing when the fragment is detached or has no activity. The request code 20150
     * identifies this permission request.
     */
    public void checkOpenIn() {
        if (isDetached()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity, 20150, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                UserBinder binder = null;
                // The open-in binder argument is removed after it is read, so it is uploaded once;
                // later calls, such as the one from every setListItems, find nothing and upload
                // nothing.
                if (getArguments().containsKey("extra_open_in_binder")) {
                    binder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"))).toUserBinder();
                    getArguments().remove("extra_open_in_binder");
                }
                if (mPresenter != null && binder != null) {
                    mPresenter.uploadOpenInFiles(binder);
                }
            }
        });
    }

    /**
     * Only one description editor can exist: a previous one under the same tag is removed in the
     * same transaction. addToBackStack lets Back dismiss the editor. The presenter is passed
     * through a plain setter, which is why onActivityCreated sets it again on a recreated editor.
     */
    public void editDescription(String currentDescription) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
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

    /**
     * A missing list or adapter, or a list with no visible children, counts as being at the end.
     */
    @Override
    public boolean isLastPosition() {
        if (listView != null && chatAdapter != null) {
            int childCount = listView.getChildCount();
            if (childCount <= 0) {
                return true;
            }

            View lastView = listView.getChildAt(childCount - 1);
            // The list is at the end only when its last visible child is the load-more footer
            // view.
            return lastView == loadMoreFooter;
        }
        return true;
    }

    /**
     * A malformed URL is only logged, and openURL then receives null.
     */
    @Override
    public void navigateToBotAutoLink(final String url) {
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

    /**
     * Incoming feeds are matched against the placeholder voice feed by reference. When it arrives
     * during a held or locked recording, startVoiceRecording is posted to run after this call, and
     * the placeholder is cleared. Only a first load is put into the adapter by this method.
     */
    @Override
    public void notifyItemsAdded(List<BinderFeed> newFeeds, boolean isFirstLoad) {
        if (chatAdapter == null) {
            return;
        }
        if (newFeeds == null || newFeeds.isEmpty()) {
            return;
        }

        for (BinderFeed feed : newFeeds) {
            if (decoratedFeed != null && decoratedFeed.getOriginalFeed() == feed) {
                if (timerHandler != null) {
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

        // On a first load for a binder that is not up to date, an unread-message divider line is
        // inserted with the feeds.
        if (isFirstLoad) {
            if (mPresenter != null && !mPresenter.isBinderUpToDate()) {
                chatAdapter.addAllWithInsertUnreadMessageLineFeed(newFeeds);
            } else {
                chatAdapter.addAll(newFeeds);
            }
            chatAdapter.notifyDataSetChanged();
        }

        // Collects the actors of all new feeds, including duplicates, for the typing handler.
        List<Object> actorIds = new ArrayList<>();
        for (BinderFeed feed : newFeeds) {
            actorIds.add(feed.getActor());
        }
        if (!actorIds.isEmpty()) {
            // Public conversations show no typing indicator, so this update is skipped for them.
            if (mPresenter == null || !mPresenter.isPublicConversation()) {
                // MSG_UPDATE_ACTOR_INFO equals typing case 1, and arg1 is 1 rather than 2, so the
                // handler only removes these actors from the typing list: a member who just posted
                // stops showing as typing. The empty bundle makes the handler fall back to the
                // current time.
                Message msg = handler.obtainMessage(MSG_UPDATE_ACTOR_INFO, 1, 0, actorIds);
                Bundle data = new Bundle();
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Nothing happens without an adapter or with an empty or null list.
     */
    @Override
    public void notifyItemsDeleted(List<BinderFeed> deletedFeeds) {
        if (chatAdapter == null) {
            return;
        }
        if (deletedFeeds == null || deletedFeeds.isEmpty()) {
            return;
        }
        // A deleted feed that is currently playing is stopped before it leaves the adapter, so
        // playback never continues for a row that no longer exists.
        for (BinderFeed feed : deletedFeeds) {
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

    /**
     * An open dialog whose objectId and itemId match an updated server feed is dismissed. Local
     * feeds that are still uploading (convert status 10) only get their visible progress bar
     * updated in place; any other update causes a single list refresh after the loop.
     */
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

                if (feed.isServerFeed() && feed.getObjectId().equals(objectId)
                        && feed.getId().equals(itemId)) {
                    // dismiss the dialog
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }

            // Progress updates for uploads skip notifyDataSetChanged, so an upload ticking its
            // progress does not rebind the whole list.
            if (!feed.isServerFeed() && feed.getConvertStatus() == 10) {
                updateFileUploadProgress(feed);
            } else {
                needNotifyDataChange = true;
            }
        }

        // Public conversations rebuild their items before the refresh.
        if (needNotifyDataChange) {
            if (chatAdapter.publicConversation) {
                chatAdapter.refreshItems();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike notifyItemsUpdated, this reads the presenter directly to decide whether items are
     * rebuilt.
     */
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

    /**
     * Runs after the fragment manager has restored child dialogs, so a description editor shown
     * before recreation can be found by tag here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hand the presenter to a description editor that is already shown
        FragmentManager fm = getFragmentManager();
        Fragment editFragment = fm.findFragmentByTag(FRAGMENT_TAG_EDIT_DESC);
        if (editFragment instanceof BinderDescriptionEditorFragment) {
            ((BinderDescriptionEditorFragment) editFragment).setChatPresenter(mPresenter);
        }
    }

    /**
     * Closes the attach panel first, then the emoji panel, by clicking their toggles so the same
     * listeners update the layout. Only one panel closes per Back press; true means Back was
     * consumed.
     */
    public boolean onBackPressed() {
        if (addPageHolder != null && addPageHolder.getVisibility() == View.VISIBLE) {
            if (addFileButton != null && addFileButton.isSelected()) {
                addFileButton.performClick();
                return true;
            }
        }

        if (emojiconLayout != null && emojiconLayout.getVisibility() == View.VISIBLE) {
            if (emojiToggle != null && emojiToggle.isChecked()) {
                emojiToggle.performClick();
                return true;
            }
        }

        return false;
    }

    /**
     * Routes clicks on the edit bar buttons, the banners and their close buttons, and the input
     * field by view id.
     */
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
            // Text made only of spaces and line feeds is ignored: "  \n " becomes empty after both
            // replacements. Other whitespace such as tabs is not removed.
            String txt = text.replaceAll(" ", "");
            txt = txt.replaceAll("\n", "");
            if (TextUtils.isEmpty(txt)) {
                return;

            }
            // Saving unchanged text leaves edit mode without calling any update.
            if (messageInput != null && StringUtils2.isEqual(text, draftKey)) {
                clearReplyState();
                return;
            }
            // sendMessage(true) picks the update call from selectedFeed's type; the edit bar is
            // then replaced by the normal input and edit state is cleared.
            sendMessage(true);
            setRecordingLayout(false);
            selectedFeed = null;
            draftKey = null;
        } else if (viewID == R.id.btn_close_notification) {
            hidePendingInvites();
        } else if (viewID == R.id.pending_invites_holder) {
            showMemberRequests();
        } else if (viewID == R.id.btn_close_doc_notification) {
            hidePendingDocuments();
        } else if (viewID == R.id.pending_documents_holder) {
            showSignDocs();
        } else if (viewID == R.id.et_input) {
            // Focusing the input closes the emoji panel and the add-page panel, so they do not
            // cover the keyboard.
            if (emojiconLayout != null && emojiToggle != null && emojiToggle.isChecked()) {
                emojiToggle.setChecked(false);
                emojiconLayout.setVisibility(View.GONE);
            }
            // Tapping the field also closes the attach panel.
            if (addFileButton.isSelected()) {
                addFileButton.setSelected(false);
                addPageHolder.setVisibility(View.GONE);
            }
        } else if (viewID == R.id.btn_close_transaction) {
            hidePendingTransactions();
        } else if (viewID == R.id.transaction_holder) {
            showTransactionList();
        }

    }

    /**
     * Group 1 is used only by the feed context menu, so other menus still reach the superclass
     * unchanged.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            handleFeedMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Each confirmation dialog stores objectId and itemId in its extras, and a bare BinderFeed
     * rebuilt from those two ids goes to the presenter call chosen by the dialog tag. The
     * position-comment tag instead carries a whole parcelled BinderFeedVO, and the missed-call tag
     * rebuilds a BinderMember.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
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
        } else if ("delete_todo_dlg".equals(tag) || TAG_DELETE_FEED.equals(tag)) {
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
        } else if (TAG_CANCEL_FILE_UPLOADING.equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.cancelUploading(feed);
            }
        } else if (TAG_DELETE_POSITION_COMMENT.equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                Parcelable parcelable = bundle.getParcelable("BinderFeedVO");
                BinderFeedVO binderFeedVO = (BinderFeedVO) Parcels.unwrap(parcelable);
                mPresenter.deletePageComment(binderFeedVO.toBinderFeed());
            }
        } else if ("delete_sign_file_dlg".equals(tag)) {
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
    /**
     * Request code for the storage or media permission checked before any download in
     * onDownloadRes.
     */
    private static final int REQ_PERMISSION_MEDIA = 20160;
    private static final String KEY_CHAT_OPTION = "chat_option";

    private static final String EXTRA_SEQUENCE_TYPE = "sequence_type";
    private static final String EXTRA_ENTITY_SEQUENCE = "entity_sequence";
    /**
     * Feed chosen for Download (114). onDownloadRes checks selectedFeed2, then selectedFile, then
     * selectedPage, and each callback clears the one it used.
     */
    private DecoratedFeed selectedFeed2 = null;
    /**
     * Binder unread count read in onCreate when no target feed is given. The unread badge falls
     * back to it, and its click handler uses it to work out how many older feeds to request.
     */
    private int pendingCount = 0;

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Copies into a folder stop after the toast. Otherwise a host copy listener from the chat
     * controller takes priority; only without one does the delegate open the target binder, and
     * only when enable_jump_after_copy_resource is on.
     */
    @Override
    public void onCopyFeedResourceSuccess(UserBinder ub, boolean fromFolder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (fromFolder) {
            return;
        }
        if (chatController != null && chatController.getCopyFileEventListener() != null) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(ub));
        } else if (conversationDelegate != null && Flaggr.getInstance().isEnabled(
                R.bool.enable_jump_after_copy_resource)) {
            conversationDelegate.openTargetBinderAfterCopied(ub);
        }
    }

    /**
     * Requires a UserBinderVO argument: the presenter is created and initialized from it before
     * anything else uses the presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Create presenter
        Parcelable parceled = args.getParcelable("UserBinderVO");
        UserBinderVO ub = (UserBinderVO) Parcels.unwrap(parceled);
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(ub.toUserBinder());
        // Registered with the event bus here and unregistered in onDestroy, so events arrive for
        // the whole fragment lifetime, including while no view exists.
        BusProvider.getInstance().register(this);

        // chatOption survives recreation; a fresh fragment starts at 2, normal messages.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt(KEY_CHAT_OPTION, 2);
        } else {
            chatOption = 2;
        }

        // Created empty; reloadBinderMembers and reloadBots fill it, and setupInputViews attaches
        // it to the input.
        mentionedPeopleAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());

        // The chat controller registered for this binder id, and with it chatConfig, customizes
        // menus, colors, the input style and listeners. Without one, global flags and defaults
        // apply everywhere.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(
                getBinderId2(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // A target feed argument makes the presenter load around that feed's sequence and becomes
        // initialFeed to scroll to; an entity type and sequence pair positions the presenter
        // without a scroll target.
        if (args.containsKey("BinderFeedVO")) {
            BinderFeedVO bfVO = (BinderFeedVO) Parcels.unwrap(args.getParcelable("BinderFeedVO"));
            initialFeed = bfVO.toBinderFeed();
            mPresenter.setEntityBase(null, initialFeed.getSequence());

        } else if (args.containsKey(EXTRA_SEQUENCE_TYPE) && args.containsKey(EXTRA_ENTITY_SEQUENCE)) {
            String eType = args.getString(EXTRA_SEQUENCE_TYPE);
            long sequence = args.getLong(EXTRA_ENTITY_SEQUENCE);
            mPresenter.setEntityBase(eType, sequence);

        } else {
            // Only without a target is the unread count kept, because the unread badge is driven
            // by the newest feeds.
            pendingCount = getUserBinder().getUnreadFeedCount();
        }
        Log.d(TAG, "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false); // parent view
        // The footer is inflated without a parent here and added to the list in onViewCreated,
        // where its spinner starts hidden.
        loadMoreFooter = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadingFootView = loadMoreFooter.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    /**
     * Unregisters from the bus, releases adapter images and callbacks, and drops the voice helper.
     */
    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);

        if (chatAdapter != null) {
            ImageRecycler.recycleAdapterView(chatAdapter);
            chatAdapter.unregisterNotification();
            chatAdapter.cleanup();
            chatAdapter = null;
        }
        initialFeed = null;
        PageFeedShareHelper.getInstance().cleanup();

        if (voiceFeedHelper != null) {
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }

        // Handler messages are removed and the typing map cleared under the same lock the typing
        // handler holds.
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (memberTimestamps != null)
                memberTimestamps.clear();
        }

        alertDialog = null;
        super.onDestroy();
    }

    /**
     * Marks messages as read, cancels pending pull-to-refresh loads and saves the unsent text as a
     * draft.
     */
    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.clearUnreadMessages();
        }
        super.onDestroyView();
        if (timerHandler != null) {
            timerHandler.removeMessages(2);
        }
        // The dock indicator was added to the activity's decor view, which outlives this
        // fragment's view, so without this removal it would stay on the window while onViewCreated
        // adds a new one.
        if (dockIndicator != null && dockIndicator.getParent() != null) {
            ((ViewGroup) dockIndicator.getParent()).removeView(dockIndicator);
        }
        saveDraft();
    }

    /**
     * Downloads only after the REQ_PERMISSION_MEDIA (20160) request is granted. The presenter is
     * cast to PageElementsDataProvider for DownloadUtils, so ChatPresenterImpl has to implement
     * that interface.
     */
    public void onDownloadRes() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PermissionHelper.ResultListener resultListener = new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // At most one source is downloaded, checked in the order feed, file, page. The
                // context-menu handlers set one and clear the others before calling here.
                if (selectedFeed2 != null) {
                    DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter,
                            selectedFeed2.getOriginalFeed(),
                            new DownloadUtils.OnDownloadCallback() {
                                @Override
                                public void onDownloadPages(String feedId, List<BinderPage> pages, boolean fullText) {
                                    if (mPresenter != null) {
                                        mPresenter.requestDownloadUrl(feedId, pages, fullText);
                                    }
                                    selectedFeed2 = null;
                                }

                                @Override
                                public void onDownloadResource(String url, BinderResource br) {
                                    if (mPresenter != null) {
                                        mPresenter.requestDownloadUrl(url, br);
                                    }
                                    selectedFeed2 = null;
                                }
                            });
                } else if (selectedFile != null) {
                    DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, selectedFile,
                            new DownloadUtils.OnDownloadCallback() {
                                @Override
                                public void onDownloadPages(String feedId, List<BinderPage> pages, boolean fullText) {
                                    if (mPresenter != null) {
                                        mPresenter.requestDownloadUrl(feedId, pages, fullText);
                                    }
                                    selectedFile = null;
                                }

                                @Override
                                public void onDownloadResource(String url, BinderResource br) {
                                    if (mPresenter != null) {
                                        mPresenter.requestDownloadUrl(url, br);
                                    }
                                    selectedFile = null;
                                }
                            });
                } else if (selectedPage != null) {
                    DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) mPresenter, selectedPage,
                            new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String feedId, List<BinderPage> pages, boolean fullText) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(feedId, pages, fullText);
                            }
                            selectedPage = null;
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource br) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, br);
                            }
                            selectedPage = null;
                        }
                    });
                }
            }
        };
        mPermissionHelper.checkAndRequestPermissions(activity, REQ_PERMISSION_MEDIA, resultListener);
    }

    /**
     * Only forwards to the host's edit-meet listener. The flow's base object has to be a
     * UserBinder; without a controller listener nothing happens.
     */
    public void onEditMeetClick(BinderFeed bf) {
        if (bf == null) {
            return;
        }

        BinderFlow flow = bf.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase base = flow.getBaseObject();
        if (!(base instanceof UserBinder)) {
            return;
        }

        if (chatController != null && chatController.getEditMeetActionListener() != null) {
            chatController.getEditMeetActionListener().onAction(null, new MeetImpl((UserBinder) base));
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (messageInput != null) {
            EmojiconsFragment.backspace(messageInput);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (messageInput != null) {
            EmojiconsFragment.input(messageInput, emojicon);
        }
    }

    /**
     * Posted so the scroll runs after the layout pass, which can resize the list when the keyboard
     * appears.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_input && hasFocus) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // scroll to the last item when the input gets focus
                    if (chatAdapter != null)
                        listView.setSelection(chatAdapter.getCount() - 1);
                }
            });
        }
    }

    /**
     * The to-do is stored in the presenter before the binder picker opens; the picker receives
     * action id 115 and hides the current binder.
     */
    public void onForwardTodo(BinderTodo bTodo) {
        if (bTodo == null || mPresenter == null) {
            return;
        }
        mPresenter.setForwardTodo(bTodo);

        Bundle args = new Bundle();
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder", Flaggr.getInstance()
                .isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", 115);

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
    }

    /**
     * Chooses the Navigator call in openPageOrFile: normal view, comment, annotate, auto-recording
     * or edit.
     */
    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    // Movement threshold (in pixels) after which a touch no longer counts as a tap
    private static int TOUCH_SLOP = 20;

    /**
     * Set by the unread badge when it requests older feeds; the next onLoadMoreData then jumps to
     * the new-messages line instead of keeping the scroll position.
     */
    private boolean scrollToLatestPending = false;

    /**
     * Dispatches taps and long presses reported by the list adapter. Every case that ends with
     * break reaches the final keyboard hide; cases that return, JOIN_MEET with a host listener and
     * SIGN on a deleted file, leave the keyboard as it is.
     */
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
                openPageForFeed(finalFeed, PageType.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                finalFeed = viewModel.getOriginalFeed();
                openPageForFeed(finalFeed, PageType.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                BinderFeed originalFeed = viewModel.getOriginalFeed();
                openResourceFile(originalFeed, (Integer) object);
                break;
            case EMAIL_RESOURCE_SHARE:
                originalFeed = viewModel.getOriginalFeed();
                shareEmailAttachments(originalFeed, (Integer) object);
                break;
            case TODO:
                openTodoDetail(object);
                break;
            case TODO_ACTIVITIES:
                openTodo(object);
                break;
            case ALL_PINNED_ITEMS:
                showAllItems();
                break;
            case NOTE:
                openRecordingPage(viewModel.getOriginalFeed());
                break;
            case CONTAINER_LONG:
                showContextMenu(viewModel, v);
                break;
            // Reads the UserBinderVO argument again to pass the inner binder to the delegate.
            case BEGINNING_ADD_MEMBERS:
                if (conversationDelegate != null) {
                    Parcelable p = getArguments().getParcelable("UserBinderVO");
                    UserBinderVO unit = (UserBinderVO) Parcels.unwrap(p);
                    conversationDelegate.addTeamMembers(unit.toUserBinder().getInnerBinder());
                }
                break;
            // Opens a fixed service URL; a malformed URL would be logged and openURL given null.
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
                editDescription((String) object);
                break;
            // Plays the meet recording URL in the video player; a missing URL is only logged.
            case PLAY_MEET_RECORDING:
                BinderFeed feed = viewModel.getOriginalFeed();
                String uri = feed.getMeetRecordUrl();
                if (uri != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            // Joins or starts the meet through startScheduledMeet when no host join listener is
            // registered.
            case JOIN_MEET:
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
                    // host's join listener takes over. Without a controller or listener, the
                    // conversation joins (or starts) the meet itself.
                    return;
                }
                startScheduledMeet(meet);
                break;
            case INITIATE_AUDIO_CALL:
                feed = viewModel.getOriginalFeed();
                BinderMember audioCallInitiator = feed.getMeet().getOwner();
                // A host missed-call listener takes priority. Without one, the call-back dialog is
                // shown only when the provider's user agent differs from one fixed value.
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(v, new UserImpl(audioCallInitiator));
                } else if (!"Example SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                    showCallBackDialog(audioCallInitiator);
                }
                break;
            // Asks for confirmation; onClickPositive cancels the upload under
            // TAG_CANCEL_FILE_UPLOADING.
            case CANCEL_UPLOADING:
                if (viewModel != null) {
                    showCancelUploadDialog(viewModel.getOriginalFeed());
                }
                break;
            case MXBUTTON:
                if (viewModel != null) {
                    Log.e(TAG, "MxButton:" + v.getTag(R.id.tag_key_1) + " -- " + v.getTag(R.id.tag_key_2));

                    // Button details travel in the view's tags: button type in tag_key_1, variable
                    // in tag_key_2, value in tag_key_3 and url in tag_key_4.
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
                            mPresenter.botPostBack(viewModel.getOriginalFeed(), ApplicationDelegate.getInstance().getDomainUrl(), variable, value, url);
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
                openFlowPage(viewModel.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openTodoReferencePage(viewModel.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFeedPage(viewModel.getOriginalFeed(),PageType.NORMAL_PAGE);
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
            // The VCard is read from the view's tag_key_2 and saved to the device contacts.
            case SAVE_CONTACT:
                VCard vCardMeta = (VCard) v.getTag(R.id.tag_key_2);
                Context context = getActivity();
                ContactFileUtil.saveContact(context, vCardMeta);
                break;
            // A deleted original signature file returns before navigating, and so also before the
            // keyboard hide at the end.
            case SIGN:
                SignatureFile ssb = viewModel.getOriginalFeed().getOriginalSignatureFile();
                if (ssb.isDeleted())
                    return;
                BinderObject binder = viewModel.getOriginalFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binder, ssb, false);
                break;
            default:
                break;
        }
        // Runs after every handled case that breaks.
        UIDevice.hideSoftKeyboard(getActivity(), messageInput);
    }


    /**
     * An empty or null result only stops the refresh spinner.
     */
    @Override
    public void onLoadMoreData(List<BinderFeed> binderFeeds, boolean scrollToPost, boolean addToBottom) {
        if (binderFeeds == null || binderFeeds.isEmpty()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (chatAdapter != null) {
            // Older feeds are prepended here; newer ones go to the else branch.
            if (scrollToPost) {
                // Counts include the footer both before and after, so the difference is the number
                // of added rows.
                int oldCount = listView.getCount();
                chatAdapter.showMore(binderFeeds);
                chatAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                if(scrollToLatestPending) {
                    scrollToLatestPending = false;
                    int pos = chatAdapter.getNewMessagesDisplayPosition();
                    if (pos != -1) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(pos, 50);
                            }
                        });
                    }
                }
                else {
                    // Keeps the previously first row in view: 41 rows before and 61 after gives
                    // setSelection(20), the row that was on top.
                    listView.setSelection(listView.getCount() - oldCount);
                }
            } else {
                // Newer feeds are appended with the unread divider; unless they go to the bottom,
                // the list is first scrolled by one pixel.
                if (!addToBottom) {
                    listView.scrollListBy(-1);
                }
                chatAdapter.addAllWithInsertUnreadMessageLineFeed(binderFeeds);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The presenter gets the first chance through handleShareResource; true means it consumed the
     * URL and no share sheet appears.
     */
    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile page, List<BinderPage> pages, String url, String rawUrl, String tpUrl) {
        if (mPresenter == null) {
            return;
        }
        if (mPresenter.handleShareResource(url, rawUrl, tpUrl)) {
            return;
        }
        // The share helper is a single shared instance, so it is cleaned and rebound to this
        // presenter and activity every time.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);

        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        // Annotations are checked only on the first page of a page list; a file source leaves
        // hasAnnotation false.
        boolean hasAnnotation = false;
        if (page != null) {
            PageFeedShareHelper.getInstance().setSource(page);
        } else if (pages != null && !pages.isEmpty()) {
            BinderPage binderPage = pages.get(0);
            if (binderPage != null) {
                hasAnnotation = ((PageElementsDataProvider) mPresenter).getPageElements(binderPage).size() > 0;
                PageFeedShareHelper.getInstance().setSource(binderPage);
            }
        }
        // Open-in availability is derived from the page list only, even when a file is the share
        // source.
        boolean canOpenIn = BinderPageUtil.canOpenIn(pages);
        PageFeedShareHelper.getInstance().showShareOptions(canOpenIn, hasAnnotation, url, 1);
    }

    /**
     * A failure the presenter does not handle shows a "not ready for sharing" toast.
     */
    @Override
    public void onPageRequestPublicViewUrlFailed(int errCode, String errMsg) {
        if (mPresenter == null) {
            return;
        }
        if (mPresenter.handleShareResourceFailed(errCode, errMsg)) {
            return;
        }

        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
    }

    /**
     * Resources never report annotations, and open-in is offered for every feed except meet feeds.
     */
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

    /**
     * Hands the resolved URL and file name to DownloadUtils.
     */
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

    /**
     * Playback stops only when the helper's isScreenOn reports true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (voiceFeedHelper != null && voiceFeedHelper.isScreenOn()) {
            tryToStopMediaPlayer();
        }

        // An active recording is discarded, not sent, when the fragment pauses, and its pending
        // timer ticks are removed.
        if (recording) {
            discardRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
    }

    /**
     * Auto-advances to the next voice message when it comes from the same sender.
     */
    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        playNextAudioFeed(feed);
    }

    /**
     * Updates only a row that is on screen; otherwise the state is picked up when the row is bound
     * again.
     */
    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        VoiceFeedHolder voiceHolder = null;
        if (listView != null && chatAdapter != null && feed.getOriginalFeed() != null) {
            int position = chatAdapter.getDisplayPosition(feed.getOriginalFeed().getId());
            // The child index is the display position minus the first visible position: position
            // 15 with the first visible at 12 is child 3.
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) child.getTag(R.id.tag_key_2);
                if (holder != null) {
                    voiceHolder = holder.voiceCommentHolder;
                }
            }
        }
        // The play button's tag has to be this same feed object, so a recycled row that now shows
        // another feed is left untouched.
        if (voiceHolder != null && voiceHolder.ivPlay.getTag() == feed && feed.getOriginalFeed() != null) {
            voiceHolder.updateAudioState(feed);
        }
    }

    /**
     * Reapplies the attach panel state, including a toggle restored from saved state.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAttachPanel();
        Log.d(TAG, "onResume()");
    }

    /**
     * Saves the attach toggle for setupAddButton and the chat option for onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (addFileButton != null) {
            outState.putBoolean(BOTTOM_TOOLBAR_STATE_KEY, addFileButton.isSelected());
        }
        outState.putInt(KEY_CHAT_OPTION, chatOption);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only watches the gesture to disable the context menu on drags, and returns the view's own
     * onTouchEvent result so list scrolling and long presses behave normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            contextMenuDisabled = false;
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        // Compared per axis: a 21 px horizontal drift disables the menu even with no vertical
        // movement.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!contextMenuDisabled) {
                float dx = Math.abs(event.getX() - touchDownX);
                float dy = Math.abs(event.getY() - touchDownY);
                if (dx > TOUCH_SLOP || dy > TOUCH_SLOP) {
                    contextMenuDisabled = true;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;
        }
        return v.onTouchEvent(event);
    }

    /**
     * Passes the read status on to the adapter.
     */
    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (chatAdapter != null) {
            chatAdapter.onUserEnterBinder(readStatus);
        }
    }
    private LinearLayout typingIndicatorLayout;
    private LinearLayout newMessageBadge;
    private ImageView transactionNotificationClose;
    private RelativeLayout voiceRecordRoot;
    private TextView unreadBadgeText;

    /**
     * Builds the screen in order: background, input bar inflation, list and adapter, panels and
     * child fragments, input views, badges, padding, typing handler, banners and hold-to-talk. The
     * presenter is attached last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        typingIndicatorLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);

        // A non-zero config background color is applied, and the typing text turns white when
        // brightness is below 130, otherwise black; a brightness of 40 gives white text.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
            int color = chatConfig.getChatBackgroundColor();
            int brightness = ColorUtils.caculateBrightness(color);
            Log.i("chat_fragment", "chat layout background color is {}, brightness is {}", String.format("%08x", color), brightness);
            typingIndicatorText.setTextColor(brightness < 130 ? Color.WHITE : Color.BLACK);
        }
        // The input bar layout is chosen by the config's input style before inflation; lookups
        // through v read from that bar, lookups through view from the fragment root.
        ViewStub viewHolder = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        viewHolder.setLayoutResource(getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC ? R.layout.layout_chat_input_style_classic : R.layout.layout_chat_input_default_style);
        View v = viewHolder.inflate();
        voiceRecordRoot = v.findViewById(R.id.layout_voice_record_root);
        sendTextLayout = (LinearLayout) v.findViewById(R.id.layout_send_text);

        chatControlLayout = v.findViewById(R.id.layout_chat_control);
        chatControlLayout.setVisibility(View.GONE);

        //edit chat view
        editChatLayout = v.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);
        v.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveButton = (TextView) v.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        listView.setOnTouchListener(this);
        // Clears any pending Glide load on rows moved to the scrap heap, so a late image does not
        // land in a row reused for another feed.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (vh != null && vh.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(vh.pic);
                }
            }
        });
        // Added before setAdapter, which older Android versions require for footers.
        listView.addFooterView(loadMoreFooter);
        loadingFootView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Touch scrolling drops keyboard focus, closes the attach and emoji panels and shows
            // the floating date. Idle state hides the date and the unread badge when the
            // new-messages line is visible. Every state change refreshes the date text from the
            // first visible feed.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    clearInputFocus();
                    if (addFileButton != null && addFileButton.isSelected()) {
                        addFileButton.performClick();
                    }
                    dateText.setVisibility(View.VISIBLE);
                    if (emojiToggle != null && emojiToggle.isChecked()) {
                        emojiToggle.performClick();
                    }
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    // The unread badge hides only when the new-messages line lies between the
                    // first and last visible positions.
                    if (chatAdapter != null) {
                        int unreadCount = chatAdapter.getNewMessagesDisplayPosition();
                        boolean isDisplay = true;
                        if (listView == null || unreadCount < start || unreadCount > end) {
                            isDisplay = false;
                        }

                        if (unreadBadge != null && isDisplay) {
                            unreadBadge.setVisibility(View.GONE);
                        }
                    }
                    dateText.setVisibility(View.GONE);
                    // The footer sits at position getCount(), so reaching it means the list is at
                    // its end: with 25 feeds at 0–24 the footer is 25. The presenter then loads
                    // newer feeds, and the new-message badge is cleared.
                    if (end == chatAdapter.getCount()) {
                        if (mPresenter != null) {
                            mPresenter.loadMoreFeeds(false);
                        }
                        showNewMessageBadge(false, 0);
                    }
                }
                DecoratedFeed decoratedFeed = chatAdapter.getItem(start);
                dateText.setText(DateFormatUtil.formatDate(decoratedFeed.getOriginalFeed().getCreatedTime()));

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setDivider(null);
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // The adapter uses dark styling only on Android 10 or later, in dark mode, when the list
        // allows force-dark.
        boolean isDarkMode = sdkVersion >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext()) && listView.isForceDarkAllowed();
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider)mPresenter, isDarkMode);
        chatAdapter.registerNotification(this);
        listView.setAdapter(chatAdapter);

        listView.setOnCreateContextMenuListener(contextMenuCreateListener);

        // Software rendering is used below Android 10 or outside dark mode.
        if (sdkVersion < Build.VERSION_CODES.Q || !AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addPageHolder = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        emojiconLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);

        emojiToggle = (CheckableImageButton) v.findViewById(R.id.iv_emoji);
        boolean featureEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        // A chatConfig decides alone; the global flag applies only without one. Without either,
        // the toggle keeps its layout visibility.
        if (chatConfig != null ? chatConfig.isEmojiEnabled() : featureEnabled) {
            emojiToggle.setVisibility(View.VISIBLE);
        }
        emojiToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateEmojiPanel();
            }

        });

        // Child fragments are created only on first creation; after recreation the restored ones
        // are looked up.
        setupFileImportFragment(savedInstanceState);
        setupEmojiconsFragment(savedInstanceState);
        setupInputViews(v, savedInstanceState);

        // A recreated view starts with no recording and no placeholder voice feed.
        recording = false;
        decoratedFeed = null;

        if (AndroidUtils.isPhone(getActivity())) {
            ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        }
        // The chat-only filter box is hidden but still wired to switch between the chat-only and
        // full filters.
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
                // Pull-to-refresh goes through timerHandler message 2, which onDestroyView can
                // cancel.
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

        // Without voice messages the send button shows even for empty text, except in classic
        // style with attachments enabled, and the send area drops the margin kept for the voice
        // button.
        if (!isVoiceMessageEnabled()) {
            if (getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC || (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !hasAddFile())) {
                sendButton.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }

        // The voice button, gestures and dock indicator are set up before the draft is restored.
        setupVoiceButton(v, true);

        updateSendHint();

        // Drafts are restored only on first creation; after recreation the field keeps its own
        // restored state.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        // Both badges are tinted with the branding color when chat bubble branding is on,
        // otherwise with the default primary color.
        unreadBadge = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        GradientDrawable unreadBadgeDrawable = (GradientDrawable) unreadBadge.getBackground();
        unreadBadgeDrawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor()
                : ApplicationDelegate.getColor(R.color.def_primary_color));
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        // Jumps to the new-messages line when it is loaded. Otherwise it asks for the missing
        // older feeds: with pendingCount 35 and 20 rows loaded, 15 are requested and
        // scrollToLatestPending makes onLoadMoreData jump once they arrive. More rows than
        // pendingCount means the list only jumps to the top.
        unreadBadge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChatFragment.this.chatAdapter != null) {
                    final int unreadCount = chatAdapter.getNewMessagesDisplayPosition();
                    if (unreadCount != -1) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(unreadCount, 50);
                            }
                        });

                    } else {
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
                unreadBadge.setVisibility(View.GONE);
            }

        });
        newMessageBadge = (LinearLayout) view.findViewById(R.id.new_message_badge_layout);
        GradientDrawable nwMsgLayoutDtawable = (GradientDrawable) newMessageBadge.getBackground();
        nwMsgLayoutDtawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor()
                : ApplicationDelegate.getColor(R.color.def_primary_color));
        newMessageBadgeText = (TextView) view.findViewById(R.id.new_message_badge);
        // Clears the presenter's target so the newest feeds load, and newMessageBadgeClicked makes
        // the next setListItems scroll to the bottom.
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
        // 48 raw pixels of bottom padding keep the last row clear of the badges.
        listView.setPadding(0, 0, 0, 48);
        // Show the watermark logo and leave room for it below the list
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            // Under one fixed provider user agent, unless branding hides the logo, the watermark
            // shows and the bottom padding grows to the bitmap height plus the list item margin.
            Bitmap bp = null;
            if (!Branding.getInstance().shouldHideBelrazoLogo()) {
                bp = ((BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark)).getBitmap();
                int padding_bottom = bp.getHeight();
                int layout_margin_offset = this.getResources().getDimensionPixelSize(R.dimen.list_item_margin);
                waterMarkIcon = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
                waterMarkIcon.setVisibility(View.VISIBLE);
                listView.setPadding(0, 0, 0, padding_bottom + layout_margin_offset);
            }
        }
        // On wide screens the list gets side padding of a tenth of its width
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Above 600 dp width each side gets a tenth of the width: a 1600 px list gets 160 px
            // per side. Padding and a row refresh are applied only when the margin changes,
            // because setPadding triggers another layout and therefore another call to this
            // listener.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int sideMargin = 0;
                int width = right - left;
                if (width > UIDevice.dip2px(ChatFragment.this.getActivity(), 600)) {
                    sideMargin = (width * 10) / 100;
                }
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
            // Message 1 carries a member list in obj and a start time in its bundle; message 2
            // hides the indicator and empties the map.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        final List<BinderMember> members = (ArrayList<BinderMember>) msg.obj;
                        long feedTimestamp = System.currentTimeMillis();
                        Bundle b = msg.getData();
                        if (b != null && b.containsKey("chat_feed_timestamp")) {
                            feedTimestamp = b.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        // arg1 2 comes from updateTypingIndicator and adds or refreshes the
                        // member; arg1 1 comes from notifyItemsAdded and only removes members.
                        boolean justCleared = msg.arg1 == 2;
                        for (BinderMember member : members) {
                            if (member != null && !member.isTeam()) {
                                synchronized (ChatFragment.this) {
                                    if (justCleared) {
                                        removeMessages(2);
                                    }
                                    // Removes at most one entry per member: the first key that is
                                    // either this member or older than 7000 ms.
                                    for (BinderMember k : ChatFragment.this.memberTimestamps.keySet()) {
                                        if (member.equals(k) || (System.currentTimeMillis() - ChatFragment.this.memberTimestamps.get(k)) > 7000) {
                                            ChatFragment.this.memberTimestamps.remove(k);
                                            // Stopping right after the removal avoids continuing
                                            // to iterate the key set after modifying the map,
                                            // which a HashMap reports with
                                            // ConcurrentModificationException.
                                            break;
                                        }
                                    }
                                    // Inserting after the removal refreshes the timestamp of a
                                    // member who was already typing.
                                    if (justCleared) {
                                        ChatFragment.this.memberTimestamps.put(member, feedTimestamp);
                                    }
                                }
                            }
                        }

                        // Names come from the first two keys in the map's iteration order; members
                        // whose name resolves to empty are skipped.
                        String usersString = "";
                        final int size = ChatFragment.this.memberTimestamps.keySet().size();
                        Object[] sortedMemberKeys = ChatFragment.this.memberTimestamps.keySet().toArray();
                        if (size == 1) {
                            String name = UserNameUtil.getActorFullName((BinderMember) sortedMemberKeys[0]);
                            if (!TextUtils.isEmpty(name)) {
                                usersString += name;
                            }
                        } else if (size >= 2) {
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
                        // No typing members, or no name that resolves, hides the indicator by
                        // posting message 2.
                        if (size == 0 || TextUtils.isEmpty(usersString)) {
                            removeMessages(2);
                            sendEmptyMessage(2);
                            return;
                        }
                        String message;
                        // One member uses is_typing with one name, two use are_typing with "A, B",
                        // and three or more use and_others_are_typing with only the first two
                        // names.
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
                        if (ChatFragment.this.typingIndicatorText != null) {
                            ChatFragment.this.typingIndicatorText.setText((CharSequence) message);
                        }
                        if (ChatFragment.this.typingIndicatorLayout != null) {
                            ChatFragment.this.typingIndicatorLayout.setVisibility(View.VISIBLE);
                        }
                        // Only additions schedule the 7000 ms auto-hide; the removeMessages(2)
                        // done earlier makes each typing event restart that window.
                        if (justCleared) {
                            sendEmptyMessageDelayed(2, 7000);
                        }
                        break;
                    }
                    case 2: {
                        if (ChatFragment.this.typingIndicatorLayout != null) {
                            ChatFragment.this.typingIndicatorLayout.setVisibility(View.GONE);
                        }
                        if (ChatFragment.this.memberTimestamps != null) {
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

        // Banners open their lists when tapped; their close buttons are wired below only when the
        // matching flags allow closing.
        pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);
        pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);
        pendingTransactionsHolder = view.findViewById(R.id.transaction_holder);
        pendingTransactionsHolder.setOnClickListener(this);

        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        // The rich text view consumes taps, so its root click is wired to the same action as the
        // banner holder.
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
        // Forces white text for the documents banner on Android 10 or later in dark mode.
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
        // Hidden close buttons use INVISIBLE, so the banner layout keeps their space.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            inviteNotificationClose.setVisibility(View.VISIBLE);
            inviteNotificationClose.setOnClickListener(this);
        } else {
            inviteNotificationClose.setVisibility(View.INVISIBLE);
        }
        docNotificationClose = (ImageView) view.findViewById(R.id.btn_close_doc_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_esign)) {
            docNotificationClose.setVisibility(View.VISIBLE);
            docNotificationClose.setOnClickListener(this);
        } else {
            docNotificationClose.setVisibility(View.INVISIBLE);
        }

        transactionNotificationClose = (ImageView) view.findViewById(R.id.btn_close_transaction);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_transaction)) {
            transactionNotificationClose.setVisibility(View.VISIBLE);
            transactionNotificationClose.setOnClickListener(this);
        } else {
            transactionNotificationClose.setVisibility(View.INVISIBLE);
        }

        voiceRecordHoldInfo = (TextView) v.findViewById(R.id.tv_voice_record_hold_info);
        recordTimerText = (TextView) v.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) v.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) v.findViewById(R.id.iv_record_indicator);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);
        inputTextLayout = v.findViewById(R.id.input_text_layout);
        inputPanel = (LinearLayout) v.findViewById(R.id.input_text_layout);
        holdTalkButton = (Button) v.findViewById(R.id.btn_hold_talk);
        // The progress dialog is shown while hold-to-talk is pressed.
        recordProgressDialog = AudioRecordProgressDialog.build(getActivity());
        // Only input layouts that contain the hold-to-talk button get this listener.
        if (holdTalkButton != null)
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // A press starts recording only with audio permission; the first press may
                    // just trigger the permission prompt.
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
                        // Releasing above the button's top edge (negative y) discards the clip;
                        // releasing on it stops and sends. Returning false leaves the button's own
                        // press handling in place.
                        recordProgressDialog.dismiss();
                        holdTalkButton.setText(R.string.Hold_to_Talk);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        if (recording) {
                            deferredUpdate = false;
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    return false;
                }
            });
        // Attached last so that presenter callbacks find every view created.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }
    private static final String TAG_NOTIFY = "chat_fragment";
    private View panelView;

    /**
     * Counts unseen new messages across calls: showing with 3 and then 2 displays 5, and hiding
     * resets it to 0.
     */
    private int newMessageCount = 0;

    /**
     * Shows or hides the input controls and re-enables the add button that setupAddButton left
     * disabled. The attach panel only follows the flag when it was already visible, and hiding
     * also leaves edit mode.
     */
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

    /**
     * Feeds mention suggestions for the input and the to-do dialog.
     */
    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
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
            // Targets the last adapter item; the footer after it is not a target.
            listView.smoothScrollToPosition(chatAdapter.getCount() - 1);
        }
    }

    /**
     * Only BinderFeed targets produce a binder id and a position; other targets keep an empty
     * binder id and position 0 and go through the same binder check.
     */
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

        // Targets from another binder are ignored.
        if (!binderId.equals(getUserBinder().getBinderId())) {
            Log.w(TAG_NOTIFY, "scrollToFeed: not this binder, skip!");
            return;
        }

        // A loaded feed is scrolled to after layout and stops being the pending target.
        if (position != -1) {
            scrollToPosition(position);
            initialFeed = null;
        } else {
            // An unloaded feed becomes initialFeed, and the presenter reloads around its sequence,
            // so setListItems scrolls to it afterwards.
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

    /**
     * Replaces the adapter contents, placing the unread divider from the binder's last accessed
     * time.
     */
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

        // The unread badge is recomputed a second later, once the list has laid out.
        listView.postDelayed(new Runnable() {
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);

        // A pending target feed wins over the new-message badge scroll.
        if (initialFeed != null) {
            scrollToFeed(initialFeed, false);
        } else if (newMessageBadgeClicked) {
            scrollToBottom();
            newMessageBadgeClicked = false;
        }

        // Uploads any pending open-in files once the list is ready.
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

    /**
     * Chat and upload rights decide the input bar: with neither it hides completely. Otherwise the
     * add button needs upload rights plus hasAddFile, and the text field, voice button, hold hint
     * and bottom panel need chat rights.
     */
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

                if (voiceRecordHoldInfo != null) {
                    voiceRecordHoldInfo.setVisibility(memberPrivileges.canChat() ? View.VISIBLE : View.GONE);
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

    /**
     * Menu item ids equal chatOption values: 0 to-do, 1 silent, 2 normal message. From to-do mode
     * it offers item 2; otherwise it offers item 0 when the presenter supports to-dos.
     */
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
                // Accumulates the new-message count until the badge is hidden.
                newMessageCount += msgNum;
                newMessageBadgeText.setText(getString(R.string._New_Messages, newMessageCount));
            } else
                newMessageCount = 0;
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i(TAG_NOTIFY, "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (pendingDocumentsHolder != null) {
            pendingDocumentsHolder.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingDocumentsText != null && pendingDocumentsCount > 0) {
            if (pendingDocumentsCount == 1) {
                // The branding color goes into the template as "#" plus Integer.toHexString of the
                // ARGB int, all eight digits: 0xFF2196F3 becomes "#ff2196f3".
                String content = String.format(getResources().getString(R.string.You_have_document_to_sign), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()));
                pendingDocumentsText.setText(content);
            } else {
                String content = String.format(getResources().getString(R.string.You_have_documents_to_sign), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()), pendingDocumentsCount);
                pendingDocumentsText.setText(content);
            }
        }
    }

    /**
     * Same pattern as the documents banner, with one message for a single invite and a counted one
     * for several.
     */
    @Override
    public void showPendingInvites(int pendingInvitesCount) {
        if (pendingInvitesHolder != null) {
            pendingInvitesHolder.setVisibility(pendingInvitesCount > 0 ? View.VISIBLE : View.GONE);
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

    /**
     * Same pattern for active transactions.
     */
    @Override
    public void showPendingTransactions(int pendingTransactionsCount) {
        if (pendingTransactionsHolder != null) {
            pendingTransactionsHolder.setVisibility(pendingTransactionsCount > 0 ? View.VISIBLE : View.GONE);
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

    /**
     * Called back with the placeholder voice feed for the clip about to be recorded.
     */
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

        // Stops any voice playback so it does not overlap the recording.
        if (null != voiceFeedHelper) {
            voiceFeedHelper.stop();
        }

        // Locks rotation during recording; a rotation would recreate the fragment, and onPause
        // discards an active recording.
        AndroidUtils.lockScreenRotation(true, getActivity());

        AudioRecorder.getInstance().start();

        // Resetting to 0 lets the first tick stamp the start time.
        recordingStartTime = 0;
        timerHandler.sendEmptyMessage(0);

        // blink voice button
        if (isDefaultInputStyle())
            startBlinkAnimation();
    }

    /**
     * Ignored while another meet is in progress or when the argument is not a meet. A meet already
     * started is joined; otherwise it is started.
     */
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

    /**
     * Updates only an on-screen row. The progress bar's tag has to point to this exact feed, so a
     * recycled row showing another upload is left alone.
     */
    public void updateFileUploadProgress(BinderFeed feed) {
        ProgressBar pb = null;
        if (listView != null && chatAdapter != null) {
            int position = chatAdapter.getDisplayPosition(feed.getId());
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder viewHolder = (ChatListViewAdapter.ViewHolder) v.getTag(R.id.tag_key_2);
                if (viewHolder != null) {
                    pb = viewHolder.pbUploading;
                }
            }
        }
        if (null != pb && ((DecoratedFeed) pb.getTag()).getOriginalFeed() == feed) {
            pb.setProgress((int) feed.getTotalProgress());
        }
    }

    /**
     * Stops refreshing, recomputes the unread badge a second later and scrolls to a pending target
     * feed; scrollToFeed ignores a null target.
     */
    @Override
    public void updateListUI() {
        refreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);

        scrollToFeed(initialFeed, false);
    }

    /**
     * show the typing indicator
     */
    @Override
    public void updateTypingIndicator(BinderMember member, long startTime) {
        // One's own typing and public conversations never show the indicator.
        if (member == null || member.isMyself()) {
            return;
        }

        if (mPresenter != null && mPresenter.isPublicConversation()) {
            return;
        }

        List<BinderMember> list = new ArrayList<BinderMember>();
        list.add(member);
        // arg1 2 tells the handler to add this member. The start time travels in the bundle, so
        // the 7000 ms staleness check measures from when they began typing.
        Message m = handler.obtainMessage(1, 2, 0, list);
        Bundle bd = new Bundle();
        bd.putLong("chat_feed_timestamp", startTime);
        m.setData(bd);
        handler.sendMessage(m);
    }

    /**
     * Opens the transaction list for this binder.
     */
    private void showTransactionList() {
        Bundle args = new Bundle();
        args.putString("binderId", getBinderId2());
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), TransListFragment.class, args);
    }

    private void stopRecording() {
        Log.d(TAG_NOTIFY, "stopRecording");
        // stop(false) here versus stop(true) in discardRecording is the only difference in how the
        // recorder is stopped. Rotation stays locked if the voice helper is still playing.
        AudioRecorder.getInstance().stop(false);
        if (null == voiceFeedHelper || !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        // Cleared before finishRecording, so the timer loop ends and a later message 4 does not
        // stop the recording again.
        recording = false;

        finishRecording();
        setVoiceModeVisible(false);
        if (blinkAnimation != null)
            blinkAnimation.cancel();

        // Posted so the newest row is selected after the list has absorbed the change.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Case 1 keeps whatever drawable padding was set before; cases 0 and 2 set it explicitly.
     */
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

    /**
     * Runs only while the newest feeds are shown.
     */
    private void updateUnreadIndicator() {
        if (mPresenter != null && !mPresenter.isLoadNewest()) {
            return;
        }

        if (listView == null || unreadBadge == null || chatAdapter == null) {
            Log.e(TAG_NOTIFY, "updateUnreadIndicator(), no instances");
            return;
        }

        // Hidden when the new-messages line is on screen.
        int position = chatAdapter.getNewMessagesDisplayPosition();
        boolean visible = listView != null
                && position >= listView.getFirstVisiblePosition()
                && position <= listView.getLastVisiblePosition();
        if (visible) {
            unreadBadge.setVisibility(View.GONE);
            return;
        }

        // A negative adapter index falls back to pendingCount: index -1 with pendingCount 12 shows
        // 12 unread, and a result of 0 hides the badge.
        int unreadFeedIndex = chatAdapter.getUnreadFeedIndex();
        if (unreadFeedIndex < 0) {
            unreadFeedIndex = pendingCount;
        }

        if (unreadFeedIndex > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadgeText.setText(getString(R.string._Unread_Messages, unreadFeedIndex));
            unreadBadgeText.setTag(unreadFeedIndex);
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the message, item and generic delete dialogs; onClickPositive maps it to
     * deleteFeed.
     */
    private static final String TAG_DELETE_FEED = "delete_chat_message_dlg";

    private static final String TAG_CANCEL_FILE_UPLOADING = "cancel_uploading_dlg";

    private static final String TAG_DELETE_POSITION_COMMENT = "tag_delete_position_comment";
    /**
     * Floating record icon added to the decor view so it can follow the finger outside the input
     * bar's bounds.
     */
    private ImageView dockIndicator;

    private TextView unreadTextView;
    private DecoratedFeed activeFeed = null;

    /**
     * Reads the finished recording's length, then sends it as a voice message for decoratedFeed or
     * discards it. Nothing happens when there is no record path, no decoratedFeed or no activity.
     * A failure while reading the file discards the recording.
     */
    private void finishRecording() {
        // A recorder that never produced a path leaves nothing to send or discard.
        String fn = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(fn)) {
            return;
        }
        if (decoratedFeed != null && getActivity() != null) {
            long duration = 0;
            // The file is read through its descriptor. The stream and the retriever are released
            // in the finally block, even when the catch returns early.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fn);
                retriever.setDataSource(fis.getFD());
                String sduration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!StringUtils2.isEmpty(sduration)) {
                    duration = Long.parseLong(sduration);
                }
            } catch (Throwable e) {
                // Any failure, including unreadable metadata, discards the clip and its
                // placeholder.
                Log.e(TAG, "uploadRecording()", e);
                discardRecording();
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
                // A 1200 ms clip gives 1.2 > 0.8 and is sent with the localized "Audio" label; a
                // 750 ms clip gives 0.75 and is discarded.
                if (mPresenter != null) {
                    mPresenter.sendVoiceMessage(decoratedFeed.getOriginalFeed(), fn, duration,
                            getActivity().getString(R.string.Audio));
                }
                // Marks the placeholder's audio state as normal and refreshes the list.
                updateVoiceAudioState(decoratedFeed, AudioFeedState.NORMAL);
            } else {
                discardRecording();
            }
        }
    }

    private void hidePendingInvites() {
        if (pendingInvitesHolder != null) {
            pendingInvitesHolder.setVisibility(View.GONE);
        }
    }

    private void hidePendingTransactions() {
        if (pendingTransactionsHolder != null) {
            pendingTransactionsHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the helper only once per fragment; onDestroy cleans it up and drops it.
     */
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
     * emojiToggle, so the two are never shown together. Closing it scrolls the importer back
     * to its first item.
     */
    private void updateAttachPanel() {
        // The keyboard is hidden either way so it does not cover the panel.
        if (addPageHolder != null && addFileButton != null) {
            UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
            if (addFileButton.isSelected()) {
                // Keeps focus in the input while the panel is open.
                messageInput.requestFocus();
                addPageHolder.setVisibility(View.VISIBLE);
                if (emojiconLayout != null && emojiToggle != null && emojiToggle.isChecked()) {
                    emojiToggle.setChecked(false);
                    emojiconLayout.setVisibility(View.GONE);
                }
            } else {
                addPageHolder.setVisibility(View.GONE);
                // The importer is scrolled back to its first item so it reopens at the start.
                if(fileImportFragment != null) {
                    fileImportFragment.scrollToFirstItem();
                }
            }
        }
    }

    /**
     * Checked hides the keyboard, keeps focus so emoji go into the input, shows the panel and
     * closes the attach panel; unchecked brings the keyboard back.
     */
    private void updateEmojiPanel() {
        if (emojiconLayout != null && emojiToggle != null) {
            if (emojiToggle.isChecked()) {
                UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
                messageInput.requestFocus();
                emojiconLayout.setVisibility(View.VISIBLE);
                if (addPageHolder != null && addFileButton != null && addFileButton.isSelected()) {
                    addFileButton.setSelected(false);
                    addPageHolder.setVisibility(View.GONE);
                }
            } else {
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                emojiconLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filters the adapter to chat items only.
     */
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
     * Creates a fresh file path, shows the recording bar and asks the presenter for a voice feed
     * on that path. The recorder itself starts in startRecording, a ChatView callback.
     */
    private void startVoiceRecording() {
        Log.d(TAG, "preStartRecording");
        AudioRecorder.getInstance().createFilePath();
        String fn = AudioRecorder.getInstance().getRecordAbsPath();
        // A null path is only logged; the presenter still receives it.
        if (fn == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        setVoiceModeVisible(true);
        if (mPresenter != null) {
            mPresenter.createVoiceMessageFeed(fn);
        }
    }

    /**
     * Dropping focus together with the keyboard keeps a scroll from reopening it.
     */
    private void clearInputFocus() {
        messageInput.clearFocus();
        UIDevice.hideSoftKeyboard(getActivity(), messageInput);
    }

    /**
     * Reads the draft and then deletes it, so it is restored once; an empty or missing draft
     * leaves the input as it is.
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
     * Nothing is saved while editing, so an edited comment never becomes a draft. Empty input
     * writes nothing, and since restoreDraft already deleted the key, no draft returns.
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
     * Centers the indicator on the voice button in window coordinates. A button at window x 900
     * and 100 px wide gives center 950; an 88 dp indicator that is 264 px wide (at 3x density)
     * then gets translationX 818.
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

    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        recordIndicator.startAnimation(blinkAnimation);
    }

    /**
     * Unwraps the argument on every call; no arguments or an empty parcel give null.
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

    /**
     * Same unwrapping as getBinderId2, returning the whole binder.
     */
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
     * Kept in alertDialog so notifyItemsUpdated can dismiss it when the matching feed changes on
     * the server.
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
     * Voice messages are on unless a chatConfig turns them off.
     */
    private boolean isVoiceMessageEnabled() {
        return (chatConfig == null || chatConfig.isVoiceMessageEnabled());
    }

    private void hidePendingDocuments() {
        if (pendingDocumentsHolder != null) {
            pendingDocumentsHolder.setVisibility(View.GONE);
        }
    }

    private void setNotificationOff(boolean notificationOff) {
        if (mPresenter != null) {
            mPresenter.setSendNotificationOff(notificationOff);
        }
    }

    /**
     * Used when a message has replies; its tag maps to deleteFeed.
     */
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
     * Carries the whole parcelled feed; the Cancel button is set without this listener.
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

    /**
     * Confirmed deletion goes to deleteSignatureFile.
     */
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
     * Sets favorite to the opposite of its current value.
     */
    private void toggleFavorite(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.setFavorite(feed, !feed.isFavorite());
        }
    }

    /**
     * The caller's tag decides the deletion: "delete_todo_dlg" calls deleteFeed and
     * "delete_pure_todo_dlg" calls deletePureTodo.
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
     * Always asks when the delete-message flag is on, with a warning that replies go too.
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
     * The presenter may take over; otherwise, when the profile page is enabled, a local broadcast
     * with the parcelled member asks for the profile.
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
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Throws the clip away and resets every voice flag and the input mode, leaving the voice UI as
     * it was before any press.
     */
    private void discardRecording() {
        Log.d(TAG, "discardRecording");
        // stop recording
        AudioRecorder.getInstance().stop(true);
        // Rotation stays locked while voice playback continues.
        if (voiceFeedHelper == null || !voiceFeedHelper.isPlaying()) {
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


    /**
     * Saved-state key for the attach toggle, read back in setupInputViews.
     */
    private static final String BOTTOM_TOOLBAR_STATE_KEY = "ToolbarState";

    private static final int INPUT_MODE_DEFAULT = 0;

    private static final int INPUT_MODE_IN = 2;

    private static final int MSG_RECORD_DELETE_CONFIRM = 3;
    private static final int MSG_RECORD_FINISH_LOCKED = 4;
    /**
     * Starts at INPUT_MODE_IN (2), and sendMessage sets INPUT_MODE_TEXTING, also 2; the delete-key
     * listener acts only at INPUT_MODE_DEFAULT (0).
     */
    private int inputMode = INPUT_MODE_IN;

    /**
     * Creates a to-do tied to the feed's resource from a subject typed in a small dialog;
     * mentioned user ids are resolved from that subject.
     */
    private void showAddToDoDialog(final BinderFeed feed) {
        if (feed == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);

        builder.setTitle(R.string.Add_a_To_Do_item);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        builder.setView(view);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
                String newTodoSubject = editText.getText().toString();
                // Blank subjects are ignored, and mentions are resolved against every known
                // member, not only the filtered suggestions.
                if (newTodoSubject.trim().length() > 0 && mPresenter != null) {
                    mPresenter.addToDoWithFeedResource(feed, newTodoSubject,
                            MentionedPeopleUtil.getMentionedUserIds(newTodoSubject, mentionedPeopleAdapter.getOriginalValues()));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });

        AlertDialog dlg = builder.create();
        // Opens the dialog with the keyboard already shown.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();

        // The positive button exists only after show(), so it is disabled here, after show. The
        // watcher enables it once the text has a non-blank character.
        final Button btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.trim().length() > 0) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The parent fragment must implement the import listener, since it is cast directly.
     */
    private void setupFileImportFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null && this.fileImportFragment == null) {
            this.fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), this.getBinderId2(), false);
            Bundle bundle = this.fileImportFragment.getArguments();
            bundle.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), this.fileImportFragment, bundle, R.id.layout_chat_buttons);
        } else {
            // After recreation the importer is found by container id, and the listener is set
            // again because the parent is a new instance.
            this.fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (this.fileImportFragment != null) {
                this.fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }
    }

    /**
     * A restored emoji fragment is reused rather than added twice.
     */
    private void setupEmojiconsFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null && this.emojiconsFragment == null) {
            this.emojiconsFragment = EmojiconsFragment.newInstance();
            FragmentUtil.addFragmentById(getChildFragmentManager(), this.emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            this.emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    /**
     * Default style when there is no chatConfig.
     */
    private ChatConfig.InputLayout getInputLayoutStyle() {
        ChatConfig.InputLayout inputLayout = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (this.chatConfig != null) {
            inputLayout = this.chatConfig.getInputLayout();
        }
        return inputLayout;
    }

    /**
     * Continues only to the next feed from the same actor id; otherwise playback ends and rotation
     * unlocks unless a recording holds it.
     */
    private void playNextAudioFeed(DecoratedFeed feed) {
        DecoratedFeed nextFeed = chatAdapter.getNextFeed(feed);
        if (nextFeed != null && feed != null) {
            BinderFeed f1 = nextFeed.getOriginalFeed();
            BinderFeed f2 = feed.getOriginalFeed();

            if (TextUtils.equals(f1.getActorId(), f2.getActorId())) {
                onAudioButtonClick(nextFeed);
                return;
            }
        }

        if (!recording) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    /**
     * Non-default styles only toggle the hold-to-talk toolbar on click and return before any
     * gesture or dock-indicator setup. The default style gets long press (held recording), double
     * tap (locked recording), tap and drag-to-discard, plus the floating dock indicator.
     */
    private void setupVoiceButton(View layoutRoot, boolean isLandscape) {
        voiceButton = (ImageButton) layoutRoot.findViewById(R.id.iv_voice);

        if (!isVoiceMessageEnabled()) {
            voiceButton.setVisibility(View.GONE);
        }

        if (!isDefaultInputStyle()) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchInputMode(!toolbarExpanded);
                }
            });

            return;
        }

        final TextView slideToCancelText = (TextView) layoutRoot.findViewById(R.id.tv_slide_to_cancel);
        // The default style starts collapsed to the text field.
        switchInputMode(false);
        if (slideToCancelText != null) {
            // During a locked recording, dragging the slide-to-cancel text moves the input panel
            // with the finger and discards past a third of the screen width.
            slideToCancelText.setOnTouchListener(new View.OnTouchListener() {
                float lastX = 0;
                float downX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getRawX();
                            if (downX == 0) {
                                downX = lastX;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (recording && isLockedRecording) {
                                float deltaX = lastX - event.getRawX();
                                moveInputPanel(deltaX);
                                lastX = event.getRawX();

                                // With a 1080 px screen the threshold is 360: moving from 800 to
                                // 430 gives -370 < -360, so the clip is discarded. The classic
                                // style mirrors the direction.
                                boolean isDiscard = event.getRawX() - downX < -(UIDevice.getScreenSize(getActivity()).width / 3);

                                if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    isDiscard = event.getRawX() - downX > (UIDevice.getScreenSize(getActivity()).width / 3);
                                }

                                if (isDiscard) {
                                    discardRecording();
                                    // A downX of 0 means no gesture is active; resetting it keeps
                                    // the snap-back from running twice.
                                    if (downX != 0) {
                                        downX = 0;
                                        restoreActionButton();
                                    }

                                }
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            if (downX != 0) {
                                downX = 0;
                                restoreActionButton();
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        if (voiceButton != null) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                // Starts a held recording that ends on release. It is ignored during a locked
                // recording and needs audio permission; clearing message 3 keeps the toolbar from
                // collapsing mid-recording.
                @Override
                public void onLongPress(MotionEvent e) {
                    if (isLockedRecording)
                        return;

                    if (!ensureRecordPermission()) {
                        return;
                    }
                    timerHandler.removeMessages(MSG_RECORD_DELETE_CONFIRM);
                    deferredUpdate = true;
                    isLockedRecording = false;
                    commentPending = false;
                    if (!toolbarExpanded)
                        switchInputMode(true);
                    // State 103 gives the button a branded circular background while it is held.
                    updateRecordButton(103);

                    startVoiceRecording();
                    positionRecordIndicator();
                    dockIndicator.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                // A tap while locked stops and sends, then collapses; otherwise it opens the voice
                // toolbar. commentPending blocks repeated taps.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (commentPending)
                        return false;

                    commentPending = true;
                    if (isLockedRecording) {
                        if (recording) {
                            stopRecording();
                        }

                        deferredUpdate = false;
                        isLockedRecording = false;
                        commentPending = false;
                        switchInputMode(false);
                    } else {
                        switchInputMode(true);
                    }

                    return true;
                }

                // A double tap while recording stops and sends; otherwise it starts a locked
                // recording that continues without holding.
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!ensureRecordPermission()) {
                        return false;
                    }

                    if (recording) {
                        stopRecording();
                        deferredUpdate = false;
                        isLockedRecording = false;
                        commentPending = false;
                        switchInputMode(false);
                        return true;
                    }

                    timerHandler.removeMessages(MSG_RECORD_DELETE_CONFIRM);
                    deferredUpdate = false;
                    isLockedRecording = true;
                    commentPending = false;
                    if (!toolbarExpanded)
                        switchInputMode(true);
                    // State 104 shows the stop icon for the locked recording.
                    updateRecordButton(104);

                    startVoiceRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // Runs its own drag handling first and then feeds every event to the gesture detector,
            // consuming them all so the detector sees the full sequence.
            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float lastX = 0;
                float downX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Baselines are captured once, on the first touch while they are still 0.
                    if (dragOffsetX == 0) {
                        dragOffsetX = voiceButton.getX();
                    }
                    if (dragOffsetY == 0) {
                        dragOffsetY = voiceRecordLayout.getX();
                    }

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (!recording) {
                            lastX = event.getRawX();
                            if (downX == 0) {
                                downX = lastX;
                            }
                            // Tells the presenter the button is held, but only when no recording
                            // is running.
                            if (mPresenter!= null){
                                mPresenter.setVoiceButtonHold(true);
                            }
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Drags move the button only during a held recording.
                        if (recording && deferredUpdate) {
                            float deltaX = lastX - event.getRawX();
                            dockActionButton(deltaX);
                            lastX = event.getRawX();

                            boolean isDiscard = event.getRawX() - downX < -(UIDevice.getScreenSize(getActivity()).width / 3);

                            if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                isDiscard = event.getRawX() - downX > (UIDevice.getScreenSize(getActivity()).width / 3);
                            }
                            if (isDiscard) {
                                discardRecording();
                                if (downX != 0) {
                                    downX = 0;
                                    restoreActionButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (deferredUpdate) {
                            // Message 4 arrives 300 ms later and stops and sends the held
                            // recording (see timerHandler); the button snaps back right away.
                            timerHandler.sendEmptyMessageDelayed(MSG_RECORD_FINISH_LOCKED, 300);
                            if (downX != 0) {
                                downX = 0;
                                restoreActionButton();
                            }
                        }

                        // Hold state is cleared only when no recording is running.
                        if (!recording && mPresenter!= null){
                            mPresenter.setVoiceButtonHold(false);
                        }
                        dockIndicator.setVisibility(View.GONE);
                    }
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        // create the recording tip indicator layout
        dockIndicator = new ImageView(getContext());
        // The indicator is an 88 dp branded circle with the record icon, added hidden to the decor
        // view; onDestroyView removes it.
        dockIndicator.setImageResource(R.drawable.chat_action_record);
        dockIndicator.setScaleType(ImageView.ScaleType.CENTER);
        Drawable background = getResources().getDrawable(R.drawable.blue_circle_bg);
        background.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        dockIndicator.setBackgroundDrawable(background);
        dockIndicator.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(dockIndicator, UIDevice.dip2px(getActivity(), 88), UIDevice.dip2px(getActivity(), 88));
        dockIndicator.setVisibility(View.GONE);
    }

    /**
     * The hold hint and the recording bar swap visibility.
     */
    private void setVoiceModeVisible(boolean visible) {
        if (voiceRecordHoldInfo != null) {
            voiceRecordHoldInfo.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (voiceRecordLayout != null) {
            voiceRecordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setupInputViews(View rootView, Bundle savedInstanceState) {
        bottomPanel = (LinearLayout) rootView.findViewById(R.id.layour_et_input);
        messageInput = (EmojiconAutoMentionedTextView) rootView.findViewById(R.id.et_input);
        // Public conversations get no mention suggestions.
        if (!mPresenter.isPublicConversation())
            messageInput.setAdapter(mentionedPeopleAdapter);


        // Narrows mention suggestions to the text typed after "@".
        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Visibility of the send, voice and add buttons, the edit Save button and the send
            // area margin all follow the current text and edit state.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    boolean shouldBeSendButton = hasText && selectedFeed == null ||
                            !isVoiceMessageEnabled() && getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC ||
                            !isVoiceMessageEnabled() && getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !hasAddFile();

                    sendButton.setVisibility(shouldBeSendButton ? View.VISIBLE : View.GONE);

                    // With voice on and an empty field outside edit mode, the text area keeps 44
                    // dp free on the voice button's side: left in classic style, right otherwise.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
                    if (!(hasText || selectedFeed != null) && isVoiceMessageEnabled()) {
                        if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            params.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
                        } else {
                            params.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
                        }
                    } else {
                        params.setMargins(0, 0, 0, 0);
                    }
                    sendTextLayout.setLayoutParams(params);
                }

                if (!hasText) {
                    mentionListReloaded = false;
                }

                // The voice button gives way to the send button once there is text.
                if (voiceButton != null && isVoiceMessageEnabled()) {
                    voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                }

                // The add button shows only with empty text outside edit mode.
                if (addFileButton != null && hasAddFile()) {
                    addFileButton.setVisibility(selectedFeed == null && !hasText ? View.VISIBLE : View.GONE);
                }

                // send a typing indication at most once every 4 seconds
                if (System.currentTimeMillis() - 4000l > lastClickTime) {
                    // Keystrokes at 0 s, 1.5 s and 4.2 s send indications at 0 s and 4.2 s, since
                    // the first keystroke sees lastClickTime 0.
                    lastClickTime = System.currentTimeMillis();
                    if (mPresenter != null) {
                        mPresenter.sendTypeIndication();
                    }
                }
                // The mention list is reloaded once when the text first contains "@". Clearing the
                // text resets mentionListReloaded so the next "@" reloads it again.
                if (!mentionListReloaded && s.toString().contains("@") && mPresenter != null) {
                    mentionListReloaded = true;
                    mPresenter.reloadMentionList();
                }

                // Save is enabled only with text.
                if (saveButton != null) {
                    saveButton.setEnabled(hasText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus and clicks reach onFocusChange and onClick in this fragment.
        messageInput.setOnFocusChangeListener(this);
        messageInput.setOnClickListener(this);

        // A long press also shows the keyboard; returning false keeps the default text selection
        // behaviour.
        messageInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                return false;
            }
        });

        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDeleteClick() {
                // Deleting in an already empty field returns to normal message mode only when
                // inputMode is INPUT_MODE_DEFAULT.
                if (inputMode == INPUT_MODE_DEFAULT && TextUtils.isEmpty(messageInput.getText().toString())) {
                    showSendMessageViews();
                }
            }
        });

        // Restores the attach toggle from saved state.
        if (savedInstanceState != null) {
            setupAddButton(rootView, savedInstanceState.getBoolean(BOTTOM_TOOLBAR_STATE_KEY));
        } else {
            setupAddButton(rootView, false);
        }
    }
   private static final int ADD_FILE_INTERVAL = 100; // mills sec
   /**
    * Same value as the missed-call permission request in onClickPositive.
    */
   private static final int REQUEST_RECORD_AUDIO_PERMISSION = 20190;
   /**
    * chatOption values checked in sendMessage: 0 creates a to-do, and 1 and 2 both create a
    * comment.
    */
   static final int INPUT_MODE_TODO = 0;
   static final int INPUT_MODE_COMMENT = 1;
   static final int INPUT_MODE_TEXTING = 2;
   /**
    * Shares value 3 with REQ_STOP_RECORDING, so this delayed message collapses the voice toolbar
    * when it fires.
    */
   private static final int SPEECH_PREPARE_MSG = 3;
   private TextView titleTextView;
   private TextView subtitleTextView;
   private ImageView iconView;
   private View headerView;
   private View footerView;

   /**
    * Plays a type 200 feed's first playable page. A local vector file is preferred and converted
    * into a content Uri; otherwise the vector URL is parsed. Page types 30 and 70 open the video
    * player and 40 the audio player, after in-list voice playback is stopped.
    */
   private void playFeedMedia(BinderFeed feed) {
      if (feed == null || !this.canPlayFeedMedia(feed)) {
         return;
      }

      if (feed.getType() == 200) {
         BinderPage playablePage = this.findPlayablePage(feed);
         if (playablePage != null) {
            String filePath = playablePage.getVectorPath();
            Uri fileUri = null;
            if (TextUtils.isEmpty(filePath)) {
               filePath = playablePage.getVectorUrl();
               fileUri = Uri.parse(filePath);
            } else {
               File file = new File(filePath);
               if (file.exists()) {
                  fileUri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), file);
               }
            }
            if (!TextUtils.isEmpty(filePath)) {
               this.tryToStopMediaPlayer();
               switch (playablePage.getType()) {
                  case 30:
                  case 70:
                     UIDevice.playVideo(ApplicationDelegate.getContext(), fileUri);
                     break;
                  case 40:
                     UIDevice.playAudio(ApplicationDelegate.getContext(), fileUri);
                     break;
              }
            }
         }
      }
   }

   /**
    * Picks what to open in order: the page of a page comment, the page of a position comment held
    * by the flow, the file when the feed has no first page, and otherwise the first non-deleted
    * page.
    */
   private void openPageForFeed(BinderFeed feed, PageType pageType) {
      if (feed == null) {
         return;
      }

      if (feed.getPageComment() != null) {
         BinderPage page = feed.getPageComment().getPage();
         if (page != null) {
            openPageOrFile(feed, pageType, page);
            return;
         }
      }

      if (feed.getFlow() != null && feed.getFlow().getBaseObject() != null && feed.getFlow().getBaseObject() instanceof BinderPositionComment) {
         BinderPage page = ((BinderPositionComment)feed.getFlow().getBaseObject()).getPage();
         if (page != null) {
            openPageOrFile(feed, pageType, page);
            return;
         }
      }

      if (feed.getFirstPage() == null) {
         openPageOrFile(feed, pageType, feed.getFile());
      } else {
         // If every page is deleted, page holds the last list element when the loop ends.
         List<BinderPage> pagesList = feed.getPages();
         BinderPage page = null;
         if(pagesList != null) {
            for(int i=0; i<pagesList.size(); i++) {
               page = pagesList.get(i);
               if(page != null && !page.isDeleted()) {
                  break;
               }
            }
         }

         openPageOrFile(feed, pageType, page);
      }
   }

   /**
    * Slides the button and input panel back toward their baselines, resets the button's scale to 1
    * over 500 ms and hides the dock indicator.
    */
   private void restoreActionButton() {
      this.animateDragPosition(voiceButton.getX()-dragOffsetX, inputPanel.getX()-dragOffsetY);
      ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(voiceButton, "scaleX", new float[]{1.0F, 1.0F});
      ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(voiceButton, "scaleY", new float[]{1.0F, 1.0F});
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
      animatorSet.setDuration(500L);
      animatorSet.start();
      positionRecordIndicator();
      dockIndicator.setVisibility(View.GONE);
   }


   /**
    * Opens the first non-deleted page or the first file among the to-do's attachments; a deleted
    * or empty reference opens nothing.
    */
   private void openTodoReferencePage(BinderFeed feed, PageType pageType) {
      if (feed == null) {
         return;
      }

      BinderReference reference = feed.getTodoReference();
      if (reference == null || reference.isDeleted()) {
         return;
      }

      List<EntityBase> files = reference.getFiles();
      if (files == null || files.isEmpty()) {
         return;
      }

      for(EntityBase baseObject :files) {
         if (baseObject instanceof BinderPage) {
            BinderPage page = (BinderPage)baseObject;
            if (page == null || page.isDeleted()) {
               continue;
            }
            openPageOrFile(feed, pageType, page);
            break;
         } else if (baseObject instanceof BinderFile) {
            BinderFile file = (BinderFile)baseObject;
            openPageOrFile(feed, pageType, file);
            break;
         }
      }
   }

   /**
    * Shares the email attachment at index through a public view URL; a bad index shares null.
    */
   private void shareEmailAttachments(BinderFeed feed, int index) {
      if (feed == null) {
         Log.e(TAG, "onEmailResourceShareClick(), feed is null");
         return;
      }

      if (feed.getEmailAttachments() == null) {
         return;
      }

      sharePublicViewUrl(feed, getEmailAttachment(feed, index));
   }

   /**
    * Moves the input panel left by newPosition at once (duration 0), following the finger during a
    * locked recording.
    */
   private void moveInputPanel(float newPosition) {
      float xPosition = inputPanel.getX();
      ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(inputPanel, "x", new float[]{inputPanel.getX(), xPosition - newPosition});
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(xObjectAnimator);
      animatorSet.setDuration(0L);
      animatorSet.start();
   }

   /**
    * Moves the button and panel by the same delta and keeps the dock indicator on the button.
    */
   private void dockActionButton(float newPosition) {
      this.animateDragPosition(newPosition, newPosition);
      positionRecordIndicator();
      dockIndicator.setVisibility(View.VISIBLE);
   }

   private void openRecordingPage(BinderFeed feed) {
      if (feed == null) {
         return;
      }
      openPageForFeed(feed, PageType.RECORDING_PAGE);
   }

   /**
    * Requests the permission without a result listener and returns whether it is already granted,
    * so a first attempt returns false while the system prompt shows and the gesture has to be
    * repeated.
    */
   private boolean ensureRecordPermission() {

      FragmentActivity activity = getActivity();
      if (activity == null) {
         return false;
      }

      mPermissionHelper.checkAndRequestPermissions(activity,
              REQUEST_RECORD_AUDIO_PERMISSION, null);
      return PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO);
   }

   /**
    * Moves the button and the input panel at once (duration 0).
    */
   private void animateDragPosition(float dragX, float dragY) {

      // The button's x is clamped to [0, screen width − button width]: with a 1080 px screen and a
      // 150 px button, a target of 1000 becomes 930. The panel's x is not clamped.
      float x = voiceButton.getX()-dragX;
      if(x < 0) {
         x = 0;
      } else if(x > UIDevice.getScreenSize(getActivity()).width-voiceButton.getWidth()) {
         x = UIDevice.getScreenSize(getActivity()).width-voiceButton.getWidth();
      }

      float y = inputPanel.getX()-dragY;
      ValueAnimator valueAnimator = ObjectAnimator.ofFloat(inputPanel, "x", new float[]{inputPanel.getX(), y});
      final ValueAnimator valueAnimator1 = ObjectAnimator.ofFloat(voiceButton, "x", new float[]{voiceButton.getX(), x});
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(valueAnimator1, valueAnimator);
      animatorSet.setDuration(0L);
      animatorSet.start();
   }

   /**
    * To send the text or comment depends on the current mode.
    *
    * @param isEditing If it's editing
    */
   private void sendMessage(boolean isEditing) {

      // The whitespace check matches the Save handler: text of spaces and line feeds only is not
      // sent.
      if (messageInput == null) {
         return;
      }

      String messageText = messageInput.getText().toString();
      if (TextUtils.isEmpty(messageText) || TextUtils.isEmpty(messageText
              .replaceAll(" ", "").replaceAll("\n", ""))) {
         return;
      }

      // A host filter may rewrite the text after the emptiness check.
      if (chatController != null && chatController.getChatMessageFilter() != null) {
         messageText = chatController.getChatMessageFilter().filter(messageText);
      }

      if (mPresenter != null) {
         if (isEditing) {
            // Edits choose the update call by the edited feed's type: 630 to 637 flow comments,
            // 260 page comments, 605 to-do comments, and anything else an offline comment update.
            switch (selectedFeed.getType()) {
               case 630:
               case 632:
               case 635:
               case 636:
               case 637:
                  mPresenter.updateFlowComment(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               case 260:
                  mPresenter.updatePageComment(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               case 605:
                  mPresenter.updateTodoComment(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               default:
                  mPresenter.updateCommentOffline(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
            }
         } else {
            // New text becomes a to-do in mode 0; modes 1 and 2 both create a comment, and silent
            // mode differs only in the notification flag set earlier.
            switch (chatOption) {
               case INPUT_MODE_TODO:
                  mPresenter.createBinderTodoWithMessage(messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               case INPUT_MODE_COMMENT:
               case INPUT_MODE_TEXTING:
                  mPresenter.createCommentOffline(messageText, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(messageText,
                          mentionedPeopleAdapter.getOriginalValues()));
                  break;
            }

            // The notification-off flag is cleared after each send, while chatOption keeps its
            // value.
            setNotificationOff(false);
         }
      }

      if (messageInput != null) {
         messageInput.setText("");
      }

      // Typing timer reset to 0 lets the next keystroke report typing at once; the scroll is
      // posted so it follows the cleared text's layout.
      inputMode = INPUT_MODE_TEXTING;
      updateSendHint();
      lastClickTime = 0L;
      listView.post(new Runnable() {
         @Override
         public void run() {
            if (chatAdapter != null) {
               listView.setSelection(chatAdapter.getCount() - 1);
            }
         }
      });
   }

   /**
    * Set the layout for voice message edit state.
    *
    * @param isRecording flag if the user is recording now.
    */
   private void setRecordingLayout(boolean isRecording) {
      // Editing collapses the voice toolbar and shows the edit bar with Cancel and Save, hiding
      // the send, add and voice controls.
      if (isRecording) {
         switchInputMode(false);
         editChatLayout.setVisibility(View.VISIBLE);
         sendButton.setVisibility(View.INVISIBLE);
         addFileButton.setVisibility(View.GONE);
         if (voiceRecordRoot != null) {
            voiceRecordRoot.setVisibility(View.INVISIBLE);
         }
         voiceButton.setVisibility(View.INVISIBLE);
      } else {
         // Leaving edit mode restores the controls and the 44 dp voice-side margin, right for the
         // default style and left otherwise.
         editChatLayout.setVisibility(View.GONE);
         addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
         if (voiceRecordRoot != null) {
            voiceRecordRoot.setVisibility(View.VISIBLE);
         }
         voiceButton.setVisibility(View.VISIBLE);
         RelativeLayout.LayoutParams textInputLayoutParams = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
         if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_DEFAULT) {
            textInputLayoutParams.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
         } else {
            textInputLayoutParams.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
         }
         sendTextLayout.setLayoutParams(textInputLayoutParams);
      }
   }


   /**
    * The button starts disabled until refreshSendChatUI enables it.
    */
   private void setupAddButton(View view, boolean active) {
      addFileButton = (BrandingImageButton)view.findViewById(R.id.iv_addbutton);
      addFileButton.setEnabled(false);
      addFileButton.setSelected(active);
      addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
      // The share tip shows once, 100 ms after setup, when tips are enabled; dismissing it records
      // that it was seen.
      if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view) && hasAddFile() && (boolean) SPUtils.get(ApplicationDelegate.getContext(), "sharing_content_tips", true)) {
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               showShareContentTip(addFileButton);
            }
         }, ADD_FILE_INTERVAL);
      }

      View.OnClickListener addBtnOnClickListener;

      // If the presenter takes over the add button, clicks go only to the host's add-files
      // listener and the panel never opens here.
      if (mPresenter.handleAddButtonClick()) {
         addBtnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (chatController != null && chatController.getAddFilesActionListener() != null) {
                  chatController.getAddFilesActionListener().onAction(view, null);
               }
            }
         };
      } else {
         addBtnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opening the panel, but not closing it, goes through the host's 2FA listener when
               // one exists; the panel toggles only on a true result.
               if (chatController != null && chatController.get2FAActionListener() != null && !addFileButton.isSelected()) {
                  chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                     @Override
                     public void onCompleted(Boolean result) {
                        Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
                        if (result) {
                           toggleAddBtn();
                           updateAttachPanel();
                        }
                     }

                     @Override
                     public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);

                     }
                  });
               } else {
                  Log.i(TAG, "ChatFragment add file 2FA: no 2FA required");
                  toggleAddBtn();
                  updateAttachPanel();
               }
            }
         };
         // Applies the restored toggle state right away.
         updateAttachPanel();
      }

      addFileButton.setOnClickListener(addBtnOnClickListener);
   }

    /**
     * The caller's tag picks the reply type deleted on confirm: chat, page or to-do.
     */
    private void showDeleteReplyDialog(BinderFeed feed, String tag) {
       if (feed == null) {
          return;
       }

       AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
          String title = ApplicationDelegate.getString(R.string.Delete_Reply);
          String message = ApplicationDelegate.getString(R.string.Delete_your_reply);
          builder.setTitle(title);
          builder.setMessage(message);
          builder.setPositiveButton(R.string.Delete, this);
          builder.setNegativeButton(R.string.Cancel, this);
          Bundle extras = new Bundle();
          extras.putString("objectId", feed.getObjectId());
          extras.putString("itemId", feed.getId());
          builder.setExtras(extras);
          super.showDialog(builder.create(), tag);
    }

    /**
     * @param isClicked mark if Text or Voice button clicked.
     */
    private void switchInputMode(boolean isClicked) {

       // false collapses to the text field; true opens the voice toolbar.
       Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
       if (voiceButton != null) {
          if (!isClicked) {
             toolbarExpanded = false;
             if (isDefaultInputStyle()) {
                sendTextLayout.setVisibility(View.VISIBLE);
                timerHandler.removeMessages(SPEECH_PREPARE_MSG);
                updateRecordButton(101);
             } else {
                inputTextLayout.setVisibility(View.VISIBLE);
                holdTalkButton.setVisibility(View.INVISIBLE);
                voiceButton.setImageResource(R.drawable.chat_action_record);
             }
          } else {
             // A live meet using audio blocks the voice toolbar with an alert and clears
             // commentPending.
             if(LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device)
                        ,null);
                commentPending=false;
                return;
             }
             toolbarExpanded = true;
             if (isDefaultInputStyle()) {
                sendTextLayout.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                // A pending tap schedules SPEECH_PREPARE_MSG in 3000 ms, which timerHandler treats
                // as REQ_STOP_RECORDING and collapses the toolbar unless a recording gesture
                // removes it first.
                if (commentPending) {
                   timerHandler.sendEmptyMessageDelayed(SPEECH_PREPARE_MSG, 3000L);
                }
             } else {
                inputTextLayout.setVisibility(View.INVISIBLE);
                holdTalkButton.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.keyboard_emoji);
             }
             // Opening the voice toolbar also closes the emoji panel.
             if (emojiconLayout != null) {
                if (emojiToggle != null && emojiToggle.isChecked()) {
                   emojiToggle.performClick();
                }
             }
          }
       }
    }

    /**
     * Ignored while recording. A host listener takes priority; otherwise another member's name is
     * inserted as a mention and the text field is made visible.
     */
    private void handleAvatarLongClick(DecoratedFeed feed, View view) {
       if (feed == null || recording) {
          return;
       }

       if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
          BinderMember actor = feed.getOriginalFeed().getActor();
          chatController.getMemberAvatarLongClickedActionListener().onAction(view, new UserImpl(actor));
          return;
       }

       if (!feed.isMyself()) {
          insertMention(feed.getOriginalFeed());
       }
       sendTextLayout.setVisibility(View.VISIBLE);
       if (!isDefaultInputStyle()) {
          if (isVoiceMessageEnabled()) {
             inputTextLayout.setVisibility(View.VISIBLE);
             holdTalkButton.setVisibility(View.INVISIBLE);
             voiceButton.setImageResource(R.drawable.chat_action_record);
          }
       }
    }

    /**
     * Type 200 feeds need a playable page; type 260 page comments need media with a positive
     * duration.
     */
    private boolean canPlayFeedMedia(BinderFeed feed) {
       if (feed == null ) {
          return false;
       }

       if (feed.getType() == 200) {
          List<BinderPage> pages = feed.getPages();
          if (pages != null) {
             for (BinderPage page : pages) {
                if (page != null && page.isPlayable()) {
                   return true;
                }
             }
          }
       } else {
          if (feed.getType() == 260) {
             BinderComment comment = feed.getPageComment();
             if (comment.hasMedia() && comment.getMediaDuration() > 0) {
                return true;
             }
          }
       }
       return false;
    }

    /**
     * -1 means no limit. With a 600000 ms window, a feed created 500000 ms ago is inside it.
     */
    private boolean isFeedWithinTime(BinderFeed feed, int duration) {
       if(duration == -1) {
          return true;
       }
       return System.currentTimeMillis() - feed
               .getCreatedTime() <= duration;
    }

    /**
     * Failures while building or showing the bubble are only logged, so the tip never breaks
     * button setup.
     */
    private void showShareContentTip(View targetView) {
       try {
          LayoutInflater inflater = LayoutInflater.from(getContext());
          View bubbleView = inflater.inflate(R.layout.bubble_share_content, null);
          FteBubble fteBubble = (FteBubble)bubbleView.findViewById(R.id.bubble_layout);
          BubblePopupWindow popUpFTE = new BubblePopupWindow(bubbleView, fteBubble);
          popUpFTE.setCancelOnTouch(true);
          popUpFTE.setCancelOnTouchOutside(true);
          popUpFTE.setOnDismissListener(new PopupWindow.OnDismissListener() {
             @Override
             public void onDismiss() {
                SPUtils.put(ApplicationDelegate.getContext(), "sharing_content_tips", false);
             }
          });
          popUpFTE.showArrowTo(targetView, new RelativePos(2, 1), -UIDevice.dip2px(ApplicationDelegate.getContext(), 15), -UIDevice.dip2px(ApplicationDelegate.getContext(), 30));
       } catch (Exception e1) {
          e1.printStackTrace();
       }
    }
    /**
     * A negative or too-large index gives null: with 3 attachments, index 3 yields null.
     */
    private BinderResource getEmailAttachment(BinderFeed feed, int index) {
        if (feed == null || index < 0) {
            return null;
        }
        List<BinderResource> emails = feed.getEmailAttachments();
        if (index >= emails.size()) {
            return null;
        }
        return emails.get(index);
    }

    /**
     * Opens the to-do detail through the delegate; without a delegate nothing happens.
     */
    private void openTodoDetail(Object entity) {
        if (conversationDelegate != null)
            conversationDelegate.openTodo((AbsTodo)entity, true);
    }

    /**
     * Does nothing unless editing; otherwise it restores the layout, clears edit state and empties
     * the input.
     */
    private void clearReplyState() {
        if (selectedFeed != null) {
            setRecordingLayout(false);
            selectedFeed = null;
            draftKey = null;

            if (messageInput != null) {
                messageInput.setText("");
            }
        }
    }

    /**
     * Feeds of these original types require the host's 2FA check before their context menu opens.
     */
    private boolean isSpecialFeedType(DecoratedFeed feed) {
        int feedType = feed.getOriginalFeedType();
        return (feedType == 200
                || feedType == 201
                || feedType == 640
                || feedType == 720
                || feedType == 642
                || feedType == 722
                || feedType == 641
                || feedType == 721
                || feedType == 647
                || feedType == 645
                || feedType == 646
                || feedType == 726
                || feedType == 606
                || feedType == 724);
    }

    /**
     * Feeds without a voice comment are ignored.
     */
    private void updateVoiceAudioState(DecoratedFeed feed, AudioFeedState audioState) {
        if (feed == null || feed.getVoiceComment() == null)
            return;

        feed.getVoiceComment().setAudioState(audioState);

        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts on a context-menu choice by item id for the row the menu was opened on.
     */
    private void handleFeedMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Positions outside the adapter, such as the footer at index getCount(), are ignored.
        if (info.position < 0 || info.position >= chatAdapter.getCount()) {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }
        DecoratedFeed df = (DecoratedFeed) listView.getItemAtPosition(info.position);
        if (df == null) {
            return;
        }
        BinderFeed feed = df.getOriginalFeed();
        switch (item.getItemId()) {
            case 100: {
                // Type 7 copies a web page URL built from the feed; every other type copies the
                // plain comment text.
                if (df.getFeedType() == 7) {
                    String recordURL = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
                    ClipboardUtil.copyToClipboard(getActivity(), recordURL);
                } else {
                    String text = BinderCommentUtil.getNormalComment(BinderFeedUtil.getComment(feed));
                    ClipboardUtil.copyToClipboard(getActivity(), text);
                }
                break;
            }
            // With enable_show_delete_message a dialog always confirms; otherwise only messages
            // with replies ask first, and others are deleted at once.
            case 101:

                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(feed);
                } else {
                    if (BinderFeedUtil.getRepliesCommentCount(feed) > 0) {
                        showDeleteItemDialog(feed);
                    } else {
                        if (mPresenter != null)
                            mPresenter.deleteFeed(feed, false);
                    }
                }
                break;
            case 102: {
                openFlow(df, true);
                break;
            }
            // Forwards the message text, preferring rich text, to the binder picker with action id
            // 114.
            case 103: {
                BinderComment binderComment = feed.getBinderComment();
                if(binderComment == null){
                    break;
                }
                String msg = !TextUtils.isEmpty(binderComment.getRichText()) ? binderComment.getRichText() : binderComment.getText();
                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", msg);
                args.putInt("action_id", 114);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
                break;
            }
            // Creates a to-do from the comment's plain text.
            case 104:{
                BinderComment binderComment = feed.getBinderComment();
                if(binderComment == null){
                    break;
                }
                String msg = binderComment.getText();

                if (!TextUtils.isEmpty(msg) && mPresenter != null){
                    mPresenter.createTodo(msg, null, MentionedPeopleUtil.getMentionedUserIds(msg, mentionedPeopleAdapter.getOriginalValues()));
                }
                break;
            }
            // Deletes at once and stops playback when this feed's voice message is playing.
            case 105:
                if (feed != null && mPresenter != null)
                    mPresenter.deleteFeed(feed, false);

                if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(df)) {
                    tryToStopMediaPlayer();
                }
                break;
            // Copies the to-do's name.
            case 106: {
                if (feed == null)
                    break;

                AbsTodo todo = feed.getTodo();
                if (todo == null)
                    break;

                String text = todo.getName();
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            }
            case 107: {
                if (feed == null)
                    break;

                BinderTodo todo = feed.getTodo();
                if (todo == null)
                    break;

                onForwardTodo(todo);
                break;
            }
            case 108:
                showConfirmDeleteDialog(feed, "delete_todo_dlg");
                break;
            case 110:
                if (feed == null)
                    break;
                toggleFavorite(feed);
                break;
            // Id 111 edits a comment; the handler name replyToComment covers both editing and
            // loading the text.
            case 111: {
                replyToComment(df, feed.getBinderComment());
                break;
            }
            case 112:
                if (mPresenter != null) {
                    mPresenter.setFlowBookmark(feed.getFlow(), true);
                }
                break;
            // Meet feeds of type 804 fetch a recording URL for sharing, other meets share their
            // meet link as text, file feeds share their resource, and everything else shares
            // pages.
            case 113:
                if (df.getFeedType() == 9) {
                    UserBinder meet = feed.getMeet();
                    if (df.getOriginalFeed().getType() == 804) {
                        mPresenter.fetchMeetRecordUrlForShare(df.getOriginalFeed(), meet, feed.getMeetRecordSequence());
                    } else if (meet != null) {
                        String link = meet.getMeetUrl();
                        if (!TextUtils.isEmpty(link)) {
                            ShareMenuHelper.sharePlainText(link);
                        }
                    }
                } else if (df.isFileFeed()) {
                    BinderResource resource = feed.getResource();
                    sharePublicViewUrl(feed, resource);
                }else {
                    BinderFile binderFile = feed.getFile();
                    List<BinderPage> pageList = null;
                    if (binderFile == null) {
                        pageList = feed.getPages();
                    } else {
                        // A file's pages go along only when its first page has type 60; otherwise
                        // just the file is passed.
                        if (binderFile.getFirstPage() != null && binderFile.getFirstPage().getType() == 60) {
                            pageList = binderFile.getPages();
                        }
                    }
                    shareFilePublicViewUrl(binderFile, pageList);
                }
                break;
            // Downloads the whole feed, clearing the file and page choices.
            case 114: {
                selectedFeed2 = df;
                selectedFile = null;
                selectedPage = null;
                onDownloadRes();
                break;
            }
            case 115: {
                BinderPage page = feed.getFirstPage();
                BinderPageUtil.onCopyAddress(page);
                break;
            }
            case 116:
                if (mPresenter != null)
                    mPresenter.setFlowBookmark(feed.getFlow(), false);
                break;
            // Copies the feed's files and pages to another binder or folder.
            case 117:
                showCopyMoveBinderSelector(feed, feed.getFiles(), feed.getPages());
                break;
            case 118:
                onEditMeetClick(feed);
                break;
            case 119: {
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
                } else {
                    if (feed != null && mPresenter != null)
                        mPresenter.deleteFlowComment(feed);
                }
                break;
            }
            case 120:{
                showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
                break;
            }
            case 121: {
                replyToComment(df, BinderFeedUtil.getComment(feed));
                break;
            }
            case 122:
                replyToComment(df, feed.getPositionComment());
                break;
            case 123: {
                replyToComment(df, feed.getPageComment());
                break;
            }
            case 124: {
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_page_reply_dlg");
                } else {
                    if (feed != null && mPresenter != null)
                        mPresenter.deletePageComment(feed);
                }
                break;
            }
            case 125: {
                replyToComment(df, feed.getTodoComment());
                break;
            }
            case 126:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
                } else {
                    if (feed != null && mPresenter != null)
                        mPresenter.deleteTodoComment(feed);
                }
                break;
            case 127:{
                showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
                break;
            }
            // Splits the to-do attachments into files and pages for the copy selector; id 129 does
            // the same for flow attachments.
            case 128: {
                List<BinderFile> files = new ArrayList<BinderFile>();
                List<BinderPage> pages = new ArrayList<BinderPage>();
                for (EntityBase attachment : feed.getTodoReference().getFiles()) {
                    if (attachment instanceof BinderFile)
                        files.add((BinderFile) attachment);
                    else if (attachment instanceof BinderPage)
                        pages.add((BinderPage) attachment);
                }
                showCopyMoveBinderSelector(feed, files, pages);
                break;
            }
            case 129: {
                List<BinderFile> files = new ArrayList<BinderFile>();
                List<BinderPage> pages = new ArrayList<BinderPage>();
                for (EntityBase attachment : feed.getFlowReference().getFiles()) {
                    if (attachment instanceof BinderFile)
                        files.add((BinderFile) attachment);
                    else if (attachment instanceof BinderPage)
                        pages.add((BinderPage) attachment);
                }
                showCopyMoveBinderSelector(feed, files, pages);
                break;
            }
            case 130: {
                List<BinderFile> files = new ArrayList<BinderFile>();
                List<BinderPage> pages = new ArrayList<BinderPage>();
                for (EntityBase attachment : feed.getTodoReference().getFiles()) {
                    if (attachment instanceof BinderFile)
                        files.add((BinderFile) attachment);
                    else if (attachment instanceof BinderPage)
                        pages.add((BinderPage) attachment);
                }
                // Shares the first file, if any, together with all pages.
                shareFilePublicViewUrl(files.isEmpty() ? null : files.get(0), pages);
                break;
            }
            case 131: {
                List<BinderFile> files = new ArrayList<BinderFile>();
                List<BinderPage> pages = new ArrayList<BinderPage>();
                for (EntityBase attachment : feed.getFlowReference().getFiles()) {
                    if (attachment instanceof BinderFile)
                        files.add((BinderFile) attachment);
                    else if (attachment instanceof BinderPage)
                        pages.add((BinderPage) attachment);
                }
                shareFilePublicViewUrl(files.isEmpty() ? null : files.get(0), pages);
                break;
            }
            case 132:{
                List<BinderFile> files = new ArrayList<BinderFile>();
                List<BinderPage> pages = new ArrayList<BinderPage>();
                for(EntityBase attachment : feed.getTodoReference().getFiles()){
                    if(attachment instanceof BinderFile)
                        files.add((BinderFile)attachment);
                    else if(attachment instanceof BinderPage)
                        pages.add((BinderPage)attachment);
                }
                // Downloads the first file or else the first page; the feed choice is cleared.
                if(!files.isEmpty()){
                    selectedFile = files.get(0);
                }else if(!pages.isEmpty()){
                    selectedPage =pages.get(0);
                }
                selectedFeed2 = null;
                onDownloadRes();
                break;
            }
            case 133:{
                List<BinderFile> files = new ArrayList<BinderFile>();
                List<BinderPage> pages = new ArrayList<BinderPage>();
                for(EntityBase attachment : feed.getFlowReference().getFiles()){
                    if(attachment instanceof BinderFile)
                        files.add((BinderFile)attachment);
                    else if(attachment instanceof BinderPage)
                        pages.add((BinderPage)attachment);
                }
                if(!files.isEmpty()){
                    selectedFile = files.get(0);
                }else if(!pages.isEmpty()){
                    selectedPage =pages.get(0);
                }
                selectedFeed2 = null;
                onDownloadRes();
                break;
            }
            // Opens the delete-conversation dialog.
            case 134:{
                showDeleteConversationDialog(feed);
                break;
            }
            case 135:{
                showDeleteSignFileDialog(feed);
                break;
            }
            case 136: {
                showDeleteFileDialog(feed, "delete_pages_dlg");
                break;
            }
            case 137:
                showConfirmDeleteDialog(feed, "delete_pure_todo_dlg");
                break;
            case 138:
                openTodoDetail(feed.getTodo());
                break;
            case 139:
                showAddToDoDialog(feed);
                break;
        }
    }

    /**
     * Does nothing without a voice button.
     */
    private void updateRecordButton(int recordState) {
        if (voiceButton == null) {
            return;
        }
        switch (recordState) {
            case 101:
            case 102: {
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            }
            case 103: {
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable bg = getResources().getDrawable(R.drawable.blue_circle_bg);
                bg.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(bg);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            }
            case 104:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
        }
    }

    /**
     * Opens the flow's base object: a page that is not deleted, a signature file in the signing
     * viewer, or a file.
     */
    private void openFeedPage(BinderFeed feed, PageType pageType) {
        if (feed == null)
            return;
        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;
        EntityBase object = flow.getBaseObject();
        if(object == null){
            return;
        }else if(object instanceof BinderPage){
            BinderPage binderPage = (BinderPage)object;
            if(!binderPage.isDeleted()){
                openPageOrFile(feed,pageType,binderPage);
            }
        }else if(object instanceof SignatureFile){
            SignatureFile binderFile = (SignatureFile) object;
            if(!binderFile.isDeleted()){
                BinderObject binderObject = feed.getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(),binderObject,binderFile,false);
            }
        }else if(object instanceof BinderFile){
            BinderFile binderFile = (BinderFile) object;
            openPageOrFile(feed,pageType,binderFile);
        }
    }

    /**
     * Enters edit mode for the given feed: earlier edit state is dropped, to-do mode switches back
     * to messages and the edit bar appears.
     */
    private void replyToComment(DecoratedFeed selectedFeed2, BinderComment comment) {
        clearReplyState();

        selectedFeed = selectedFeed2.getOriginalFeed();
        if (chatOption == 0) {
            showSendMessageViews();
        }
        setRecordingLayout(true);

        if (selectedFeed != null && messageInput != null && comment != null) {
            // draftKey keeps the original text for the unchanged check on Save; the cursor goes to
            // the end and the keyboard opens after 200 ms.
            draftKey = BinderCommentUtil.getComment(comment);
            messageInput.setText(draftKey);
            messageInput.setSelection(draftKey.length());
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                    UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                }
            }, 200);
        }
    }


    /* check if 2FA candidate, if so, popup contextMenu after authentication is done.
 */
    private void showContextMenu(final DecoratedFeed decoratedFeed, final View view) {
        Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", decoratedFeed, view);

        // Without a feed the menu opens directly.
        if (decoratedFeed == null) {
            getActivity().openContextMenu(view);
            return;
        }

        // The chat controller is looked up by the feed's own binder id, not this fragment's.
        String binderId = decoratedFeed.getOriginalFeed().getBinderId();
        ChatControllerImpl controller =
                (ChatControllerImpl) ActionListenerManager.getInstance().
                        getObject(binderId, "ChatController");
        //Check if 2FA is configured and if it is, verify the user.
        if (controller != null &&
                controller.get2FAActionListener() != null &&
                isSpecialFeedType(decoratedFeed)) {
            // For special feed types the menu opens only after the host's 2FA listener reports
            // success; errors are only logged.
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i("chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e("chat_fragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode, errorMessage);
                }
            });

            return;
        }

        Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
        getActivity().openContextMenu(view);
    }

    /**
     * The tag picks the delete call on confirm: pages, flow attachment or to-do attachment.
     */
    private void showDeleteFileDialog(final BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_file);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }

    /**
     * Asks before calling back; the member's ids travel in the extras to onClickPositive.
     */
    private void showCallBackDialog(final BinderMember member) {
        if (member == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.You_are_about_to_make_a_call);
        String msg = ApplicationDelegate.getString(R.string.You_are_about_to_call_back, UserNameUtil.getDisplayName(member));

        builder.setTitle(title).setMessage(msg);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", member.getObjectId());
        bundle.putString("itemId", member.getId());
        builder.setExtras(bundle);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "dial_missed_call_dlg");
    }

    /**
     * Returns the first playable page of a type 200 feed, or null.
     */
    private BinderPage findPlayablePage(BinderFeed feed) {
        BinderPage page = null;
        if (feed == null) {
            return page;
        }

        if (feed.getType() == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage tmp : pages) {
                    if (tmp != null && tmp.isPlayable()) {
                        page = tmp;
                        break;
                    }
                }
            }

        }
        return page;
    }

    /**
     * Only pages and files open, and only when the feed has a binder object; playback stops before
     * navigating.
     */
    private void openPageOrFile(BinderFeed feed, PageType pageType, EntityBase entity) {
        if (feed == null || pageType == null || entity == null) {
            return;
        }
        if (!(entity instanceof BinderPage || entity instanceof BinderFile)) {
            return;
        }

        BinderObject binderObject = feed.getBinderObject();
        if (binderObject != null) {
            tryToStopMediaPlayer();
            switch (pageType) {
                case NORMAL_PAGE:
                    Navigator.navigateToPageView(getActivity(), binderObject, entity);
                    break;
                case COMMENT_PAGE:
                    Navigator.navigateToCommentAtPageView(getActivity(), binderObject, null, entity);
                    break;
                case ANNOTATE_PAGE:
                    Navigator.navigateToAnnotationAtPageView(getActivity(), binderObject, entity, false);
                    break;
                case EDIT_PAGE:
                    Navigator.navigateToEditAtPageView(getActivity(), binderObject, entity, false);
                    break;
                case RECORDING_PAGE:
                    Navigator.navigateToAutoRecordingAtPageView(getActivity(), binderObject, entity);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * The presenter resolves a public URL and then calls onPageRequestPublicViewUrlSuccess or its
     * failure callback.
     */
    private void shareFilePublicViewUrl(BinderFile file, List<BinderPage> pages) {
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(file, pages);
        }
    }

    /**
     * Opens the file behind the email attachment at the given index; a missing resource is only
     * logged.
     */
    private void openResourceFile(BinderFeed feed, Integer resourcePosition) {
        BinderResource r = getEmailAttachment(feed, resourcePosition);
        if (r == null) {
            Log.e("chat_fragment", "No resource");
            return;
        }
        BinderFile file = r.getFile();
        if (file != null) {
            Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), file);
        }
    }

    /**
     * The presenter resolves a public URL and then calls onResourceRequestPublicViewUrlSuccess or
     * its failure callback.
     */
    private void sharePublicViewUrl(BinderFeed feed, BinderResource resource) {
        if (mPresenter != null) {
            mPresenter.fetchPublicViewUrlForShare(feed, resource);
        }
    }

    private void openTodo(Object data) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodoActivities((BinderTodo) data);
        }
    }

    /**
     * Builds the selector arguments for copying from this binder; only folders are listed.
     */
    private void showCopyMoveBinderSelector(BinderFeed feed, List<BinderFile> copiedFiles, List<BinderPage> copiedPages) {
        if (feed == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("sourceBoardId", getBinderId2());
        args.putInt("action_module", 2);
        // Files are stored in the presenter, and the action is marked as a resource copy, only
        // when there are files.
        if (copiedFiles != null && !copiedFiles.isEmpty()) {
            args.putString("action_type", "action_copy_feed_resource");
            args.putInt("action_id", 124);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(copiedFiles);
            }
        }
        args.putBoolean("only_show_folders", true);

        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        // The current binder is offered as a destination only with write access.
        args.putBoolean("show_current_binder", canWrite());
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        //show SelectBinderFragment
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            //Only show SelectFolderFragment if copying to another binder is not available
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            // Without permission to copy to other binders, the folder picker opens directly.
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    /**
     * The scroll waits for the next global layout through ScrollToPositionListener, which the data
     * change triggers.
     */
    private void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ScrollToPositionListener(this, position));
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Feeds whose resource is still converting do not open.
     */
    private void openFlow(DecoratedFeed decoratedFeed, boolean isView) {
        if (decoratedFeed.isResourceConverting()) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();

        Navigator.navigateToFlow(getActivity(), feed, isView);
    }

    /**
     * Opens the first non-deleted page or the first file of the flow attachment; a deleted
     * reference opens nothing.
     */
    private void openFlowPage(BinderFeed feed, PageType pageType) {
        if (feed == null) {
            return;
        }

        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null && !flowReference.isDeleted()) {
            List<EntityBase> entities = flowReference.getFiles();
            if (entities != null && !entities.isEmpty()) {
                for (EntityBase e : entities) {
                    if (e instanceof BinderPage) {
                        BinderPage page = (BinderPage) e;
                        if (page != null && !page.isDeleted()) {
                            openPageOrFile(feed, pageType, page);
                            break;
                        }
                    } else if (e instanceof BinderFile) {
                        openPageOrFile(feed, pageType, e);
                        break;
                    }
                }
            }
        }
    }
}
