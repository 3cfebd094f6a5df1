package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.CameraCapture;

/**
 * What the screen does for the buttons of a page action panel: page navigation and actions,
 * annotation tools and their settings, the page recording and its camera, and the steps of
 * preparing and signing a document. The is... methods tell the panel what the current page is.
 */
public interface OnActionPanelListener {
    boolean isPaginationEnabled();

    boolean isUrlPage();

    boolean isWebNote();

    boolean isFloatingCameraOpened();

    int getFloatingCameraFacing();

    // ---- pages ----

    void onPrevPage();

    void onNextPage();

    void onPageGroupOpen();

    void onTitleBarClick(View view);

    void onPageCommentsClick(View view);

    void onPageSnapClick(View view);

    void onPageTodoClick(View view);

    void onPageMoreClick(View view);

    void onPageDeleteClick(View view);

    void onPageCloseClick(View view);

    void onPageDoneClick(View view);

    void onBookmark(boolean isBookmarked);

    void onWebPageEditStarted();

    // ---- annotation ----

    void onPageAnnotationClick();

    void onAnnotationStarted(int tool);

    void onAnnotationToolSelected(int tool);

    void onAnnotationStopped();

    void onAnnotationToolsShow(boolean visible);

    void onPageSelectedToolClick(View view);

    void onPageSelectedColorClick(View view);

    void onColorPicked(int color);

    void onStrokeSizeChanged(int kind, int size);

    void onStrokeSizeWindowClosed();

    void onMoreToolsClick(View view);

    void onLaserPointerClick(View view, boolean isEnabled);

    void undo(View view);

    void redo(View view);

    // ---- recording ----

    void onPageRecordClick(View view);

    /** Whether a paused recording may go on; false vetoes it. */
    boolean onPreResumeRec();

    void onResumeRec();

    void onPauseRec();

    void onStopRec(View view);

    void onClipClick();

    void onClipFileSelectorClick();

    void onStartCamera(CameraCapture.VideoCaptureSource source);

    void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source);

    void onSwitchCamera(CameraCapture.VideoCaptureSource source);

    void onStopCamera();

    void onCameraMinimized(View view, int direction);

    // ---- signing ----

    void onSignButtonPressed();

    void onAssignFieldDone();

    void onAssignFieldCancel();

    void onBeforeSignConfirm();

    void onBeforeSignClose();

    void onSignConfirm();

    void onSignCancel();

    void onNextSign();

    void onPrevSign();
}
