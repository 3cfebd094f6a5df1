/*
 * Builds the page viewer in code: a BinderPager filling a frame, with the inflated action panel
 * over it, and this fragment as the panel's listener. The pager's CorePagerVO is built from the
 * fragment arguments before the pager is attached. Pager events close the viewer when no pages are
 * left, end editing when the page changes, and turn taps into panel toggles or into audio and
 * video playback. Each panel action reaches the page in view through currentContainer. The signing
 * steps also keep viewedSignFile, set shared state in AnnotationDataMgr, and get the results of
 * the signers and sign-now screens through onActivityResult.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.SignatureFileInteractorImpl;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.BinderPagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.pageview.sign.SignSendFragment;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

/**
 * The page viewer: a BinderPager over the pages PagerActivity's extras name ("binderId", the
 * opened "entity" and its "folder", or the attachments of a "flow", "todo" or "transaction"), and
 * the annotating and signing of the page in view. Signing sets the stage and the signers in
 * AnnotationDataMgr and starts it on the page's container.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener {
    private static final String TAG = "PagerFragmentImpl";
    /**
     * These request codes let onActivityResult tell apart the screens this fragment opens for a
     * result.
     */
    private static final int REQUEST_EDIT_WEB_NOTE = 1101;
    private static final int REQUEST_SELECT_SIGNERS = 1102;
    private static final int REQUEST_SIGN_NOW = 1103;

    private BinderPager pager;
    private BinderPagerAdapter adapter;
    /**
     * True between setEditing(true) and setEditing(false). While it is true, swiping is off and
     * back ends editing first.
     */
    private boolean editing;
    private PageDetailActionPanel actionPanel;
    /** The file whose signers are being picked. */
    private BinderFile signingFile;
    /** The file out for signing in view, which its SIGN signs. */
    private SignatureFile viewedSignFile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        pager = new BinderPager(inflater.getContext());
        // The fragment adapter places its page fragments by the container's view id, so a pager
        // built in code needs one.
        pager.setId(View.generateViewId());
        // The child fragment manager ties the page fragments to this fragment's lifetime.
        adapter = new BinderPagerAdapter(getChildFragmentManager());
        // The tag must be set before the pager is attached, because the pager reads it in
        // onAttachedToWindow to start its presenter.
        pager.setTag(buildPagerVO(getArguments()));
        pager.setAdapter(adapter);
        pager.setOnCorePagerListener(new com.belrazo.binder.ui.pager.CorePagerView.OnCorePagerListener() {
            @Override
            public void notifyFileUpdated(BinderFile binderFile) {
            }

            @Override
            public void sortFiles(java.util.List<EntityBase> files) {
            }

            @Override
            public boolean showFileDeleteDialog() {
                return false;
            }

            @Override
            public void notifyPageSelected(int position) {
                // A page change while editing turns editing off and lets swiping work again.
                if (editing) {
                    setEditing(false);
                }
            }

            @Override
            public void notifyPagerEmpty() {
                // An empty pager closes the activity. getActivity is null once the fragment is
                // detached, and then nothing happens.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated against root for its layout params but not attached yet. It is added after the
        // pager, so the FrameLayout draws it on top.
        actionPanel = (PageDetailActionPanel) inflater.inflate(R.layout.page_detail_action_panel, root, false);
        actionPanel.setOnActionPanelEventListener(this);
        root.addView(actionPanel);
        pager.setOnPageContainerListener(new BinderPager.OnPageContainerListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent event) {
                // Every tap on a page that does not play toggles the panel.
                actionPanel.onSingleTap();
            }

            @Override
            public void onLongTapConfirmed(MotionEvent event) {
            }

            @Override
            public void onPlayAudio(String audioUrl) {
                // The string comes from BinderPager, which prefers the page's local vector path
                // over its URL.
                CoreDeviceUtil.playAudio(getActivity(), Uri.parse(audioUrl));
            }

            @Override
            public void onPlayVideo(String videoUrl, String videoMimeType) {
                CoreDeviceUtil.playVideo(getActivity(), Uri.parse(videoUrl), videoMimeType, true);
            }
        });
        return root;
    }

    /** What the pager shows, from PagerActivity's extras. */
    private static CorePagerVO buildPagerVO(Bundle args) {
        CorePagerVO vo = new CorePagerVO();
        if (args == null) {
            return vo;
        }
        // A BinderObject is made even when the id is missing, so getBinder is never null once
        // arguments exist.
        vo.setBinder(new BinderObject(args.getString("binderId")));
        // The opened entity is looked up under three keys in order, and the first one present
        // wins.
        Object entity = unwrap(args, "entity");
        if (entity == null) {
            entity = unwrap(args, PagerActivity.ARG_ENTITY_FILE);
        }
        if (entity == null) {
            entity = unwrap(args, PagerActivity.ARG_ENTITY_PAGE);
        }
        // Only a page VO or a file VO becomes the opened page; anything else under those keys is
        // ignored.
        if (entity instanceof BinderPageVO) {
            vo.setOpenedPage(((BinderPageVO) entity).toBinderPage());
        } else if (entity instanceof BinderFileVO) {
            vo.setOpenedPage(((BinderFileVO) entity).toBinderFile());
        }
        Object folder = unwrap(args, "folder");
        if (folder instanceof BinderFolderVO) {
            vo.setOpenedFolder(((BinderFolderVO) folder).toBinderFolder());
        } else if (vo.getOpenedPage() != null) {
            // With no folder argument, the folder comes from the opened page's file, or from the
            // opened file itself, and it can still be null.
            vo.setOpenedFolder(parentFolder(vo.getOpenedPage()));
        }
        Object flow = unwrap(args, "flow");
        if (flow instanceof BinderFlowVO) {
            vo.setFlow(((BinderFlowVO) flow).toBinderFlow());
        }
        Object todo = unwrap(args, "todo");
        if (todo instanceof BinderTodoVO) {
            vo.setTodo(((BinderTodoVO) todo).toBinderTodo());
        }
        Object transaction = unwrap(args, "transaction");
        if (transaction instanceof BinderTransactionVO) {
            vo.setTransaction(((BinderTransactionVO) transaction).toBinderTransaction());
        }
        return vo;
    }

    private static Object unwrap(Bundle args, String key) {
        Parcelable parcelable = args.getParcelable(key);
        // The Parceler wrapper is unwrapped back into its VO, and a missing key gives null.
        return parcelable == null ? null : Parcels.unwrap(parcelable);
    }

    private static BinderFolder parentFolder(EntityBase page) {
        // A page gives its file and a file gives itself; any other entity has no folder.
        BinderFile file = page instanceof BinderPage ? ((BinderPage) page).getFile()
                : page instanceof BinderFile ? (BinderFile) page : null;
        return file == null ? null : file.getParent();
    }

    /** The container of the page in view, or null. */
    private PageContainer currentContainer() {
        // Returns null before onCreateView has run or while the adapter holds no pages.
        if (pager == null || adapter == null || adapter.getCount() == 0) {
            return null;
        }
        // instantiateItem returns the fragment already made for that position and creates one only
        // when there is none.
        Object fragment = adapter.instantiateItem(pager, pager.getCurrentItem());
        return fragment instanceof PageFragment ? ((PageFragment) fragment).getPageContainer() : null;
    }

    private void setEditing(boolean editing) {
        PageContainer container = currentContainer();
        if (container != null) {
            // The editing flag and swiping change even when there is no container, so they stay in
            // step with the panel.
            if (editing) {
                container.startEdit();
            } else {
                container.doneEdit(true);
            }
        }
        // Swiping is off while editing so that strokes on the page are not read as page swipes.
        pager.setPageSwitchEnabled(!editing);
        this.editing = editing;
    }

    @Override
    public boolean isEditingMode() {
        // Calling this has a side effect: it ends editing, and a true result means the back press
        // was used for that.
        if (editing) {
            setEditing(false);
            return true;
        }
        return false;
    }

    public void jumpToPage(BinderPage page) {
        if (pager != null) {
            // Does nothing before onCreateView has made the pager.
            pager.jumpTo(page);
        }
    }

    /** Starts (or ends) annotating the page in view. */
    public void switchToAnnotationTray(boolean show) {
        setEditing(show);
    }

    /** The signed-in user signs the file, at its first page. */
    public void startMySign(SignatureFile file) {
        prepareSigning(file);
        // The jump comes before the stage is set, so the signing stage goes to the file's first
        // page.
        jumpToPage(file.getFirstPage());
        startSign();
    }

    /** The signed-in user signs, at this page of the file. */
    public void startMySign(BinderPage page) {
        // Without a file, only the jump and the signing stage happen; viewedSignFile and the
        // shared signing state keep their earlier values.
        BinderFile file = page.getFile();
        if (file != null) {
            // Only the binder id and the file id are copied from the page's file.
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setObjectId(file.getObjectId());
            signatureFile.setId(file.getId());
            prepareSigning(signatureFile);
        }
        jumpToPage(page);
        startSign();
    }

    /** The creator goes on assigning the fields of the file to its signers. */
    public void startContinuePrepSign(SignatureFile file) {
        prepareSigning(file);
        jumpToPage(file.getFirstPage());
        // Field assignment has no shared fallback, so with no page container nothing starts.
        PageContainer container = currentContainer();
        if (container != null) {
            container.startAssignFields();
        }
    }

    /** Shows the file with its fields, as it is before signing. */
    public void startViewSignFile(SignatureFile file) {
        prepareSigning(file);
        jumpToPage(file.getFirstPage());
        // Stage 3 is set directly only when no page container exists yet; the sign panel is shown
        // either way.
        toSignStage(PageContainer::startBeforeSign, 3, true);
    }

    private void prepareSigning(SignatureFile file) {
        viewedSignFile = file;
        AnnotationDataMgr data = AnnotationDataMgr.getInstance();
        // The assignee is always the signed-in user.
        data.setAssignee(UserObject.of(SdkFactory.getBinderSdk().getUserId()));
        BinderSignee signee = file.getCurrentSignee();
        // Stores the current signee's actor, or null when the file has no current signee.
        data.setCurrentSignee(signee == null ? null : signee.getActor());
        // The declined flag is true only for sign status 40.
        data.setDeclined(file.getSignStatus() == 40);
    }

    /**
     * Sets the sign stage through the shown page's container, or, before a page shows, on the stage all pages
     * share, and shows or hides the sign panel with it.
     */
    private void toSignStage(Consumer<PageContainer> onPage, int sharedStage, boolean panelShown) {
        PageContainer container = currentContainer();
        // A shown page applies its own stage; sharedStage is set directly only when no page
        // container exists yet.
        if (container != null) {
            onPage.accept(container);
        } else {
            AnnotationDataMgr.getInstance().setSignStage(sharedStage);
        }
        // The panel follows panelShown even when there is no container.
        actionPanel.showSignPanel(panelShown);
    }

    /** The signing step, with its panel (Cancel, Finish); before a page shows, on the stage all pages share. */
    private void startSign() {
        toSignStage(container -> container.startSign(false), 2, true);
    }

    /** Opens the web note editor on the page's note. */
    public void onWebPageEditStarted(BinderPage page) {
        String path = page.getVectorPath();
        // An empty path means the note file is not stored locally yet, so the editor does not
        // open.
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "onWebPageEditStarted: the note is not here yet");
            return;
        }
        String html;
        try {
            // The whole note is read into memory as UTF-8 before the editor opens.
            html = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "onWebPageEditStarted: cannot read the note: {}", e.getMessage());
            return;
        }
        // The editor gets a VO copy of the page along with the HTML and the page's name.
        BinderPageVO vo = new BinderPageVO();
        vo.copyFrom(page);
        WEditorFragment.editWebNote(getContext(), this, REQUEST_EDIT_WEB_NOTE, page.getName(), html, vo);
    }

    /** Ends placing comments on the page in view. */
    public void doneCreatePositionComments() {
        PageContainer container = currentContainer();
        if (container != null) {
            container.setPositionCommentEnable(false);
        }
    }

    /** This viewer shows a page's comments in the page's flow, not in a view of its own. */
    public boolean isCommentsViewShowing() {
        return false;
    }

    public void hideCommentsView() {
    }

    /** While a recording runs, back does not leave the viewer. */
    public boolean isRecordingStarted() {
        // The recording state lives in the panel; the recording callbacks below update it there.
        return actionPanel.isRecStarted();
    }

    // ---- the action panel ----

    @Override
    public void onAnnotationToolSelected(int tool) {
        // Picking a tool starts editing first, so the tool is set on a page that is already in
        // edit mode.
        if (!editing) {
            setEditing(true);
        }
        PageContainer container = currentContainer();
        if (container != null) {
            // The panel's button id is mapped to the drawing style the container takes; an id
            // missing from the map passes null.
            container.setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tool));
        }
    }

    @Override
    public void onAnnotationStarted(int tool) {
        // Starting annotation and picking a tool do the same thing here.
        onAnnotationToolSelected(tool);
    }

    @Override
    public void onAnnotationStopped() {
        setEditing(false);
    }

    @Override
    public void onColorPicked(int color) {
        PageContainer container = currentContainer();
        if (container != null) {
            container.setColor(color);
        }
    }

    @Override
    public void onStrokeSizeChanged(int kind, int size) {
        PageContainer container = currentContainer();
        if (container != null) {
            // kind is not used: the size goes to the page for whatever stroke it was meant for.
            container.setStrokeWidth(size);
        }
    }

    @Override
    public void onPageCloseClick(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean isPaginationEnabled() {
        // Pagination, URL page, web note and floating camera are all reported as off, whatever
        // page is shown.
        return false;
    }

    @Override
    public boolean isUrlPage() {
        return false;
    }

    @Override
    public boolean isWebNote() {
        return false;
    }

    @Override
    public boolean isFloatingCameraOpened() {
        return false;
    }

    @Override
    public int getFloatingCameraFacing() {
        return 0;
    }

    @Override
    public void onPrevPage() {
    }

    @Override
    public void onNextPage() {
    }

    @Override
    public void onPageGroupOpen() {
    }

    @Override
    public void onTitleBarClick(View view) {
    }

    /** Comments: the page's thread. */
    @Override
    public void onPageCommentsClick(View view) {
        // The thread opens only if it arrives while the fragment is still attached.
        withPageFlow(flow -> Navigator.navigateToFlow(getActivity(), flow, false));
    }

    @Override
    public void onPageSnapClick(View view) {
    }

    /** To-Do: the page's thread becomes a to-do, named as the thread. */
    @Override
    public void onPageTodoClick(View view) {
        withPageFlow(flow -> {
            BinderFlowInteractor flows = new BinderFlowInteractorImpl();
            // Only the flow is given to the interactor; the other init arguments are null.
            flows.init(flow, null, null, null, null);
            flows.makeTodo(true, flow.getName(), null, null);
        });
    }

    /** The thread of the page in view (started when it has none), to the action. */
    private void withPageFlow(Consumer<BinderFlow> action) {
        PageContainer container = currentContainer();
        // Only a BinderPage has a thread here. A file shown on its own, or no page at all, does
        // nothing.
        if (container == null || !(container.getTag() instanceof BinderPage)) {
            return;
        }
        new BinderInteractorImpl().fetchFlow((BinderPage) container.getTag(), new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow flow) {
                // The callback may come after the user has left, so a null thread or a detached
                // fragment drops the action.
                if (flow != null && getActivity() != null) {
                    action.accept(flow);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "withPageFlow(), no thread of the page: {} {}", errorCode, message);
            }
        });
    }

    /** More: the page's further actions (To-Do, Delete). */
    @Override
    public void onPageMoreClick(View view) {
        // The menu items are string resource ids, To-Do then Delete, and the click passes the
        // chosen id back.
        MXAlertDialog.showMenuDialog(getActivity(), null, new ArrayList<>(Arrays.asList(R.string.To_Do, R.string.Delete)),
                new MXAlertDialog.OnMenuDialogListener() {
                    @Override
                    public void onItemClicked(int item) {
                        if (item == R.string.To_Do) {
                            onPageTodoClick(view);
                        } else {
                            // Any item other than To-Do deletes.
                            onPageDeleteClick(view);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /** Deletes the file of the page in view; the viewer closes once it has no pages left. */
    @Override
    public void onPageDeleteClick(View view) {
        PageContainer container = currentContainer();
        // Only a BinderPage's file is deleted, and the whole file goes, not just the page in view.
        BinderFile file = container != null && container.getTag() instanceof BinderPage
                ? ((BinderPage) container.getTag()).getFile() : null;
        if (file != null) {
            BinderFileFolderInteractor files = new BinderFileFolderInteractorImpl();
            // The interactor is scoped to the binder the file belongs to.
            files.init(new BinderObject(file.getObjectId()), null, null);
            // No callback is passed, so the outcome shows only through the pager's own change
            // notices.
            files.deleteFiles(Collections.singletonList(file), null);
        }
    }

    @Override
    public void onPageDoneClick(View view) {
    }

    @Override
    public void onBookmark(boolean isBookmarked) {
    }

    @Override
    public void onWebPageEditStarted() {
    }

    @Override
    public void onPageAnnotationClick() {
    }

    @Override
    public void onAnnotationToolsShow(boolean visible) {
    }

    @Override
    public void onPageSelectedToolClick(View view) {
    }

    @Override
    public void onPageSelectedColorClick(View view) {
    }

    @Override
    public void onStrokeSizeWindowClosed() {
    }

    @Override
    public void onMoreToolsClick(View view) {
    }

    @Override
    public void onLaserPointerClick(View view, boolean isEnabled) {
    }

    @Override
    public void undo(View view) {
    }

    @Override
    public void redo(View view) {
    }

    @Override
    public void onPageRecordClick(View view) {
        // Start, pause, resume and stop update only the panel's recording state.
        actionPanel.onRecStarted();
    }

    @Override
    public boolean onPreResumeRec() {
        // Resuming is never vetoed.
        return true;
    }

    @Override
    public void onResumeRec() {
        actionPanel.onRecResumed();
    }

    @Override
    public void onPauseRec() {
        actionPanel.onRecPaused();
    }

    @Override
    public void onStopRec(View view) {
        actionPanel.onRecStopped();
    }

    /** Record: the recording toolbar, whose toggle starts the recording (onPageRecordClick). */
    @Override
    public void onClipClick() {
        actionPanel.showClipActionPanel(false);
    }

    @Override
    public void onClipFileSelectorClick() {
    }

    @Override
    public void onStartCamera(CameraCapture.VideoCaptureSource source) {
    }

    @Override
    public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source) {
    }

    @Override
    public void onSwitchCamera(CameraCapture.VideoCaptureSource source) {
    }

    @Override
    public void onStopCamera() {
    }

    @Override
    public void onCameraMinimized(View view, int direction) {
    }

    /** The signed-in user sends the file of the page in view for signing: first its signers. */
    @Override
    public void onSignButtonPressed() {
        PageContainer container = currentContainer();
        // Kept for onActivityResult, which needs the file once its signers are picked. When the
        // view shows no BinderPage it is null and nothing opens.
        signingFile = container != null && container.getTag() instanceof BinderPage
                ? ((BinderPage) container.getTag()).getFile() : null;
        if (signingFile == null) {
            return;
        }
        BinderFileVO vo = new BinderFileVO();
        vo.copyFrom(signingFile);
        Bundle args = new Bundle();
        // The signers screen gets the binder id and a parceled copy of the file.
        args.putString("binder_id", signingFile.getObjectId());
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_SELECT_SIGNERS, Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectSignersFragment.class.getName(), args);
    }

    /** With its signers picked, the file is prepared for signing here, then sent. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A signers result acts only if onSignButtonPressed has set a file.
        if (requestCode == REQUEST_SELECT_SIGNERS && resultCode == Activity.RESULT_OK && signingFile != null) {
            SignatureFile file = new SignatureFile();
            file.setObjectId(signingFile.getObjectId());
            file.setId(signingFile.getId());
            // With the signers picked, field assignment starts on the file's first page, and the
            // sign panel is shown.
            startContinuePrepSign(file);
            actionPanel.showSignPanel(true);
        } else if (requestCode == REQUEST_SIGN_NOW && resultCode == Activity.RESULT_OK) {
            // The signer has adopted initials and a signature, so signing starts on
            // viewedSignFile, which an earlier prepareSigning must have set.
            startMySign(viewedSignFile);
        }
    }

    @Override
    public void onAssignFieldDone() {
        // Assignment ends on the page and the sign panel hides before the send screen opens.
        onAssignFieldCancel();
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), SignSendFragment.class.getName(), null);
    }

    @Override
    public void onAssignFieldCancel() {
        PageContainer container = currentContainer();
        if (container != null) {
            container.doneAssignFields();
        }
        actionPanel.showSignPanel(false);
    }

    /** SIGN: the signer adopts initials and a signature (SignatureInitialsFragment, signing now), then signs here. */
    @Override
    public void onBeforeSignConfirm() {
        // viewedSignFile must already be set, because its binder id and the file itself are read
        // here.
        Bundle args = Navigator.signatureInitialsArgs(new BinderObject(viewedSignFile.getObjectId()), viewedSignFile);
        // Asks the screen to return for signing now; the answer comes back to onActivityResult
        // under REQUEST_SIGN_NOW.
        args.putBoolean("key_sign_now", true);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_SIGN_NOW, Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SignatureInitialsFragment.class.getName(), args);
    }

    /** Close: asks whether to sign later or decline to sign; either ends the view stage and the sign panel goes. */
    @Override
    public void onBeforeSignClose() {
        // A one-element array lets the click lambda reach the popup that is still being created.
        final PopupWindow[] popup = new PopupWindow[1];
        popup[0] = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), v -> {
            popup[0].dismiss();
            // Declining submits the decline first. Then every button except Cancel ends the view
            // stage, with 0 as the shared fallback, and hides the sign panel.
            if (v.getId() == R.id.btn_close_and_decline_to_sign) {
                submitSign(true);
            }
            if (v.getId() != R.id.btn_cancel) {
                toSignStage(PageContainer::doneBeforeSign, 0, false);
            }
        });
        // Dismissing the popup sets the activity's background alpha back to 1.
        popup[0].setOnDismissListener(() -> AndroidUtils.backgroundAlpha(getActivity(), 1f));
        popup[0].showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /** Finish: the signer's initials and signature are on the document already; their part is done and signing ends. */
    @Override
    public void onSignConfirm() {
        // Submits the signature, then ends signing by the same path as Cancel.
        submitSign(false);
        onSignCancel();
    }

    /** The signer's part of the document in view: signed or declined. */
    private void submitSign(boolean decline) {
        // Nothing is sent when no file is being viewed or the file has no current signee.
        BinderSignee signee = viewedSignFile == null ? null : viewedSignFile.getCurrentSignee();
        if (signee != null) {
            // The null passes no callback, so the result is not awaited.
            new SignatureFileInteractorImpl().submit(signee, decline, null);
        }
    }

    @Override
    public void onSignCancel() {
        // Stage 0 is set directly only when no page is shown, and the sign panel hides.
        toSignStage(PageContainer::doneSign, 0, false);
    }

    @Override
    public void onNextSign() {
    }

    @Override
    public void onPrevSign() {
    }
}
