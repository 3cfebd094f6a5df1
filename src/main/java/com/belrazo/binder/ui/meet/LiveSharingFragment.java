/*
 * Runs the sharing panel of the live meet screen: it inflates the layout, sends the action panel's
 * events to the page container of the SharingPageFragment held in fl_pager_holder, and puts the
 * meet's video view in a floating frame over the page. Each annotation action looks up the page in
 * view anew through currentPageContainer, so no page reference is kept between calls, and when no
 * page shows the action does nothing. The tools shown are worked out from LiveMeetManager and
 * MXUIFeatureConfig each time refreshAnnotationToolbar runs: when the view is made, on a tap while
 * no annotation is under way, and after annotation stops. Events the meet screen must hear of go
 * to mOnLiveSharingEventListener when one is set.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * The sharing panel of the meet screen. The shared page (or screen) shows in fl_pager_holder, the
 * annotation tools in the action panel below it, and the meet's video, while it is joined, in a
 * small window over the page. Annotation acts on the page in view.
 */
public class LiveSharingFragment extends AbsLiveSharingFragment
        implements LiveSharingActionPanel.OnMeetActionPanelEventListener {
    private static final String TAG = "LiveSharingFragment";

    private LiveSharingActionPanel actionPanel;
    private MXVideoFrame videoFrame;
    /**
     * Set before the view exists and read only once, in onViewCreated; when false the video is
     * attached only by a later call to checkVideoPresentMode.
     */
    private boolean needAttachVideoWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mRootView so getLocationOnScreen can measure it; it stays null until this runs.
        mRootView = inflater.inflate(R.layout.fragment_live_sharing, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LiveMeetFragmentContainer) view).setMotionEventListener(new LiveMeetFragmentContainer.onMotionEventListener() {
            @Override
            public void onClickUp() {
                if (mMotionEventListener != null) {
                    mMotionEventListener.onClickUp();
                }
                // Refreshing the tools would stop an annotation under way (a tap on a tool too).
                if (!actionPanel.isAnnotationStarted()) {
                    refreshAnnotationToolbar();
                }
            }
        });
        actionPanel = (LiveSharingActionPanel) view.findViewById(R.id.live_sharing_action_panel);
        actionPanel.setOnActionEventListener(this);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_sharing_video);
        // The first refresh has to wait until here, because refreshAnnotationToolbar returns at
        // once while actionPanel is still null.
        refreshAnnotationToolbar();
        if (needAttachVideoWindow) {
            checkVideoPresentMode();
        }
    }

    @Override
    public void onDestroyView() {
        // The video view's owner is cleared only when this frame holds a child, so the view was
        // attached here; with an empty frame the owner is left as it is.
        if (videoFrame != null && videoFrame.getChildCount() != 0 && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }
        super.onDestroyView();
    }

    /** Where the sharing panel is on the screen: x, y into location; 0, 0 before it has a view. */
    public void getLocationOnScreen(int[] location) {
        if (mRootView != null) {
            mRootView.getLocationOnScreen(location);
        }
    }

    public LiveSharingActionPanel getActionPanel() {
        return actionPanel;
    }

    /**
     * Shows the tools the user may use now: annotation for the presenter (and for others when the
     * meet lets them annotate), the laser pointer for the presenter, the snap button when clipping
     * is allowed. The panel shows only while the meet screen's bars may.
     */
    public void refreshAnnotationToolbar() {
        if (actionPanel == null) {
            return;
        }
        boolean presenter = LiveMeetManager.getInst().isPresenter();
        boolean sharing = LiveMeetManager.getInst().isFileSharingStarted();
        // Example: a participant who is not the presenter, with a file shared and participant
        // annotation allowed, gets true then false; with only the screen shared, so no file
        // sharing, both flags are false.
        actionPanel.showPageAnnotationButtonEnabled(sharing && (presenter || MXUIFeatureConfig.hasAnnotateOfParticipants()),
                sharing && presenter);
        actionPanel.showPageSnapButton(MXUIFeatureConfig.hasClipMeetScreen());
        actionPanel.showPageDeleteButton(false);
        // A running annotation keeps the panel shown even while the meet screen hides its bars, so
        // the user can still reach Done.
        boolean visible = mActionPanelHelper == null || mActionPanelHelper.canShow() || actionPanel.isAnnotationStarted();
        actionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** While the video is joined, it shows in the small window over the shared page. */
    public void checkVideoPresentMode() {
        if (videoFrame == null) {
            return;
        }
        // Both checks are needed: with the video joined but no video view, the frame is hidden
        // just as if the video were not joined.
        if (LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().getVideoScreenView() != null) {
            videoFrame.setVisibility(View.VISIBLE);
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            // Float is the mode meant for this small window over the page.
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeFloat);
        } else {
            videoFrame.setVisibility(View.GONE);
        }
    }

    /** Whether the video window is attached as soon as the view is made. */
    public void setNeedAttachVideoWindow(boolean needAttach) {
        needAttachVideoWindow = needAttach;
    }

    /** The meet screen's bars take margin pixels at the bottom; the video window stays above them. */
    public void refreshVideoUIByBottomMargin(int margin) {
        // Layout params without margins are left alone and no layout is requested.
        if (videoFrame != null && videoFrame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) videoFrame.getLayoutParams()).bottomMargin = margin;
            videoFrame.requestLayout();
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(enabled);
        }
    }

    /** The page container in view, or null. */
    private PageContainer currentPageContainer() {
        // The search runs in the manager that holds this fragment, so the page fragment is its
        // sibling there and not its child.
        Fragment fragment = getParentFragmentManager().findFragmentById(R.id.fl_pager_holder);
        // Null when the holder shows some other fragment, none at all, or a SharingPageFragment
        // that has no primary page yet.
        if (fragment instanceof SharingPageFragment && ((SharingPageFragment) fragment).getPrimaryFragment() != null) {
            return ((SharingPageFragment) fragment).getPrimaryFragment().getPageContainer();
        }
        return null;
    }

    public void addImageAnnotation(String path) {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.addImage(path);
        }
    }

    /** The signature just drawn is put on the page. */
    public void saveSignature() {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.onSignatureSaved(null);
        }
    }

    public void saveAudioBubble(BubbleTagData tag) {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.onAudioBubbleSaved(tag);
        }
    }

    public void deleteSelectedElement() {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.deleteSelectedElement();
        }
    }

    public void doneSelectedElement() {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.doneSelectedElement();
        }
    }

    public void bringSelectedElementToFront() {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.bringSelectedElementToFront();
        }
    }

    public void editSelectedElement() {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.editSelectedElement();
        }
    }

    // ---- the action panel ----

    @Override
    public void onWebPageEditStarted() {
    }

    @Override
    public void onAnnotationStarted(int tool) {
        // Editing starts before the tool is set; a button id missing from the map still starts the
        // edit but keeps the page's earlier tool, and the listener is told even when no page
        // shows.
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.startEdit();
            ShapeDrawStyle style = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tool);
            if (style != null) {
                page.setAnnotationTool(style);
            }
        }
        if (mOnLiveSharingEventListener != null) {
            mOnLiveSharingEventListener.onAnnotationStarted();
        }
    }

    @Override
    public void onAnnotationToolSelected(int tool) {
        PageContainer page = currentPageContainer();
        // The tool is set only when both a page and a style for this button id exist; the listener
        // is told in every case.
        ShapeDrawStyle style = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tool);
        if (page != null && style != null) {
            page.setAnnotationTool(style);
        }
        if (mOnLiveSharingEventListener != null) {
            mOnLiveSharingEventListener.onAnnotationToolSelected();
        }
    }

    @Override
    public void onColorPicked(int color) {
        PageContainer page = currentPageContainer();
        if (page != null) {
            page.setColor(color);
        }
    }

    @Override
    public void onStrokeSizeChanged(int kind, int size) {
        PageContainer page = currentPageContainer();
        if (page != null) {
            // The kind is not used: the size becomes the stroke width of whichever tool is active.
            page.setStrokeWidth(size);
        }
    }

    @Override
    public void onAnnotationStopped() {
        PageContainer page = currentPageContainer();
        // Only an edit under way is ended; the listener and the refresh still run when there was
        // none.
        if (page != null && page.isEditing()) {
            page.doneEdit(true);
        }
        if (mOnLiveSharingEventListener != null) {
            mOnLiveSharingEventListener.onAnnotationEnded();
        }
        // The toolbar is refreshed last, after the listener has handled the end of the annotation.
        refreshAnnotationToolbar();
    }

    @Override
    public void onLaserPointerClicked(View view, boolean isEnabled) {
        Log.d(TAG, "onLaserPointerClicked(), enabled={}", isEnabled);
    }

    @Override
    public void onMoreButtonClicked(View view) {
    }

    @Override
    public void onAnnotationToolsShow(boolean showing) {
    }

    @Override
    public void onAnnotationClicked() {
    }

    @Override
    public void onDoneButtonClicked(View view) {
        // Done takes the same path as a stop: the edit ends, the listener hears of it and the
        // tools are refreshed.
        onAnnotationStopped();
    }

    @Override
    public void onColorSelectButtonClicked(View view) {
    }

    @Override
    public void onSnapButtonClicked(View view) {
        if (mOnLiveSharingEventListener != null) {
            mOnLiveSharingEventListener.onSnapClick();
        }
    }

    @Override
    public void onUndoButtonClicked(View view) {
        // Undo and redo go to the shared UndoRedoManager instance and not to the page container.
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void onRedoButtonClicked(View view) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void onToolSelectedClicked(View view) {
    }

    @Override
    public void onDeleteButtonClicked(View view) {
        deleteSelectedElement();
    }

    @Override
    public void onStrokeSizeWindowClosed() {
    }

    @Override
    public boolean isWebNotePage() {
        // True only when a listener is set, it reports a current page and that page's type is 90;
        // any missing piece gives false.
        return mOnLiveSharingEventListener != null && mOnLiveSharingEventListener.getCurrentPage() != null
                && mOnLiveSharingEventListener.getCurrentPage().getType() == 90;
    }

    @Override
    public boolean isUrlPage() {
        // Same test as isWebNotePage, with type 20.
        return mOnLiveSharingEventListener != null && mOnLiveSharingEventListener.getCurrentPage() != null
                && mOnLiveSharingEventListener.getCurrentPage().getType() == 20;
    }
}
