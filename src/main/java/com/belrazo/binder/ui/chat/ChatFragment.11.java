package com.belrazo.binder.ui.chat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * Main UI for the chat screen.
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private ConversationModelDelegate conversationDelegate;
    private VoiceFeedHelper voiceFeedHelper;
    private EmojiconAutoMentionedTextView messageInput;
    private ImageButton voiceButton;
    private BrandingImageButton sendButton;
    private RelativeLayout headerLayout;
    private ImageView avatarImage;
    private TextView statusTextView;
    ListView listView;
    private int chatOption = 2;
    ChatAdapter chatAdapter;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    /**
     * Used as the download target for a whole feed; it is unrelated to selectedFeed below, which
     * is the reply target.
     */
    private DecoratedFeed selectedFeed2 = null;// select feed in listview
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private enum PageType {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }
    /**
     * Returns null for a null feed, a negative index or an index past the end, so callers never
     * get an out-of-range exception. Index 2 of a two-item list gives null.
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

    private BinderFeed selectedFeed = null;// feed being replied to
    private String draftKey = null;

    private void openTodoDetail(Object entity) {
        if (conversationDelegate != null)
            conversationDelegate.openTodo((AbsTodo)entity, true);
    }

    /**
     * Does something only while a reply is in progress. It then leaves the recording layout and
     * clears the reply target, draft and typed text. Calling it with no reply selected does
     * nothing.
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
     * True only for the listed original feed types. The feed must not be null.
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
     * Nothing changes when the feed or its voice comment is null. Otherwise the list is refreshed
     * so the new audio state is drawn.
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
     * Dispatches a long-press menu choice on a chat row by item id.
     */
    private void handleFeedMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Guard against a stale context-menu position. The adapter may have shrunk since the menu
        // opened, and getItemAtPosition would then be out of range.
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
                // For display feed type 7 the clipboard gets the feed's web page URL instead of
                // the comment text.
                if (df.getFeedType() == 7) {
                    String recordURL = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
                    ClipboardUtil.copyToClipboard(getActivity(), recordURL);
                } else {
                    String text = BinderCommentUtil.getNormalComment(BinderFeedUtil.getComment(feed));
                    ClipboardUtil.copyToClipboard(getActivity(), text);
                }
                break;
            }
            case 101:

                // The flag selects the delete-message dialog. Without it, a feed with replies asks
                // for confirmation, and one with no replies is deleted at once.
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
            case 103: {
                BinderComment binderComment = feed.getBinderComment();
                if(binderComment == null){
                    break;
                }
                // Rich text is forwarded when present; otherwise the plain text is used.
                String msg = !TextUtils.isEmpty(binderComment.getRichText()) ? binderComment.getRichText() : binderComment.getText();
                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", msg);
                args.putInt("action_id", 114);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
                break;
            }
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
            case 105:
                if (feed != null && mPresenter != null)
                    mPresenter.deleteFeed(feed, false);

                // If the deleted voice feed is the one playing, playback is stopped as well.
                if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(df)) {
                    tryToStopMediaPlayer();
                }
                break;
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
            case 111: {
                replyToComment(df, feed.getBinderComment());
                break;
            }
            case 112:
                if (mPresenter != null) {
                    mPresenter.setFlowBookmark(feed.getFlow(), true);
                }
                break;
            case 113:
                if (df.getFeedType() == 9) {
                    UserBinder meet = feed.getMeet();
                    // For original feed type 804 the record URL is fetched through the presenter,
                    // and sharing continues from there. Other meet feeds share the meet URL
                    // directly, and only when it is non-empty.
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
                        // A page list is passed only when the file's first page has type 60;
                        // otherwise shareFilePublicViewUrl receives the file with a null page
                        // list.
                        if (binderFile.getFirstPage() != null && binderFile.getFirstPage().getType() == 60) {
                            pageList = binderFile.getPages();
                        }
                    }
                    shareFilePublicViewUrl(binderFile, pageList);
                }
                break;
            case 114: {
                // Download targets are mutually exclusive: the whole feed is set and the file and
                // page are cleared, so onDownloadRes sees only this feed.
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
                // Shares the first collected file together with every collected page.
                shareFilePublicViewUrl(files.get(0), pages);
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
                shareFilePublicViewUrl(files.get(0), pages);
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
                // The first file wins over the first page, and selectedFeed2 is cleared so the
                // download uses the attachment rather than the feed.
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
     * Maps a record state to the voice button's look. 101 and 102 show the branded record icon
     * with no background; 103 adds a branding-tinted circle and uses the foreground filter for the
     * icon; 104 shows an untinted stop icon. Any other value leaves the button as it is.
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
     * Opens whatever the feed's flow is based on. Nothing happens when the feed, flow or base
     * object is null. Deleted pages and signature files are not opened; a BinderFile is opened
     * without a deleted check.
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
                openPageView(feed,pageType,binderPage);
            }
        }else if(object instanceof SignatureFile){
            SignatureFile binderFile = (SignatureFile) object;
            if(!binderFile.isDeleted()){
                BinderObject binderObject = feed.getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(),binderObject,binderFile,false);
            }
        }else if(object instanceof BinderFile){
            BinderFile binderFile = (BinderFile) object;
            openFileView(feed,pageType,binderFile);
        }
    }

    /**
     * Starts a reply to the given feed and prefills the input with the comment text. The parameter
     * shadows the field of the same name; the reply target is stored in selectedFeed.
     */
    private void replyToComment(DecoratedFeed selectedFeed2, BinderComment comment) {
        // Drop any earlier reply first, so its draft and recording layout do not carry over.
        clearReplyState();

        selectedFeed = selectedFeed2.getOriginalFeed();
        // With chatOption 0 the send views are hidden and must be shown before the input is
        // filled.
        if (chatOption == 0) {
            showSendMessageViews();
        }
        setRecordingLayout(true);

        if (selectedFeed != null && messageInput != null && comment != null) {
            draftKey = BinderCommentUtil.getComment(comment);
            messageInput.setText(draftKey);
            // Places the caret after the prefilled text, e.g. a 12-character draft puts it at
            // index 12.
            messageInput.setSelection(draftKey.length());
            // Focus and the soft keyboard are requested 200 ms later, after the text and layout
            // changes have been posted.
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
