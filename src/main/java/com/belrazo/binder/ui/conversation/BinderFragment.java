/*
 * Hosts one binder's conversation screen, where a radio-button tab bar swaps chat, files, to-do
 * and controller-supplied extra tabs by hiding and showing child fragments in one container. It is
 * the view for a BinderPresenter that onCreate builds and onActivityCreated hands the view to.
 * File import entries dispatch by id to permission-gated pickers. Their results return through
 * onActivityResult or onPostExecute and go to the presenter for upload, into the current folder
 * when the request came from the files tab. Feed, page and to-do requests made before
 * onBinderLoaded are parked and replayed then, and the selected tab survives recreation via
 * Icepick.
 */
package com.belrazo.binder.ui.conversation;

import app.chat.settings.BelrazoHelper;
import app.diversion.ui.InviteToCollaborationDialog;
import com.evrizo.mobile.android.EvrizoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.bookworm.widget.TabControlButton;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import icepick.Icepick;

import util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BinderFragment extends MvpFragment<BinderPresenter> implements BinderView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, PageSourceHelper.PageSourceCallback, FileImportFragment.OnFileImportEntryListener, MXActivity.IBackPressedListener, ConversationModelDelegate, OnSwipeActionListener, TodoController.TodoDetailActionListener, TodoDetailFragment.OnOpenTodoListener {
    public static final String TAG = "binder_fragment";
    /**
     * Child-fragment tag that closeTodoDetail and onBack look up. A visible fragment found under
     * it is hidden with the push_bottom_out animation, and nothing in this class adds one.
     */
    protected static final String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";
    /**
     * TAB_NONE makes switchTab and updateWithArgs leave the current tab alone.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_CHAT = 0;
    public static final int TAB_FILES = 1;
    public static final int TAB_TODO = 2;
    /**
     * Values of TAB_OTHER and above are not one tab. They are the child positions of extra tab
     * buttons in tabGroup, which addExtraTabs appends after the three built-in buttons.
     */
    public static final int TAB_OTHER = 3;
    /**
     * Kept so dismissLargerFileAlertDialog can close the same alert by its listener. Its own
     * onCancelled resets the field to null, so the next alert gets a fresh listener.
     */
    private MXAlertDialog.OnAlertDialogListener alertDialogListener = null;
    /**
     * Written by switchTab, onCreate and updateWithArgs, and saved and restored by the generated
     * Icepick injector, which is why it is package-private rather than private.
     */
    int mSelectedTab = TAB_CHAT;
    private RadioGroup tabGroup;
    private RadioButton chatTabButton;
    private RadioButton filesTabButton;
    private RadioButton todoTabButton;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (todoFragment == null || todoFragment.getTodoListFragment() == null) {
                    // Reschedules itself every 1000 ms with no retry limit, until the list
                    // fragment appears or onDestroy removes pending messages.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    todoFragment.getTodoListFragment().setOnOpenTodoListener(BinderFragment.this);
                }
            }
        }
    };
    /**
     * Needs a presenter that reports add-file support. The chat config can only veto this, never
     * grant it: with no config the config check counts as true, and with a config whose add-file
     * flag is false the result is false whatever the presenter says.
     */
    private boolean canAddFile() {
        boolean canAddFile = true;
        if(chatConfig != null) {
            canAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && canAddFile;
    }
    /**
     * Opens the binder chooser for the current binder with files shown and binder creation hidden.
     * The binder and folder VOs are forwarded from this fragment's arguments as they are, still
     * Parceler-wrapped. It does nothing until onCreate has set mUserBinder.
     */
    private void openSelectBinder() {
        if (mUserBinder == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", mUserBinder.getBinderId());
        bundle.putBoolean("show_files", true);
        bundle.putBoolean("show_create_binder", false);
        bundle.putBoolean("show_current_binder", true);
        bundle.putBoolean("show_binder_directly", true);
        bundle.putInt("action_id", 121);
        bundle.putParcelable("UserBinderVO",
                getArguments().getParcelable("UserBinderVO"));
        bundle.putParcelable("BinderFolderVO",
                getArguments().getParcelable("BinderFolderVO"));
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectBinderFragment.class.getName(), bundle,
                "select_binder_fragment");
    }
    /**
     * Only checks a button. The group's listener, onCheckedChanged, then performs the actual
     * switch, so this must run after onViewCreated has bound the buttons and the listener.
     */
    private void selectInitialTab() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == TAB_FILES) {
            filesTabButton.setChecked(true);
        } else if (mSelectedTab == TAB_CHAT) {
            chatTabButton.setChecked(true);
        } else if (mSelectedTab == TAB_TODO) {
            todoTabButton.setChecked(true);
        } else if (mSelectedTab >= TAB_OTHER) {
            int numTabButtons = tabGroup.getChildCount();
            if (mSelectedTab < numTabButtons) {
                RadioButton tabButton = (RadioButton) tabGroup.getChildAt(mSelectedTab);
                tabButton.setChecked(true);
            }
        }
    }
    /**
     * The location screen is started for result with REQUEST_GEO_LOCATION on
     * getDelegateFragment(). The result therefore goes to the parent fragment when this one is
     * nested.
     */
    private void openLocation() {
        Log.d(TAG, "openLocation()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The early return on a detached fragment matters because the permission helper needs a
        // live activity. The picker opens only from the all-granted callback.
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_ACCESS_FINE_LOCATION, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        UIDevice.showAdaptiveUIForResult(getActivity(),
                                getDelegateFragment(),
                                PageSourceHelper.REQUEST_GEO_LOCATION,
                                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                                LocationFragment.class.getName(), null, null);
                    }
                });
    }
    private void pickVideos() {
        Log.d(TAG, "pickVideos()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Picked videos come back for REQUEST_PICK_VIDEO on the delegate fragment, and later reach
        // handlePickedVideo through an onPostExecute message.
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_PICK_VIDEO, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        GalleryUtil.pickVideos(getDelegateFragment(), PageSourceHelper.REQUEST_PICK_VIDEO, false);
                    }
                });
    }
    /**
     * Unlike the other pickers, the scan is started on this fragment itself, not the delegate. It
     * uses request 2012, which onActivityResult handles by reading the "file_name" extra.
     */
    private void scanDocument() {
        Log.d(TAG, "scanDoc()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_SCAN_DOC, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        Intent intent = new Intent("com.belrazo.action.SCAN_DOC");
                        // Restricting the intent to this app's own package keeps the scan action
                        // from resolving to another app.
                        intent.setPackage(ApplicationDelegate.getContext().getPackageName());
                        startActivityForResult(intent, 2012);
                    }
                });
    }
    /**
     * Overrides only those icons whose configured resource is non-zero; a zero keeps the layout's
     * default drawable. The buttons are cast to TabControlButton, so the layout must inflate that
     * class. onActivityCreated calls this only after looking up the controller and config.
     */
    private void updateTabIcons() {
        if(chatController != null && chatConfig != null) {
            if (chatTabButton != null && chatConfig.getChatTabIconRes() != 0) {
                ((TabControlButton)chatTabButton).setDrawableRes(chatConfig.getChatTabIconRes());
            }
            if (filesTabButton != null && chatConfig.getFileTabIconRes() != 0) {
                ((TabControlButton)filesTabButton).setDrawableRes(chatConfig.getFileTabIconRes());
            }
            if (todoTabButton != null && chatConfig.getTodoTabIconRes() != 0) {
                ((TabControlButton)todoTabButton).setDrawableRes(chatConfig.getTodoTabIconRes());
            }
        }
    }
    /**
     * Returns true here, so onCreateView always applies the themed inflater. A subclass returning
     * false gets the plain inflater on phones.
     */
    protected boolean isFragmentUsedBySDK() {
        return true;
    }
    /**
     * The context is captured before the permission request, so the callback navigates with the
     * activity that was current when the clip was requested.
     */
    private void openBinderClip() {
        final Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(ctx, PermissionHelper.REQUEST_CODE_CLIP, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // A running meet blocks the clip with the concurrent-audio alert. Without a front
                // camera, where MXCamerasUtil reports -1, the request is dropped after only a log
                // line.
                if (LiveMeetManager.isMeetInProgress()) {
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
                    return;
                }
                Log.d(TAG, "all permission already granted, prepare binder clip...");
                if (MXCamerasUtil.getFrontCameraId() == -1) {
                    Log.i(TAG, "no camera can do binder clip...");
                    return;
                }
                Navigator.navigateToBinderClipAtPageView(ctx, mUserBinder, getBinderFolder());
            }
        });
    }
    /**
     * The screen rotation is locked before the camera starts. handleTakenPhoto unlocks it as its
     * first step, even when no picture came back.
     */
    private void takePhoto() {
        Log.d(TAG, "takePhoto()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_TAKE_PHOTO, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        AndroidUtils.lockScreenRotation(true, getActivity());
                        CameraUtil.takePhoto(getDelegateFragment(), PageSourceHelper.REQUEST_TAKE_PHOTO);
                    }
                });
    }
    private void takeVideo() {
        Log.d(TAG, "takeVideo()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_TAKE_VIDEO, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        // Locked for the same reason as in takePhoto. handleTakenVideo unlocks it
                        // even when no video came back.
                        AndroidUtils.lockScreenRotation(true, getActivity());
                        CameraUtil.takeVideo(getDelegateFragment(), PageSourceHelper.REQUEST_TAKE_VIDEO);
                    }
                });
    }
    /**
     * The chat tab is never hidden here. The to-do tab follows ownerCapEnabled and the files tab
     * follows canAddFile(). The buttons must already be bound, so this may only run after
     * onViewCreated.
     */
    private void updateTabVisibility() {
        todoTabButton.setVisibility(ownerCapEnabled ? View.VISIBLE : View.GONE);
        filesTabButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
    }
    /**
     * False until notifyOwnerCapUpdated runs; nothing else writes it.
     */
    private boolean ownerCapEnabled;
    private View contentView;
    /**
     * Both controller and config come from ActionListenerManager by binder id in
     * onActivityCreated. Either may be null, and their users check for that.
     */
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;
    /**
     * The parent fragment when nested, otherwise this fragment. Pickers and result-returning
     * screens are started on it so the outermost fragment receives the result.
     */
    private Fragment getDelegateFragment() {
        Fragment fragment = this.getParentFragment();
        if (fragment == null) {
            fragment = this;
        }
        return fragment;
    }
    /**
     * Tab fragments are created lazily by createTabFragment and cached here. After recreation
     * onCreate re-finds them in the child manager by their class-name tags.
     */
    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private FilesFragment filesFragment;
    /**
     * Taken from the UserBinderVO argument in onCreate. Many methods dereference it without a null
     * check, so they rely on onCreate having run.
     */
    protected UserBinder mUserBinder;
    protected String mLastCallNum;
    /**
     * Saved and restored by the Icepick injector, which is why it is package-private.
     */
    String mCurrentFragmentTag;
    @Override
    public void addTeamMembers(BinderObject binderObject) {
        // The invite chat settings use; its done reports back as request 124.
        Bundle argument = new Bundle();
        // The chat handed to the dialog is looked up by the binder object's id through the chat
        // settings helper.
        argument.putBoolean("isStream", true);
        argument.putParcelable("chatObj", BelrazoHelper.getInstance(
                EvrizoApplication.getInstance()).getChatById2(binderObject.getObjectId()));
        InviteToCollaborationDialog invite = new InviteToCollaborationDialog();
        invite.setArguments(argument);
        invite.show(getParentFragmentManager().beginTransaction(), "add_room");
        invite.setTargetFragment(this, 124);
    }
    /**
     * Returns true only if it actually hid a visible to-do detail fragment. A missing or already
     * hidden one yields false, and onClose ignores the result.
     */
    public boolean closeTodoDetail(){
        Fragment f = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if(f==null||f.isHidden())
            return false;
        else{
            FragmentUtil.hideFragmentWithAnimation(this.getChildFragmentManager(), f, R.anim.push_bottom_out);
            return true;
        }
    }
    @Override
    public void dismissLargerFileAlertDialog() {
        if (alertDialogListener != null) {
            MXAlertDialog.dismissAlertByListener(alertDialogListener);
        }
    }

    @Override
    public void fetchFeedBySequece(String type, long id) {
        if (id == -1) {
            id = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }
        if (id != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                mPresenter.fetchEntityBySequence("flow", id);
            } else if (type.equals("todo")) {
                mPresenter.fetchEntityBySequence("todo", id);
            } else if (type.equals("feed")) {
                mPresenter.fetchEntityBySequence("feed", id);
            } else if (type.equals("page")) {
                mPresenter.fetchEntityBySequence("page", id);
            }
        }
    }
    /**
     * The tab fragment on screen. switchTab hides it before showing the next tab, and onCreate
     * reseeds it from the container after recreation.
     */
    private Fragment currentTabFragment;
    public Fragment getCurrentTabFragment(){
        return currentTabFragment;
    }

    /**
     * Returns null without arguments. onCreate calls toUserBinder on the result directly, so
     * arguments with a UserBinderVO are required.
     */
    public UserBinderVO getUserBinderVO(){
        if(getArguments()==null)
            return null;
        return  (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    /**
     * Selects the tab decided in onCreate or restored by Icepick. A to-do passed in the arguments
     * is opened only when "arg_open_todo_detail" was true or absent.
     */
    @Override
    public void initView() {
        selectInitialTab();
        // Check and start to open pending Todo
        if (pendingTodo != null && openTodoDetail) {
            onTaskClick(pendingTodo);
        }
    }
    /**
     * A null peer only logs a warning. Otherwise the peer is wrapped as a UserImpl under
     * "call_peer_user" for the call screen.
     */
    @Override
    public void navigateToAudioCall(BinderMember peer) {
        if (peer == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putParcelable("call_peer_user", new UserImpl(peer));
        Navigator.navigateToAudioCall(getActivity (), null, arguments);
    }
    @Override
    public void navigateToMeet(ArrayList<EntityVO> entityVOs) {
    }
    /**
     * Org-public binders never get the to-do tab. Otherwise both the presenter's flag and the
     * enable_todo feature flag must be on. For example, enabled=true with the feature flag off
     * gives false, and the to-do button becomes GONE.
     */
    @Override
    public void notifyOwnerCapUpdated(boolean enabled) {
        if(mUserBinder.isOrgPublicBinder()) {
            ownerCapEnabled = false;
        } else {
            ownerCapEnabled = enabled && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
        }
        updateTabVisibility();
    }
    /**
     * Order matters: the controller and config are looked up before updateTabIcons and
     * addExtraTabs read them. Delegates and listeners are restored next, and the presenter is told
     * about the view last, once the tab bar is complete.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The registered controller is cast to ChatControllerImpl, so any object stored under
        // "ChatController" for this binder must be that class.
        chatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(mUserBinder.getBinderId(), "ChatController");
        if(chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        if(chatConfig != null) {
            // Hiding the tab bar does not stop tab switching. Fragments are still swapped by
            // switchTab through the other entry points.
            if(!chatConfig.isTabsEnabled()) {
                tabGroup.setVisibility(View.GONE);
            }
        }
        updateTabIcons();
        addExtraTabs();
        if(chatFragment != null) {
            chatFragment.setDelegate(this);
        }
        // After recreation the to-do list fragment is found by container id and re-wired, since
        // the listener set before recreation is not restored with the fragment.
        if(todoFragment!=null){
            Fragment f = todoFragment.getChildFragmentManager().findFragmentById(R.id
                    .todo_list_container);
            if(f instanceof TodoListFragment){
                TodoListFragment t= (TodoListFragment) f;
                t.setOnOpenTodoListener(this);
            }
        }
        if(mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }
    /**
     * Any non-OK result returns at once, so even PageSourceHelper never sees a cancelled request.
     * For OK results, PageSourceHelper gets the first look at every request code, then the local
     * codes below are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) { // Operation is canceled by user
            return;
        }
        String path;
        PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, data);
        switch (requestCode) {
            case 124:
            // The invite dialog's result: the InviteesVO from the data is passed to
            // presenter.invite, and the method returns without the later cases.
            if (resultCode == Activity.RESULT_OK && data != null) {
                InviteesVO inviteesVO = (InviteesVO)data.getParcelableExtra(InviteesVO.KEY);
                if(this.mPresenter!= null)
                    mPresenter.invite(inviteesVO);
            }
            return;
            case 135:
                // Case 135 is the contact pick started by openLocalContact. The contact is turned
                // into a file path, and nothing is uploaded if no path can be made. The upload
                // goes into getBinderFolder(), which is null when no folder is in the arguments.
                Uri uri = data.getData();
                path = ContactFileUtil.getContactFilePath(getActivity(), uri);
                if (path != null) {
                    File file = new File(path);

                    if (mPresenter != null) {
                        mPresenter.uploadResourceFile(getBinderFolder(), path, file.getName());
                    }
                }
                return;
            case 2012:
                // The scan screen reports its output path under "file_name". A missing data intent
                // or an empty path uploads nothing.
                path = null;
                if (data != null) {
                    path = data.getStringExtra("file_name");
                }
                Log.d(TAG, "Doc Scan file created: " + path);
                if (!TextUtils.isEmpty(path) && mPresenter != null){
                    File file = new File(path);
                    mPresenter.uploadResourceFile(getBinderFolder(), file.getPath(), file.getName());
                }
                break;
            case 132:                      // Pick files from local storage
                // Case 132 is the file browser from openLocalStorage. All picked URIs go to the
                // presenter in one call, together with the current folder.
                List<Uri> imageUris = MXFileUtil.getUriListFromIntent(data);
                Log.d(TAG, "Pick files, {}", imageUris);
                mPresenter.uploadFiles(imageUris, getBinderFolder());
                break;
            case 133: {
                Bundle bundle = data.getExtras();
                // The "join_meer_flag" extra chooses between joining the meet from the calendar VO
                // and starting it. A missing VO does neither.
                boolean joinAfterFilled = data.getBooleanExtra("join_meer_flag", false);
                if (mPresenter != null) {
                    UserBinderVO meetVO = (UserBinderVO)Parcels.unwrap(bundle.getParcelable
                            ("arg_meet_from_calendar"));
                    if (meetVO != null) {
                        if (joinAfterFilled) {
                            mPresenter.joinMeet(meetVO.toUserBinder());
                        } else {
                            mPresenter.startMeet(meetVO.toUserBinder());
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * The active chat or files tab gets the back press first. A visible to-do detail is then
     * hidden as well, so one press can do both. The result is true if either step consumed it, and
     * false lets the caller handle back itself.
     */
    @Override
    public boolean onBack() {
        boolean processed = false;
        if (mSelectedTab == TAB_CHAT) {
            if (chatFragment != null && chatFragment.onBackPressed()) {
                processed = true;
            }
        } else if (mSelectedTab == TAB_FILES) {
            if (filesFragment != null && filesFragment.onBackPressed()) {
                processed = true;
            }
        }
        Fragment fragment = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if(fragment!=null&&!fragment.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(this.getChildFragmentManager(), fragment, R.anim.push_bottom_out);
            processed = true;
        }
        return processed;

    }
    /**
     * Only on phones does a closed binder finish the activity; on tablets the screen stays.
     */
    @Override
    public void onBinderClosed() {
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }
    @Override
    public void onBinderDeleted() {
        // A delete listener registered on the chat controller takes over completely and is called
        // with a null event. Without one, the fallback is the phone-only finish also used by
        // onBinderClosed.
        if(this.chatController != null && this.chatController.getOnChatDeleteEventListener() != null) {
            this.chatController.getOnChatDeleteEventListener().onEvent(null);
        } else {
            if (AndroidUtils.isPhone(getActivity())) {
                getActivity().finish();
            }
        }
    }
    @Override
    public void onBinderFileCreatedFailed(int errorCode, String errorMessage) {
    }
    @Override
    public void onBinderFileCreatedSuccess(BinderFile file) {
        // The page viewer opens only for a file whose first page has type 0. Other files are
        // created without navigation.
        if (file != null) {
            BinderPage firstPage = file.getFirstPage();
            if (firstPage != null && firstPage.getType() == 0) {
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(mUserBinder.getBinderId());
                Navigator.navigateToPageView(getActivity(), binderObject, file);
            }
        }
    }
    /**
     * Each pending field holds the latest id asked for before onBinderLoaded; a second request
     * before load replaces the first. binderLoaded is only ever set to true here.
     */
    private String pendingFeedSequence = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    private boolean binderLoaded = false;
    @Override
    public void onBinderLoaded() {
        // Setting the flag first is required: the open methods below then take their loaded branch
        // and clear their own pending field. Replay order is feed, then page, then to-do.
        binderLoaded = true;
        if(pendingFeedSequence != null) {
            scrollToFeed(pendingFeedSequence);
        }
        if(pendingPageId != null) {
            openPage(pendingPageId);
        }
        if(pendingTodoId != null) {
            openTodo(pendingTodoId);
        }
    }
    /**
     * The three built-in buttons are matched by view id. Any other button is found by scanning for
     * the checked child. tabInc counts up with the loop index and addExtraTabs sets the tag to 0,
     * so the tab equals the child index. For example, the first extra tab after the three
     * built-ins switches to tab 3.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchTab(TAB_CHAT);
        } else if (checkedId == R.id.btn_files) {
            switchTab(TAB_FILES);
        } else if (checkedId == R.id.btn_todo) {
            switchTab(TAB_TODO);
        } else {
            int totalButtons = group.getChildCount();
            int tabInc = 0;
            for (int i = 0; i < totalButtons; ++i) {
                RadioButton btn = (RadioButton) group.getChildAt(i);
                if (btn.isChecked()) {
                    switchTab(tabInc + ((int)btn.getTag()));
                    break;
                }
                tabInc++;
            }
        }
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onClickNegative(AlertDialogFragment alertDialogFragment) {
        super.onClickNegative(alertDialogFragment);
        String tag = alertDialogFragment.getTag();
        // Tapping Cancel on the replace-file dialog sends action code 2 for the stored action id.
        // A dialog without an action id is ignored.
        if ("replace_file".equals(tag)) {
            Bundle bundle = alertDialogFragment.getArguments();
            String actionId = bundle.getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(actionId, 2);
            }
        }
    }
    @Override
    public void onClickNeutral(AlertDialogFragment alertDialogFragment) {
        super.onClickNeutral(alertDialogFragment);
        String tag = alertDialogFragment.getTag();
        // Tapping Keep both sends action code 1.
        if ("replace_file".equals(tag)) {
            Bundle bundle = alertDialogFragment.getArguments();
            String actionId = bundle.getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(actionId, 1);
            }
        }
    }
    @Override
    public void onClickPositive(AlertDialogFragment alertDialogFragment) {
        super.onClickPositive(alertDialogFragment);
        String tag = alertDialogFragment.getTag();
        // Jumping to the copied binder is done by a local broadcast of ACTION_OPEN_BINDER carrying
        // the wrapped UserBinderVO from the dialog's extras, not by direct navigation.
        if ("jump_to_target_binder".equals(tag)) {
            Bundle arguments = alertDialogFragment.getArguments();
            Parcelable parcelable = arguments.getParcelable("UserBinderVO");
            Intent intent = new Intent(SdkIntent.ACTION_OPEN_BINDER);
            intent.putExtra("UserBinderVO", parcelable);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else if ("replace_file".equals(tag)) {
            // Tapping Replace sends action code 0. Together with the neutral and negative
            // handlers, this maps Replace, Keep both and Cancel to 0, 1 and 2.
            Bundle bundle = alertDialogFragment.getArguments();
            String actionId = bundle.getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(actionId, 0);
            }
        }
    }
    @Override
    public void onClose() {
        closeTodoDetail();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Throws if the arguments hold no UserBinderVO, since getUserBinderVO's result is used
        // without a check.
        mUserBinder = getUserBinderVO().toUserBinder();
        if (mUserBinder != null) ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        FragmentManager fm = super.getChildFragmentManager();
        if (savedInstanceState != null) {
            // Only runs on recreation. getTabFragmentTag is safe this early because built-in tabs
            // never touch tabGroup, which is not bound until onViewCreated. These tags match the
            // class simple names that switchTab adds fragments under.
            Fragment fragment = fm.findFragmentByTag(getTabFragmentTag(TAB_CHAT));
            if (fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
            }
            fragment = fm.findFragmentByTag(getTabFragmentTag(TAB_TODO));
            if (fragment instanceof TodoFragment) {
                todoFragment = (TodoFragment) fragment;
            }
            fragment = fm.findFragmentByTag(getTabFragmentTag(TAB_FILES));
            if (fragment instanceof FilesFragment) {
                filesFragment = (FilesFragment) fragment;
            }

        }
        // Null on a fresh start. After recreation it is whichever fragment the child manager
        // reports for the content container.
        currentTabFragment=fm.findFragmentById(R.id.content_container);
        // Restores mSelectedTab before the fresh-start check below. A restored selection therefore
        // survives, because that check runs only when there is no saved state.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "Open binder: {}", mUserBinder.getBinderId());
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(mUserBinder);
        // Only a fresh start reads the tab from the arguments, so a restored selection is not
        // overwritten. "arg_jump_to_tab" wins over "@BELRAZO_BINDER_TARGET_VIEW@", and the latter
        // defaults to the chat tab.
        if (savedInstanceState == null) {
            // Init tabs
            if(arguments.containsKey("arg_jump_to_tab")) {
                // getInt without a default returns 0, which is TAB_CHAT, if the key holds no int.
                mSelectedTab = arguments.getInt("arg_jump_to_tab");
            } else {
                mSelectedTab = getInitialTab();
            }
        }
        // Initialize Todo
        if (savedInstanceState == null && arguments.containsKey("BinderTodoVO")) {
            // A to-do in the arguments is only parked here. initView opens it once the view is
            // ready, and only on a fresh start, so recreation does not reopen it.
            BinderTodoVO todoVO = (BinderTodoVO) Parcels.unwrap(arguments.getParcelable("BinderTodoVO"));
            if (todoVO != null) {
                pendingTodo = todoVO.toBinderTodo();
            }
            openTodoDetail = arguments.getBoolean("arg_open_todo_detail", true);
        }
        // Notifications for this binder are cleared on open, and this presenter becomes the one
        // BinderEventListener reports to.
        NotificationHelper.clearNotificationByBinderId(mUserBinder.getBinderId());
        BinderEventListener.setActivePresenter(mPresenter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater myInflater;
        // The MXTheme wrapper is applied on tablets, and also whenever isFragmentUsedBySDK() is
        // true, which it is in this class.
        if (AndroidUtils.isTablet(getActivity()) || isFragmentUsedBySDK()) {
            myInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme));
        } else {
            myInflater = inflater;
        }
        mRootView = myInflater.inflate(R.layout.fragment_binder, container, false);
        return mRootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingTodo = null;
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onFileEntryClick(int id, View view, Bundle bundle) {

        // The entry's bundle is merged into this fragment's own arguments, which getBinderFolder
        // and getRequestFrom read later when results come back. Removing the old folder first
        // means an entry without a folder does not inherit the previous folder.
        if (super.getArguments() == null) super.setArguments(new Bundle());
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        super.getArguments().putAll(bundle);
        BinderFolder folder = getBinderFolder();

        if (120 == id) {
            openSelectBinder();
        } else if (320 == id) {
            takePhoto();
        } else if (330 == id) {
            takeVideo();
        } else if (300 == id) {
            // The photo picker's read-only flag is the inverse of the app-in-container feature
            // flag.
            openPhotoPicker(!Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (310 == id) {
            pickVideos();
        } else if (70 == id) {
            String from = bundle.getString("REQUEST_FROM");

            String title = ApplicationDelegate.getString(R.string.Whiteboard) + "_" +
                    DateFormatUtil.getLocalDateTimeString(getActivity());

            // The whiteboard is sized to the screen width and height from getWidthAndHeight. A
            // chat request creates it with no folder, a files request creates it in the current
            // folder, and any other source creates nothing.
            int sz[] = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                if ("CHAT".equals(from)) {
                    mPresenter.createWhiteboardFile(null, sz[0], sz[1], title);
                } else if ("FILES".equals(from)) {
                    mPresenter.createWhiteboardFile(folder, sz[0], sz[1], title);
                }
            }
        } else if (60 == id) {
            String from = bundle.getString("REQUEST_FROM");
            if ("CHAT".equals(from)) {
                // The web note editor reports back to the delegate fragment with request 300. The
                // note gets a folder only when the request came from the files tab.
                WEditorFragment.createWebNote(
                        getActivity(), getDelegateFragment(), 300, null, mUserBinder);

            } else if ("FILES".equals(from)) {
                WEditorFragment.createWebNote(
                        getActivity(), getDelegateFragment(), 300, folder, mUserBinder);
            }
        } else if (130 == id) {
            // The event id is set on the manager before the login screen opens.
            XeAgentManager.setEventId(145);
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.ACTIVITY_STANDALONE_CONTAINER),
                    XeAgentLoginFragment.class.getName(), null);
        } else if (40 == id) {
            openLocalStorage();
        } else if (80 == id) {
            String from = bundle.getString("REQUEST_FROM");
            if ("CHAT".equals(from)) {
                WebClipFragment.show(mUserBinder, null);
            } else if ("FILES".equals(from)) {
                WebClipFragment.show(mUserBinder, folder);
            }
        } else if (FileImportEntry.ID_MORE == id) {
            // The presenter gets the first chance at the More entry. Only when it returns false
            // does the repositories screen open with the entry's bundle.
            if (!mPresenter.handleMoreBtnClick(getActivity(), folder)) {
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                        RepositoriesFragment.class.getName(), bundle);
            }
        } else if (110 == id) {
            // A location callback registered through MXUICustomizer replaces the built-in location
            // picker, but only when the binder is known.
            if(MXUICustomizer.getOnLocationClickedCallback() != null && mUserBinder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(mUserBinder.getBinderId(), null);
            } else {
                openLocation();
            }
        } else if (90  == id) {
            if (chatFragment!=null){
                chatFragment.showSendTodoViews();
            }
        } else if (50 == id) {
            openBinderClip();
        } else if (0 == id) {
            if(filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (100  == id) {
            openLocalContact();
        } else if (10 == id) {
            scanDocument();
        } else {
            // Assume the left options are associated with cloud storage.
            PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            // Without a partner factory or a cloud provider, unknown ids are dropped silently. The
            // entry id is passed through unchanged as the provider's chooser id. A chat request
            // sends no folder, while a files request forwards the stored folder VO parcelable.
            if(factory != null) {
                CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                if(provider != null) {
                    Bundle params = new Bundle();
                    params.putString("downloads",
                            ApplicationDelegate.getInstance().getAppDataFolder());
                    String from = bundle.getString("REQUEST_FROM");
                    params.putString("REQUEST_FROM", from);
                    params.putBoolean("flattened", false);

                    if ("CHAT".equals(from)) {
                    } else if ("FILES".equals(from)) {
                        params.putParcelable("BinderFolderVO",
                                getArguments().getParcelable("BinderFolderVO"));
                    }
                    provider.startFileChooser(getActivity(), id, params);
                }
            }
        }
    }

    @Override
    public void onInviteSentFailed(int errorCode, String errorMessage) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, errorMessage);
    }
    @Override
    public void onInviteSentSuccess() {

    }
    @Override
    public void onPostExecute(Message msg) {
        // Picker results that come back as messages are routed by handlePostResult, which ignores
        // anything else.
        handlePostResult(msg);
    }
    @Override
    public void onResume() {
        // Set again on every resume, so the active presenter is the one belonging to the most
        // recently resumed instance.
        BinderEventListener.setActivePresenter(mPresenter);
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The opened binder is set while the fragment is started and cleared again in onStop.
        if (mUserBinder != null) ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }
    @Override
    public void onSwipe(int direction) {

    }

    /**
     * Opens a to-do from user taps without forcing its detail view.
     */
    public boolean onTaskClick(AbsTodo todo) {
        return this.onTaskClick(todo, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTabButton = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTabButton = (RadioButton) view.findViewById(R.id.btn_files);
        todoTabButton = (RadioButton) view.findViewById(R.id.btn_todo);

        // The listener must be set before selectInitialTab runs, because that method only checks a
        // button and relies on this listener to switch.
        tabGroup.setOnCheckedChangeListener(this);

        contentView = view.findViewById(R.id.content);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The header-height callback is told only when the content's top edge moves. It
                // receives the new top within the parent and the on-screen y position from
                // getLocationOnScreen.
                if(top != oldTop) {
                    if (MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                        int[] loc = new int[2];
                        contentView.getLocationOnScreen(loc);
                        MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, loc[1]);
                    }
                }
            }
        });
    }
    @Override
    public void openFlowDetail(BinderFlow flow) {
        Log.i(TAG, "openFlowDetail: flow={}", flow);
        Navigator.navigateToFlow(getContext(), flow, false);
    }
    /**
     * Starts the contact pick on this fragment with request 135, and only if some activity can
     * handle ACTION_PICK on contacts; otherwise it does nothing.
     */
    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_READ_CONTACTS, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        if (AndroidUtils.isIntentAvailable(getActivity(), intent)) {
                            startActivityForResult(intent, 135);
                        }
                    }
                });
    }
    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_READ_EXTERNAL_STORAGE, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        // The file browser is started on the delegate fragment with request 132
                        // and its flag set to true.
                        GalleryUtil.startFileBrowser(getDelegateFragment(), 132, true);
                    }
                });
    }
    @Override
    public void openTargetBinderAfterCopied(UserBinder userBinder) {
        // The dialog asks before jumping to the copy's destination. Its VO travels in the extras
        // so onClickPositive can broadcast it. No negative handler exists for this tag, so "No"
        // just closes the dialog.
        if (userBinder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(StringUtils2.encode(StringUtils2.normalize(getString(R.string.NO))), this);
        Bundle bundle = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(userBinder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    /**
     * Before load the id is only parked. After load an all-digit id is treated as a page sequence
     * number and anything else as a page id. For example, "123" fetches page sequence 123, while
     * "p1" opens a BinderPage with id "p1" in this binder.
     */
    public void openPage(String feedSequence) {
        if(!this.binderLoaded) {
            this.pendingPageId = feedSequence;
        } else {
            this.pendingPageId = null;
            if(isNumericId(feedSequence)) {
                fetchFeedBySequece("page", Long.valueOf(feedSequence));
            } else {
                BinderPage binderPage  = new BinderPage();
                binderPage.setId(feedSequence);
                binderPage.setObjectId(mUserBinder.getBinderId());
                showBinderPage(binderPage);
            }
        }
    }

    @Override
    public void openTodo(AbsTodo todo, boolean autoOpenDetail) {
        // A to-do action listener on the chat controller replaces built-in navigation. In that
        // case autoOpenDetail is not used.
        if(this.chatController != null && this.chatController.getOpenTodoActionListener() != null) {
            this.chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            onTaskClick(todo, autoOpenDetail);
        }
    }

    @Override
    public void openTodoActivities(BinderTodo todo) {
        Bundle bundle = new Bundle();
        // The to-do, its object and its binder are identified by id only. The comments screen
        // opens with the keyboard closed.
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        bundle.putBoolean("openKeyboard", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(
                Navigator.ACTIVITY_CONTAINER), TodoCommentsFragment.class.getName(),
                bundle);
    }

    private void handleTakenVideo(ImageProcessor.VideoInfo video) {
        // Unlocked before the null check, undoing takeVideo's lock even when capture produced
        // nothing. Camera results go to the current folder only when the request came from the
        // files tab.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (video == null) return;
        Log.d(TAG, "onTakeVideo() succeed");
        // REQUEST_FROM was stored into the arguments by onFileEntryClick.
        BinderFolder folder = "FILES".equals(getRequestFrom()) ? getBinderFolder() : null;
        if (mPresenter != null) {
            mPresenter.createVideoFile(video, folder);
        }
    }
    @Override
    public void scrollToFeed(BinderFeed feed) {
        // A null feed is ignored. Otherwise event 128 is posted with the feed, the same event the
        // string overload and updateWithArgs post.
        if (feed != null) {
            ActionEvent actionEvent = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(actionEvent);
        }
    }
    /**
     * TAB_NONE is ignored. The current tab is hidden, then the target tab is either shown again
     * or, if it is not found by tag or not added, created and added under its class simple name.
     * For example, the first switch from chat to files hides ChatFragment and adds FilesFragment
     * under "FilesFragment". A fragment found but not added is still reused, because
     * createTabFragment returns the cached field.
     */
    private void switchTab(int tab) {
        if (tab == TAB_NONE) {
            return;
        }
        UIDevice.hideSoftKeyboard(getActivity());
        mSelectedTab = tab;
        Log.i(TAG, "Switch to tab: {}", tab);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String newTag = getTabFragmentTag(tab);
        if(currentTabFragment!=null){
            transaction.hide(currentTabFragment);
        }
        Fragment currentFragment = fm.findFragmentByTag(newTag);
        if (currentFragment == null || !currentFragment.isAdded()) {
            currentFragment = createTabFragment(tab);
            transaction.add(R.id.content_container, currentFragment, currentFragment.getClass().getSimpleName());
        }else{
            if(currentFragment.isAdded()){
                transaction.show(currentFragment);
            }
        }
        currentTabFragment=currentFragment;
        // commitAllowingStateLoss lets a switch after the state is saved go through without an
        // exception, at the cost that the change may not survive recreation.
        transaction.commitAllowingStateLoss();
    }
    private BinderFolder getBinderFolder() {
        Bundle args = super.getArguments();
        // Unwraps the Parceler-wrapped folder VO, and returns null when no folder key exists.
        return args.containsKey("BinderFolderVO") ? ((BinderFolderVO) Parcels.unwrap(
                super.getArguments().getParcelable("BinderFolderVO"))).toBinderFolder() : null;
    }
    private String getRequestFrom() {
        if (super.getArguments() == null) return null;
        Bundle args = super.getArguments();
        // Null when there are no arguments or the key is absent, so the handlers then upload
        // without a folder.
        return args.getString("REQUEST_FROM");
    }
    @Override
    public void navigateToMeet(String binderName) {
        Bundle bundle = new Bundle();
        // The binder name is not used; the meet screen gets an empty bundle.
        Navigator.navigateToMeet(getContext(), bundle);
    }
    public boolean onTaskClick(AbsTodo task, boolean openTodoDetail) {
        // Event 108 is posted with the task and start-from tag 2 before any navigation, for every
        // task type. Tasks that are neither BinderTodo nor BinderFlow only get the event.
        ActionEvent event = new ActionEvent(108);
        event.setTag(task);
        Bundle extras = new Bundle();
        extras.putInt("arg_start_from_tag",
                2);
        event.setArguments(extras);
        BusProvider.getInstance().post(event);

        Bundle bundle = new Bundle();

        if(task instanceof BinderTodo) {
            // The to-do's detail screen (TodoDetailsFragment is the thread of a flow, which a
            // plain to-do has not).
            startActivity(TodoDetailActivity.getStartIntent(getActivity(), (BinderTodo) task));
        } else if(task instanceof BinderFlow) {
            // The flow VO bundle built here is not handed to the navigation call. navigateToFlow
            // receives the flow itself and openTodoDetail.
            BinderFlowVO flowVO = new BinderFlowVO();
            BinderFlow flow = (BinderFlow) task;
            flowVO.copyFrom(flow);
            bundle.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
            Navigator.navigateToFlow(getActivity(), flow, false, openTodoDetail);
        }

        // Returns false for every task.
        return false;
    }

    /**
     * Each extra tab becomes an inflated button. Tag 0 makes onCheckedChanged's offset zero, and
     * the ChatTab under tag_key_1 is what createTabFragment and getTabFragmentTag read. A title
     * resource of 0 falls back to the "Other" string.
     */
    private void addExtraTabs() {
        if(chatController != null && chatController.getExtraTabs() != null && !chatController.getExtraTabs().isEmpty()) {
            List<ChatController.ChatTab> tabs = chatController.getExtraTabs();
            for(ChatController.ChatTab t : tabs) {
                int titleResId = R.string.Other;
                if(t.getTitleResId() != 0) {
                    titleResId = t.getTitleResId();
                }
                RadioButton tabButton = (RadioButton) LayoutInflater.from(this.getContext()).inflate(R.layout.layout_binder_tabbutton, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0F;
                layoutParams.gravity = Gravity.CENTER;
                tabButton.setText(titleResId);
                ((TabControlButton)tabButton).setDrawableRes(t.getTabIconResId());
                tabButton.setLayoutParams(layoutParams);
                // The plain tag is the Integer 0; onCheckedChanged casts it back to int.
                tabButton.setTag(0);
                tabButton.setTag(R.id.tag_key_1, t);
                if(tabGroup != null) {
                    tabGroup.addView(tabButton);
                }
            }
            if(!tabs.isEmpty()) {
                // Once extra tabs exist, every child, including the three built-in buttons, gets
                // equal weight, so all tabs share the width evenly.
                for(int i = 0; i < tabGroup.getChildCount(); i ++) {
                    View child = tabGroup.getChildAt(i);
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    l.weight = 1;
                    l.gravity = Gravity.CENTER;
                    child.setLayoutParams(l);
                }
                tabGroup.invalidate();
            }
        }
    }
    /**
     * The same park-or-open rule as openPage. An all-digit value is fetched as a to-do sequence,
     * and anything else becomes a BinderTodo id in this binder, opened through showTodoDetail with
     * its detail view forced.
     */
    public void openTodo(String todoSequence) {
        if(!this.binderLoaded) {
            this.pendingTodoId = todoSequence;
        } else {
            this.pendingTodoId = null;
            if(isNumericId(todoSequence)) {
                fetchFeedBySequece("todo", Long.valueOf(todoSequence));
            } else {
                BinderTodo binderTodo  = new BinderTodo();
                binderTodo.setId(todoSequence);
                binderTodo.setObjectId(mUserBinder.getBinderId());
                showTodoDetail(binderTodo);
            }
        }
    }

    private void handleTakenPhoto(ImageProcessor.BitmapInfo pic) {
        // handlePostResult sends single picked photos here as well as taken ones, so the rotation
        // unlock also runs after a gallery pick.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (pic == null) return;
        Log.d(TAG, "onTakePhoto() succeed");
        BinderFolder folder = "FILES".equals(getRequestFrom()) ? getBinderFolder() : null;
        if (mPresenter != null) {
            mPresenter.createImageFile(pic, folder);
        }
    }
    /**
     * The same park-or-open rule as openPage. A non-numeric id is posted as a feed scroll event,
     * and a numeric one is fetched as a feed sequence.
     */
    public void scrollToFeed(String feedSequence) {
        if(!this.binderLoaded) {
            this.pendingFeedSequence = feedSequence;
        } else {
            this.pendingFeedSequence = null;
            if(isNumericId(feedSequence)) {
                fetchFeedBySequece("feed", Long.valueOf(feedSequence));
            } else {
                BinderFeed binderFeed = new BinderFeed();
                binderFeed.setId(feedSequence);
                binderFeed.setObjectId(mUserBinder.getBinderId());
                ActionEvent actionEvent = new ActionEvent(binderFeed, 128);
                BusProvider.getInstance().post(actionEvent);
            }
        }
    }
    @Override
    public void setBinderCover(String coverUrl) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setViewPagerScrollEnable(boolean enabled) {
        if(!enabled && chatConfig != null && !chatConfig.isTabsEnabled()) {

        }
    }
    @Override
    public void showAudioCallProgress() {
        // The progress HUD is shown with the "Connecting" text.
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showBinderPage(BinderPage binderPage) {
        BinderObject object = new BinderObject();
        object.setObjectId(mUserBinder.getBinderId());
        Navigator.navigateToPageView(getActivity(), object, binderPage);
    }

    @Override
    public void showBinderSetting(boolean isOpen) {
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public void showDetailFlow(BinderFlow binderFlow) {
        openFlowDetail(binderFlow);
    }

    @Override
    public void showLargerFileUploadAlert() {
        // The listener is created once and reused, so repeated alerts share it until a cancel
        // resets it.
        if (alertDialogListener == null) {
            alertDialogListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    alertDialogListener = null;
                }
            };
        }
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), alertDialogListener);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }
    @Override
    public void showReplaceFileView(String fileName, String actionId) {
        String tipMsg = ApplicationDelegate.getString(R.string
                .a_file_name_has_already_been_shared_in_this_conversation, fileName);
        // The neutral and negative labels are upper-cased before being set. The action id travels
        // in the dialog extras so the click handlers can report it.
        String neutralBtn = getString(R.string.Keep_both).toUpperCase();
        String negativeBtn = getString(R.string.Cancel).toUpperCase();
        Bundle bundle = new Bundle();
        bundle.putString("action_id", actionId);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Replace_title)
                .setMessage(tipMsg)
                .setPositiveButton(R.string.Replace, this)
                .setNeutralButton(neutralBtn, this)
                .setNegativeButton(negativeBtn, this)
                .setExtras(bundle);
        super.showDialog(builder.create(), "replace_file");
    }
    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }
    @Override
    public void showTodoDetail(AbsTodo todo) {
        openTodo(todo, true);
    }
    @Override
    public void showUploadFileErrorDialog(int errorCode, String subfieldMessage) {
        // Only errors 2050 and 2040 produce an alert, showing the unsupported-file and malware
        // messages respectively. Other codes show nothing.
        if(errorCode == 2050) {
            MXAlertDialog.showAlert(this.getContext(), this.getString(R.string
                    .file_not_support), null);
        }else if (errorCode == 2040) {
            MXAlertDialog.showAlert(this.getContext(), this.getString(R.string.malware_detected), null);
        }
    }
    @Override
    public void switchToChatTab() {
        // Checking the chat button goes through onCheckedChanged, so this also hides the current
        // tab fragment.
        tabGroup.check(R.id.btn_chat);
    }

    @Override
    public void switchToTodo(BinderTodo todo) {
        // To-dos of another binder, or calls before mUserBinder is set, are skipped.
        if(todo == null || mUserBinder == null || !todo.getBinderId().equals(mUserBinder.getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        onTaskClick(todo);
    }

    @Override
    public void updateCallButton(boolean isOpen) {
    }

    @Override
    public void updateMembersCount(int memberCnt) {
    }

    @Override
    public void updateViews() {
    }
    public void updateWithArgs(Bundle extras) {
        if (extras == null) {
            Log.e(TAG, "updateWithArgs extras is null");
            return;
        }
        // getInt returns 0 when the key is missing, and 0 is TAB_CHAT. So extras without a target
        // view still jump to chat, and only an explicit -1 keeps the current tab.
        int targetTab = extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
        if (targetTab != TAB_NONE) {
            mSelectedTab = targetTab;
            selectInitialTab();
        }
        BinderFeedVO binderFeedVO = (BinderFeedVO) Parcels.unwrap(
                extras.getParcelable("BinderFeedVO"));
        if (binderFeedVO != null) {
            // A feed in the extras is turned into a scroll event 128 on the bus.
            BinderFeed feed = binderFeedVO.toBinderFeed();
            ActionEvent event = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(event);
        }

        BinderTodoVO todoVO = (BinderTodoVO) Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
        if (todoVO != null) {
            BinderTodo data = todoVO.toBinderTodo();
            if (data != null) {
                onTaskClick(data);
            }
        }
        // Pass the open-in extra on to the chat fragment.
        if (chatFragment != null) {
            // The extra is copied into this fragment's arguments, which the chat fragment was
            // given. checkOpenIn runs whenever the chat fragment exists, even without the extra.
            if(extras.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder", extras.getParcelable("extra_open_in_binder"));
            }
            chatFragment.checkOpenIn();
        }
    }

    private void handlePostResult(Message msg) {
        // Only messages with what 1012 and a data bundle are handled. arg1 names the
        // image-processor action, and obj carries the payload whose type depends on it. Unknown
        // actions are ignored.
        if (msg.what != 1012 || msg.getData() == null) {
            return;
        }
        int reqCode = msg.arg1;
        if (reqCode == ImageProcessor.ACTION_PICK_VIDEO) {
            handlePickedVideo((ImageProcessor.VideoInfo) msg.obj);
        } else if (reqCode == ImageProcessor.ACTION_TAKE_VIDEO) {
            handleTakenVideo((ImageProcessor.VideoInfo) msg.obj);
        } else if (reqCode == ImageProcessor.ACTION_TAKE_PHOTO || reqCode == ImageProcessor.ACTION_PICK_PHOTO) {
            handleTakenPhoto((ImageProcessor.BitmapInfo) msg.obj);
        } else if (reqCode == ImageProcessor.ACTION_PICK_PHOTOS) {
            handlePickedPhotos((List<ImageProcessor.BitmapInfo>) msg.obj);
        } else if (reqCode == ImageProcessor.ACTION_GEO_LOCATION) {
            handleGeoLocation((ImageProcessor.BitmapInfo) msg.obj);
        }
    }

    private void handlePickedVideo(ImageProcessor.VideoInfo video) {
        if (video == null) return;
        Log.d(TAG, "onPickVideos() - succeed");
        BinderFolder folder = "FILES".equals(getRequestFrom()) ? getBinderFolder() : null;
        if (mPresenter != null) {
            mPresenter.createVideoFile(video, folder);
        }
    }
    private void handlePickedPhotos(List<ImageProcessor.BitmapInfo> pics) {
        Log.d(TAG, "onPickPhotos()");
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        BinderFolder folder = "FILES".equals(getRequestFrom()) ? getBinderFolder() : null;
        // One photo goes through createImageFile. Any other count, an empty list included, goes
        // through createImageFiles.
        if (pics.size() == 1) {
            ImageProcessor.BitmapInfo pic = pics.get(0);
            if (mPresenter != null) {
                mPresenter.createImageFile(pic, folder);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createImageFiles(pics, folder);
            }
        }
    }
    private void handleGeoLocation(ImageProcessor.BitmapInfo pic) {
        Log.d(TAG, "onGeoLocation()");
        if (pic == null) {
            Log.e(TAG, "Invalid parameters location=" + pic);
            return;
        }
        BinderFolder folder = "FILES".equals(getRequestFrom()) ? getBinderFolder() : null;
        // The location file's default name is derived by BinderPageUtil from the captured location
        // image.
        String name = BinderPageUtil.getGeoLocationFileDefaultName(pic, getActivity());
        if (mPresenter != null) {
            mPresenter.createLocationFile(pic, folder, name);
        }
    }
    /**
     * Only strings made entirely of ASCII digits count: "0042" is numeric, while "-5", "12a" and "
     * 7" are not. Empty input is rejected before the pattern check.
     */
    private boolean isNumericId(String id) {
        if(StringUtils2.isEmpty(id)) {
            return false;
        }
        if(id.matches("[0-9]+")) {
            return true;
        }
        return false;
    }
    /**
     * Built-in tabs are created once and cached in their fields. The same arguments Bundle
     * instance is set on each, not a copy. Extra tabs take the fragment from the ChatTab stored on
     * the button at child index tab, and return null when that child has no ChatTab.
     */
    private Fragment createTabFragment(int tab) {
        Fragment fragment = null;
        if (tab == TAB_CHAT) {
            if (chatFragment == null) {
                chatFragment = new ChatFragment();
                Bundle argument = getArguments();
                // A non-numeric pending feed is handed to the new chat fragment as a BinderFeedVO
                // argument and then cleared. For example, a pending "f9" becomes a feed with item
                // id "f9" in this binder, while a numeric one stays pending for onBinderLoaded.
                if(pendingFeedSequence != null && !isNumericId(pendingFeedSequence)) {
                    BinderFeedVO feed = new BinderFeedVO();
                    feed.setItemId(pendingFeedSequence);
                    feed.setObjectId(mUserBinder.getBinderId());
                    argument.putParcelable("BinderFeedVO", Parcels.wrap(feed));
                    pendingFeedSequence = null;
                }
                chatFragment.setArguments(argument);
                Log.i(TAG, "First time to init chat fragment");
            }
            chatFragment.setUserVisibleHint(true);
            chatFragment.setDelegate(this);
            fragment = chatFragment;
        } else if (tab == TAB_TODO) {
            if (todoFragment == null) {
                todoFragment = new TodoFragment();
                Bundle args = getArguments();
                todoFragment.setArguments(args);
            }
            // If the list fragment is not there yet, the handler polls for it every second and
            // attaches the listener once it appears.
            if(todoFragment.getTodoListFragment() == null) {
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                todoFragment.getTodoListFragment().setOnOpenTodoListener(this);
            }
            todoFragment.setUserVisibleHint(true);
            fragment = todoFragment;
        } else if (tab == TAB_FILES) {
            if (filesFragment == null) {
                filesFragment = FilesFragment.newInstance();
                Bundle args = getArguments();
                filesFragment.setArguments(args);
            }
            filesFragment.setUserVisibleHint(true);
            fragment = filesFragment;
        } else {
            View tabbtnView = (RadioButton) tabGroup.getChildAt(tab);
            if(tabbtnView != null) {
                if(tabbtnView.getTag(R.id.tag_key_1) != null && tabbtnView.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    ChatController.ChatTab ctab = (ChatController.ChatTab) tabbtnView.getTag(R.id.tag_key_1);
                    fragment = ctab.getFragment();
                }
            }
        }
        return fragment;
    }
    /**
     * Built-in tabs map to their fragment class's simple name without touching the view. Extra
     * tabs read the button at child index tab, so they need tabGroup to be bound; when no ChatTab
     * is found the result is null.
     */
    private String getTabFragmentTag(int tab) {
        String tag = null;
        if (tab == TAB_CHAT) {
            tag = ChatFragment.class.getSimpleName();
        } else if (tab == TAB_FILES) {
            tag = FilesFragment.class.getSimpleName();
        } else if (tab == TAB_TODO) {
            tag = TodoFragment.class.getSimpleName();
        } else {
            View tabbtnView = (RadioButton) tabGroup.getChildAt(tab);
            if(tabbtnView != null) {
                if(tabbtnView.getTag(R.id.tag_key_1) != null && tabbtnView.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    ChatController.ChatTab ctab = (ChatController.ChatTab) tabbtnView.getTag(R.id.tag_key_1);
                    return ctab.getFragment().getClass().getSimpleName();
                }
            }
        }
        return tag;
    }
    /**
     * Defaults to true. Only a fresh onCreate with a BinderTodoVO argument can set it, from
     * "arg_open_todo_detail".
     */
    private Boolean openTodoDetail = Boolean.TRUE;
    private BinderTodo pendingTodo=null;
    private int getInitialTab() {
        if (getArguments() == null) {
            return TAB_CHAT;
        }
        // Returns TAB_CHAT when there are no arguments or the target-view key is missing.
        return getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", TAB_CHAT);
    }
    private void openPhotoPicker(boolean readOnly) {
        Log.d(TAG, "pickPhotos()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity,
                PermissionHelper.REQUEST_CODE_PICK_PHOTO, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        // Picked photos come back for REQUEST_PICK_PHOTOS on the delegate
                        // fragment, and are handled through handlePickedPhotos once the message
                        // arrives.
                        GalleryUtil.pickPhotos(getDelegateFragment(), PageSourceHelper.REQUEST_PICK_PHOTOS, readOnly);
                    }
                });
    }
}
