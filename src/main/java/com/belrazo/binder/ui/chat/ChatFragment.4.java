package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * The UI for displaying a Chat.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = "chat_fragment";
    private static final int REQ_PERMISSION_MEDIA = 20160;
    private static final String KEY_CHAT_OPTION = "chat_option";

    private static final String EXTRA_SEQUENCE_TYPE = "sequence_type";
    private static final String EXTRA_ENTITY_SEQUENCE = "entity_sequence";

    ListView listView;
    ChatAdapter chatAdapter;
    private View contentView2, loadingFootView;
    private EmojiconAutoMentionedTextView messageInput;
    private TextView emptyTextView;

    private AlertDialogFragment alertDialog;
    private ConversationModelDelegate conversationDelegate;

    private VoiceFeedHelper voiceFeedHelper;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private ChatConfig chatConfig;

    private ChatControllerImpl chatController;

    private int chatOption = 2;
    private Handler handler;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<BinderMember, Long>();
    private DecoratedFeed selectedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private int pendingCount = 0;
    private BinderFeed initialFeed = null;

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onCopyFeedResourceSuccess(UserBinder ub, boolean fromFolder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        // A copy from a folder only shows the toast. Otherwise a copy listener on the chat
        // controller takes precedence. The delegate opens the target binder only when there is no
        // such listener and the flag is enabled.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Create presenter
        Parcelable parceled = args.getParcelable("UserBinderVO");
        // The "UserBinderVO" argument is required, since args and ub are used without null checks.
        UserBinderVO ub = (UserBinderVO) Parcels.unwrap(parceled);
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(ub.toUserBinder());
        BusProvider.getInstance().j(this);

        if (savedInstanceState != null) {
            // A restored fragment falls back to the same default as a fresh one.
            chatOption = savedInstanceState.getInt(KEY_CHAT_OPTION, 2);
        } else {
            chatOption = 2;
        }

        mentionedPeopleAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());

        // The controller is looked up by this binder's id. When none is registered, chatController
        // and chatConfig stay null and the controller-based branches below are skipped.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(
                getBinderId2(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // The branches are checked in order: a passed feed wins over a type and sequence pair, and
        // the pair is used only when both keys are present. Otherwise the unread count is kept, so
        // pendingCount stays 0 whenever a target was given.
        if (args.containsKey("BinderFeedVO")) {
            BinderFeedVO bfVO = (BinderFeedVO) Parcels.unwrap(args.getParcelable("BinderFeedVO"));
            initialFeed = bfVO.toBinderFeed();
            // Only the feed's sequence picks the target here; the entity type is passed as null.
            mPresenter.setEntityBase(null, initialFeed.getSequence());

        } else if (args.containsKey(EXTRA_SEQUENCE_TYPE) && args.containsKey(EXTRA_ENTITY_SEQUENCE)) {
            String eType = args.getString(EXTRA_SEQUENCE_TYPE);
            long sequence = args.getLong(EXTRA_ENTITY_SEQUENCE);
            mPresenter.setEntityBase(eType, sequence);

        } else {
            pendingCount = getUserBinder().getUnreadFeedCount();
        }
        Log.d(TAG, "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false); // parent view
        // The footer is inflated with no parent, so its root does not take layout params from a
        // container.
        contentView2 = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadingFootView = contentView2.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().l(this);

        // The adapter is released before being nulled; later null checks, as in onFocusChange,
        // then skip it.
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

        synchronized (this) {
            if (handler != null) {
                // A null token removes every pending callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
            }
            if (memberTimestamps != null)
                memberTimestamps.clear();
        }

        alertDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unread messages are cleared before super runs; the draft is saved last, after the timer
        // message is removed.
        if (mPresenter != null) {
            mPresenter.clearUnreadMessages();
        }
        super.onDestroyView();
        if (timerHandler != null) {
            timerHandler.removeMessages(2);
        }
        saveDraft();
    }

    public void onDownloadRes() {
        // Without an attached activity no permission is requested and nothing is downloaded.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PermissionHelper.ResultListener resultListener = new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // Only the first non-null selection is downloaded, tried in the order feed, file,
                // page. Each callback clears only its own selection, so a selection of another
                // kind stays set for a later call.
                if (selectedFeed != null) {
                    DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter,
                            selectedFeed.getOriginalFeed(),
                            new DownloadUtils.OnDownloadCallback() {
                                @Override
                                public void onDownloadPages(String feedId, List<BinderPage> pages, boolean fullText) {
                                    // The selection is cleared even when the presenter is null, so
                                    // the request is dropped rather than kept for a retry.
                                    if (mPresenter != null) {
                                        mPresenter.requestDownloadUrl(feedId, pages, fullText);
                                    }
                                    selectedFeed = null;
                                }

                                @Override
                                public void onDownloadResource(String url, BinderResource br) {
                                    if (mPresenter != null) {
                                        mPresenter.requestDownloadUrl(url, br);
                                    }
                                    selectedFeed = null;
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
        // Downloading starts only from onAllPermissionsGranted. The listener reads the selected
        // fields when it runs, not when it is created.
        mPermissionHelper.checkAndRequestPermissions(activity, REQ_PERMISSION_MEDIA, resultListener);
    }

    public void onEditMeetClick(BinderFeed bf) {
        if (bf == null) {
            return;
        }

        BinderFlow flow = bf.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase base = flow.getBaseObject();
        // Only flows whose base object is a UserBinder can be edited; any other case returns
        // silently.
        if (!(base instanceof UserBinder)) {
            return;
        }

        // The edit is forwarded only to a registered listener, with null as its first argument.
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

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_input && hasFocus) {
            // Posted to the list, so the scroll runs on a later pass of the main loop instead of
            // inside the focus change. Count minus one is the last row.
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

    public void onForwardTodo(BinderTodo bTodo) {
        if (bTodo == null || mPresenter == null) {
            return;
        }
        mPresenter.setForwardTodo(bTodo);

        Bundle args = new Bundle();
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder", Flaggr.getInstance()
                .isEnabled(R.bool.enable_create_binder));
        // The current binder is left out of the choices.
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", 115);

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
    }

}
