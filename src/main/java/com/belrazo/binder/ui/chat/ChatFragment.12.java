package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.List;

public class ChatFragment extends MvpFragment<ChatPresenter> implements
        ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private ConversationModelDelegate conversationDelegate;


    ListView listView;
    ChatAdapter chatAdapter;


    private ImageView avatarImage;


    /* check if 2FA candidate, if so, popup contextMenu after authentication is done.
 */
    private void showContextMenu(final DecoratedFeed decoratedFeed, final View view) {
        // A null feed skips the 2FA check and opens the menu at once, since there is no binder ID
        // to look up a controller with.
        Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", decoratedFeed, view);

        if (decoratedFeed == null) {
            getActivity().openContextMenu(view);
            return;
        }

        String binderId = decoratedFeed.getOriginalFeed().getBinderId();
        // The controller is looked up by binder ID. If none is registered, it has no 2FA listener,
        // or the feed is not a special type, the menu opens with no verification.
        ChatControllerImpl controller =
                (ChatControllerImpl) ActionListenerManager.getInstance().
                        getObject(binderId, "ChatController");
        //Check if 2FA is configured and if it is, verify the user.
        if (controller != null &&
                controller.get2FAActionListener() != null &&
                isSpecialFeedType(decoratedFeed)) {
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i("chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
                    // The menu opens only on a true result. A false result leaves it closed.
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Errors are only logged, so the menu stays closed when verification fails.
                    Log.e("chat_fragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode, errorMessage);
                }
            });

            // Returning here stops the unconditional open below from bypassing the verification
            // result.
            return;
        }

        Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
        getActivity().openContextMenu(view);
    }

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
        // The object and item IDs travel as dialog extras so the click handler on this fragment
        // can find the feed again. Callers pass the tag that tells this dialog apart from others.
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }

    private void showCallBackDialog(final BinderMember member) {
        if (member == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.You_are_about_to_make_a_call);
        String msg = ApplicationDelegate.getString(R.string.You_are_about_to_call_back, UserNameUtil.getDisplayName(member));

        builder.setTitle(title).setMessage(msg);

        // The member's IDs ride along as extras so the Call button handler knows whom to dial. The
        // fixed tag marks this dialog for that handler.
        Bundle bundle = new Bundle();
        bundle.putString("objectId", member.getObjectId());
        bundle.putString("itemId", member.getId());
        builder.setExtras(bundle);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "dial_missed_call_dlg");
    }

    private BinderPage findPlayablePage(BinderFeed feed) {
        BinderPage page = null;
        if (feed == null) {
            return page;
        }

        // Only feeds of type 200 are searched. The first non-null playable page wins, and null
        // comes back if none qualifies.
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

    private enum PageType {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    private void openPageOrFile(BinderFeed feed, PageType pageType, EntityBase entity) {
        if (feed == null || pageType == null || entity == null) {
            return;
        }
        // Only pages and files can be opened. Any other entity is ignored silently.
        if (!(entity instanceof BinderPage || entity instanceof BinderFile)) {
            return;
        }

        BinderObject binderObject = feed.getBinderObject();
        if (binderObject != null) {
            // Playback is stopped before leaving this screen, and only when there is a binder
            // object to navigate with.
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

    private void shareFilePublicViewUrl(BinderFile file, List<BinderPage> pages) {
        // Without a presenter the share request is dropped silently.
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(file, pages);
        }
    }

    private void openResourceFile(BinderFeed feed, Integer resourcePosition) {
        // If there is no attachment at that position, this logs and returns without navigating.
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

    private void sharePublicViewUrl(BinderFeed feed, BinderResource resource) {
        // Without a presenter the share request is dropped silently.
        if (mPresenter != null) {
            mPresenter.fetchPublicViewUrlForShare(feed, resource);
        }
    }

    private void openTodo(Object data) {
        if (conversationDelegate != null) {
            // The data must be a BinderTodo, or the cast throws.
            conversationDelegate.openTodoActivities((BinderTodo) data);
        }
    }

    private void showCopyMoveBinderSelector(BinderFeed feed, List<BinderFile> copiedFiles, List<BinderPage> copiedPages) {
        if (feed == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("sourceBoardId", getBinderId2());
        args.putInt("action_module", 2);
        // The copy action keys and the presenter's copied files are set only when at least one
        // file is given.
        if (copiedFiles != null && !copiedFiles.isEmpty()) {
            args.putString("action_type", "action_copy_feed_resource");
            args.putInt("action_id", 124);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(copiedFiles);
            }
        }
        args.putBoolean("only_show_folders", true);

        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", canWrite());
        // This requires fragment arguments to be present.
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        //show SelectBinderFragment
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            //Only show SelectFolderFragment if copying to another binder is not available
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    private void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        // The listener is added before the data refresh so the scroll runs after the list lays out
        // the new rows. Negative positions are ignored.
        ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ScrollToPositionListener(this, position));
        chatAdapter.notifyDataSetChanged();
    }

    private void openFlow(DecoratedFeed decoratedFeed, boolean isView) {
        // The caller must pass a non-null feed. Feeds whose resource is still converting are not
        // opened.
        if (decoratedFeed.isResourceConverting()) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();

        Navigator.navigateToFlow(getActivity(), feed, isView);
    }

    private void openFlowPage(BinderFeed feed, PageType pageType) {
        if (feed == null) {
            return;
        }

        FlowReference flowReference = feed.getFlowReference();
        // A deleted flow reference opens nothing. Only the first usable entity is opened.
        if (flowReference != null && !flowReference.isDeleted()) {
            List<EntityBase> entities = flowReference.getFiles();
            if (entities != null && !entities.isEmpty()) {
                for (EntityBase e : entities) {
                    if (e instanceof BinderPage) {
                        BinderPage page = (BinderPage) e;
                        // Deleted pages are skipped and the search goes on. Files are opened
                        // without a deletion check.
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
