/*
 * Gives a meeting's live-sharing view a page action panel by adapting the base panel's broad
 * OnActionPanelListener to the narrower OnMeetActionPanelEventListener. The adapter forwards
 * annotation, tool, colour, stroke-size, undo/redo, done, laser-pointer, more-tools, snap and
 * delete events to meetListener when one is set. Signing, recording, camera, paging, clip and
 * bookmark callbacks do nothing, and several queries return fixed values. On inflation the panel
 * installs the adapter, finds its own snap and delete buttons, and routes their clicks through the
 * base listener field. The show methods let the host toggle button visibility at runtime.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.pageview.AbsActionPanel;
import com.belrazo.binder.ui.pageview.OnActionPanelListener;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;

public class LiveSharingActionPanel extends AbsActionPanel {

    /**
     * Both button fields stay null until onFinishInflate assigns them, which is why the show
     * methods check them for null.
     */
    private ImageView snapButton;
    private ImageView deleteButton;
    /**
     * Optional host listener that may be null or replaced at any time, so every forwarding call
     * below checks it first.
     */
    private OnMeetActionPanelEventListener meetListener;
    /**
     * Adapter between the base panel's event interface and the meet listener. It forwards only the
     * events this panel supports and ignores the rest.
     */
    private OnActionPanelListener actionPanelListener = new OnActionPanelListener() {
        @Override
        public boolean isPaginationEnabled() {
            // Pagination is always reported as off for this panel, whatever the listener says.
            return false;
        }

        @Override
        public boolean isUrlPage() {
            // Answers from the listener's isUrlPage; false when no listener is set.
            return meetListener == null ? false : meetListener.isUrlPage();
        }

        @Override
        public boolean isWebNote() {

            // Same pattern as isUrlPage, but it asks the listener's isWebNotePage, so the base
            // method name and the meet method name differ.
            return meetListener == null ? false : meetListener.isWebNotePage();
        }

        @Override
        public void onWebPageEditStarted() {
            if (meetListener != null) {
                meetListener.onWebPageEditStarted();
            }
        }

        @Override
        public void onNextSign() {

        }

        @Override
        public void onPrevSign() {

        }

        @Override
        public void onSignCancel() {

        }

        @Override
        public void onSignConfirm() {

        }

        @Override
        public void onAssignFieldDone() {

        }

        @Override
        public void onAssignFieldCancel() {

        }

        @Override
        public void onSignButtonPressed() {

        }

        @Override
        public void onBeforeSignConfirm() {

        }

        @Override
        public void onBeforeSignClose() {

        }

        @Override
        public void onPageCommentsClick(View view) {
        }

        // The snap button's own click handler, installed in onFinishInflate, reaches this method
        // through the base listener field.
        @Override
        public void onPageSnapClick(View view) {

            if (meetListener != null) {
                meetListener.onSnapButtonClicked(view);
            }
        }

        @Override
        public void onPageGroupOpen() {

        }

        @Override
        public void onPageDoneClick(View view) {
            if (meetListener != null) {
                meetListener.onDoneButtonClicked(view);
            }
        }

        @Override
        public void undo(View view) {
            if (meetListener != null) {
                meetListener.onUndoButtonClicked(view);
            }
        }

        @Override
        public void redo(View view) {
            if (meetListener != null) {
                meetListener.onRedoButtonClicked(view);
            }
        }

        @Override
        public void onPageSelectedColorClick(View view) {
            if (meetListener != null) {
                meetListener.onColorSelectButtonClicked(view);
            }
        }

        @Override
        public void onPageTodoClick(View view) {

        }

        @Override
        public void onPageMoreClick(View view) {

        }

        @Override
        public void onPageRecordClick(View view) {

        }

        @Override
        public void onPageAnnotationClick() {
            if (meetListener != null) {
                meetListener.onAnnotationClicked();
            }
        }

        @Override
        public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source) {

        }

        @Override
        public void onStartCamera(CameraCapture.VideoCaptureSource source) {

        }

        @Override
        public void onStopCamera() {

        }

        @Override
        public void onSwitchCamera(CameraCapture.VideoCaptureSource source) {

        }

        // The delete button's click handler reaches this method the same way the snap button does.
        @Override
        public void onPageDeleteClick(View view) {
            if (meetListener != null) {
                meetListener.onDeleteButtonClicked(view);
            }
        }

        @Override
        public void onPageCloseClick(View view) {

        }

        @Override
        public void onPageSelectedToolClick(View view) {
            if (meetListener != null) {
                meetListener.onToolSelectedClicked(view);
            }
        }

        // No floating camera is used here, so this reports it closed and returns -1 for its
        // facing.
        @Override
        public boolean isFloatingCameraOpened() {
            return false;
        }

        @Override
        public int getFloatingCameraFacing() {
            return -1;
        }

        @Override
        public void onCameraMinimized(View view, int direction) {

        }

        @Override
        public void onAnnotationStarted(int tool) {
            if (meetListener != null) {
                meetListener.onAnnotationStarted(tool);
            }
        }

        @Override
        public void onAnnotationToolSelected(int tool) {
            if (meetListener != null) {
                meetListener.onAnnotationToolSelected(tool);
            }
        }

        @Override
        public void onColorPicked(int color) {
            if (meetListener != null) {
                meetListener.onColorPicked(color);
            }
        }

        @Override
        public void onStrokeSizeChanged(int kind, int size) {
            if (meetListener != null) {
                meetListener.onStrokeSizeChanged(kind, size);
            }
        }

        @Override
        public void onAnnotationStopped() {
            if (meetListener != null) {
                meetListener.onAnnotationStopped();
            }
        }

        // Always false, whatever the listener says.
        @Override
        public boolean onPreResumeRec() {
            return false;
        }

        @Override
        public void onResumeRec() {

        }

        @Override
        public void onPauseRec() {

        }

        @Override
        public void onStopRec(View view) {

        }

        @Override
        public void onClipClick() {

        }

        @Override
        public void onClipFileSelectorClick() {

        }

        @Override
        public void onTitleBarClick(View view) {

        }

        @Override
        public void onPrevPage() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onLaserPointerClick(View view, boolean isEnabled) {
            if (meetListener != null) {
                meetListener.onLaserPointerClicked(view, isEnabled);
            }
        }

        @Override
        public void onMoreToolsClick(View view) {
            if (meetListener != null) {
                meetListener.onMoreButtonClicked(view);
            }
        }

        @Override
        public void onAnnotationToolsShow(boolean visible) {
            if (meetListener != null) {
                meetListener.onAnnotationToolsShow(visible);
            }
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            if (meetListener != null) {
                meetListener.onStrokeSizeWindowClosed();
            }
        }

        @Override
        public void onBookmark(boolean isBookmarked) {

        }

    };

    /**
     * Adds nothing to the base behaviour and only delegates to it.
     */
    @Override
    protected void onActionPanelShown() {
        super.onActionPanelShown();
    }

    /**
     * The panel reports itself as not auto-hidden.
     */
    @Override
    protected boolean isAutoHidden() {
        return false;
    }

    /**
     * Passing null switches off all forwarding, because every adapter method checks meetListener
     * before calling it.
     */
    public void setOnActionEventListener(OnMeetActionPanelEventListener listener) {
        this.meetListener = listener;
    }

    /**
     * The icon is replaced only when a base listener is present. Enabling the button first stops
     * any running annotation, so it starts out idle. The laser button is shown only when
     * laserEnabled is true and recording is not paused. For example, laserEnabled=true with
     * isRecPause() true hides the button but leaves its checked state as it was. Only
     * laserEnabled=false clears the check.
     */
    @Override
    public void showPageAnnotationButtonEnabled(boolean buttonEnabled, boolean laserEnabled) {
        if (mBtnPageAnnotation != null) {
            if (mOnActionPanelEventListener != null) {
                mBtnPageAnnotation.setImageResource(R.drawable.meet_annotation);
            }
            if (buttonEnabled) {
                if (isAnnotationStarted()) {
                    stopAnnotation();
                }
                mBtnPageAnnotation.setVisibility(View.VISIBLE);
            } else {
                mBtnPageAnnotation.setVisibility(View.GONE);
            }
        }

        if (mBtnLaserPoint != null) {
            mBtnLaserPoint.setVisibility(laserEnabled && !isRecPause() ? View.VISIBLE : View.GONE);
            if (!laserEnabled) {
                mBtnLaserPoint.setChecked(false);
            }
        }
    }

    /**
     * Does nothing before inflation, because deleteButton is still null then.
     */
    public void showPageDeleteButton(boolean display) {
        if (deleteButton != null) {
            deleteButton.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing before inflation, because snapButton is still null then.
     */
    public void showPageSnapButton(boolean display) {
        if (snapButton != null) {
            snapButton.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true only when the laser-pointer button is both visible and checked.
     */
    boolean hideRecordAlert() {
        return mBtnLaserPoint.getVisibility() == VISIBLE && mBtnLaserPoint.isChecked();
    }

    /**
     * The adapter is installed before super.onFinishInflate runs. The snap and delete handlers
     * below call mOnActionPanelEventListener rather than meetListener, so when that field holds
     * the adapter, clicks go on to onPageSnapClick or onPageDeleteClick and then to the meet
     * listener.
     */
    @Override
    protected void onFinishInflate() {
        setOnActionPanelEventListener(actionPanelListener);
        super.findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();
        // The casts require the layout to define page_snap and detail_page_delete as ImageView
        // instances.
        this.snapButton = (ImageView) super.findViewById(R.id.page_snap);

        this.snapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onPageSnapClick(view);
                }
            }
        });
        this.deleteButton = (ImageView) super.findViewById(R.id.detail_page_delete);
        this.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnActionPanelEventListener.onPageDeleteClick(view);
            }
        });
    }

    /**
     * All three constructors only delegate. Wiring happens later, in onFinishInflate.
     */
    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attribute, int style) {
        super(context, attribute, style);
    }

    /**
     * Implemented by the host screen. isWebNotePage and isUrlPage are queried for answers, and
     * every other method is a one-way notification forwarded from the adapter.
     */
    public interface OnMeetActionPanelEventListener {
        void onWebPageEditStarted();

        void onAnnotationStarted(int tool);

        void onAnnotationToolSelected(int tool);

        void onColorPicked(int color);

        void onStrokeSizeChanged(int kind, int size);

        void onAnnotationStopped();

        void onLaserPointerClicked(View view, boolean isEnabled);

        void onMoreButtonClicked(View view);

        void onAnnotationToolsShow(boolean showing);

        void onAnnotationClicked();

        void onDoneButtonClicked(View view);

        void onColorSelectButtonClicked(View view);

        void onSnapButtonClicked(View view);

        void onUndoButtonClicked(View view);

        void onRedoButtonClicked(View view);

        void onToolSelectedClicked(View view);

        void onDeleteButtonClicked(View view);

        void onStrokeSizeWindowClosed();

        boolean isWebNotePage();

        boolean isUrlPage();
    }
}
