/*
 * Drives the page-detail toolbar. onFinishInflate looks up its buttons, and onClick sends their
 * clicks to mOnActionPanelEventListener. The sign panel is inflated from a ViewStub on first use,
 * and its button labels depend on AnnotationDataMgr's current sign stage. The main toolbar is a
 * ViewFlipper: child 1 holds the clip controls, which the inner ClipController runs.
 * ClipController keeps recording and camera flags and rebuilds every clip widget from them after
 * each event. Because clipController is created in onFinishInflate, every clip-related delegate
 * needs inflation to have finished.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Most toolbar views live directly in this panel. The sign-related views exist only after
 * ensureSignPanel, so methods that touch them either check for null or need showSignPanel to have
 * run first.
 */
public class PageDetailActionPanel extends AbsActionPanel {
    private final static String TAG = PageDetailActionPanel.class.getSimpleName();
    /**
     * Stays null until showSignPanel first runs. Nothing in this class resets it, so once inflated
     * it stays set. Both hasSignPanel and onMainToolbarVisibilityChanged test it for null.
     */
    private View signPanel; /* sign panel inflated from the stub */
    /**
     * Inflated at most once, by ensureSignPanel. The null check on signPanel keeps a second
     * inflate from being attempted.
     */
    private ViewStub signPanelStub;
    /**
     * Assigned together with signPanel. Its non-null state is what isSignMode reports.
     */
    private SignActionBarView signActionBar;
    /**
     * Both of these live inside the sign panel, so they are null until it is inflated.
     * updatePaginationButtons checks for that.
     */
    private ImageButton prevPageButton, nextPageButton;
    private ImageView signButton;
    /**
     * Also found in the sign panel. showSignNavigationButtons uses them without a null check, so
     * its callers must inflate the panel first.
     */
    private Button prevSignButton, nextSignButton;
    private ImageButton moreButton;
    private ImageView pageCommentsButton;
    private View commentsContainer;
    private TextView commentsCountView;
    /**
     * The bookmark toolbar view is kept in step with the sign bar's bookmark by showBookmarkButton
     * and setBookmarkActivated.
     */
    private BrandingStateImageView bookmarkButton, cropButton;
    private BrandingStateImageView recordButton;
    private PaginationView paginationView;
    /**
     * Created in onFinishInflate. Every camera and clip delegate below dereferences it directly.
     */
    private ClipController clipController;
    /**
     * Both are filled lazily by ClipController.showFullscreenCamera the first time the camera stub
     * is inflated.
     */
    private ViewGroup fullscreenCameraContainer;
    private ImageButton minimizeCameraButton;
    /**
     * Read on every chronometer tick to report the elapsed recording time in seconds. May stay
     * null.
     */
    private OnRecordStatusListener recordStatusListener;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

    @Override
    public void enableIdleHandler(boolean enable) {
        super.enableIdleHandler(enable);
        // Disabling drops the pending idle message; enabling schedules it MAX_DURATION ms later.
        if (!enable) {
            if (mIdleHandler != null) {
                mIdleHandler.removeMessages(MSG_ON_IDLE);
            }
        } else {
            if (mIdleHandler != null) {
                mIdleHandler.sendEmptyMessageDelayed(MSG_ON_IDLE, MAX_DURATION);
            }
        }
    }
    
    /**
     * Returns null until showFullscreenCamera has inflated the camera stub at least once.
     */
    public CameraView getCameraView() {
        return clipController.cameraView;
    }

    /**
     * Set a listener that will be called when the record status was changed.
     *
     * @param listener The listener that will be called when the record status was changed.
     */
    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        this.recordStatusListener = listener;
    }

    /**
     * Switches the toolbar to its clip child, hides the comments container and the more button,
     * then lets ClipController set up its state for a file or a live clip.
     */
    public void showClipActionPanel(boolean fileMode) {
        Log.d(TAG, "showClipActionPanel...");
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        // Child index 1 is the clip toolbar, and isClipActionPanelShown tests the same index, so
        // the two must stay in agreement.
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
        // Has to come after the flip, because updateClipControls returns without doing anything
        // unless child 1 is displayed.
        clipController.onClipPrepared(fileMode);
    }

    /**
     * Gates all clip-control refreshes, and onResume/onPause too. It is true from
     * showClipActionPanel or onRecStarted until onRecStopped flips back to child 0.
     */
    public boolean isClipActionPanelShown() {
        return ((ViewFlipper) mMainToolbar).getDisplayedChild() == 1;
    }

    /**
     * Called with true or false, it always inflates the panel first, so signActionBar and the sign
     * buttons below are non-null. The stage labels are reapplied even when hiding. For a stage
     * value outside 1 to 4, the bar keeps the labels it already had, which after first inflation
     * are Cancel and Done.
     */
    public void showSignPanel(boolean show) {
        ensureSignPanel();
        signPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
        }
        // Stage 1 shows Cancel and a bold Send. In onClick these map to onAssignFieldCancel and
        // onAssignFieldDone. The bookmark is hidden in this stage.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsBold(R.string.Send);

            prevSignButton.setVisibility(View.VISIBLE);
            nextSignButton.setVisibility(View.VISIBLE);
            showSignNavigationButtons(false);
            showBookmarkButton(false);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            signActionBar.showLeftButtonAsNormal(R.string.Close);
            signActionBar.showRightButtonAsNormal(R.string.SIGN);
            signActionBar.showSignContainer(false);

            showSignNavigationButtons(false);
        } else if ((AnnotationDataMgr.getInstance().getSignStage() == 2)
                || (AnnotationDataMgr.getInstance().getSignStage() == 4)) {
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsBold(R.string.Finish);
            signActionBar.showSignContainer(false);

            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                showSignNavigationButtons(false);
            } else {
                showSignNavigationButtons(false);
            }
            showBookmarkButton(false);
        }
    }

    /**
     * Updates both bookmark views so the sign bar and the toolbar never disagree. Either one may
     * still be null.
     */
    public void showBookmarkButton(boolean show) {
        if (signActionBar != null) {
            signActionBar.showBookmarkButton(show);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns null while the sign panel has not been inflated, so callers must allow for it.
     */
    public String getNextSignButtonText() {
        if (nextSignButton != null) {
            return nextSignButton.getText().toString();
        }
        return null;
    }

    public void setNextSignButtonText(int id) {
        if (nextSignButton != null) {
            nextSignButton.setText(id);
        }
    }

    /**
     * The enable flag is applied only when showing. Hiding leaves the enabled state unchanged, and
     * the next show sets it again.
     */
    public void showActionBarRightButton(boolean show, boolean enable) {
        if (show) {
            if (signActionBar != null) {
                signActionBar.showRightButton();
                signActionBar.enableRightButton(enable);
            }
        } else {
            if (signActionBar != null) {
                signActionBar.hideRightButton();
            }
        }
    }

    /**
     * Shows the right text button and keeps it enabled.
     */
    public void showActionBarRightButton(boolean show) {
        showActionBarRightButton(show, true);
    }

    /**
     * Uses signActionBar without a null check, so showSignPanel must have run first. In both
     * branches the bookmark's visibility follows the enable_bookmark flag. onClick handles
     * btn_right_image the same way as the page_more button.
     */
    public void showActionBarRightImageButton(boolean show) {
        if (show) {
            signActionBar.showRightButtonAsImage(R.drawable.ic_more);
            showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        } else {
            signActionBar.hideRightButton();
            showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        }
    }

    /**
     * Clears the plain title before setting the sign title, so the two do not show together.
     */
    public void setSignTitle(String title) {
        if (signActionBar != null) {
            signActionBar.setTitle("");
            signActionBar.setSignTitle(title);
        }
    }

    public void setTitle(String title) {
        if (signActionBar != null) {
            signActionBar.setTitle(title);
        }
    }

    public void setSignTitleClickListener(OnClickListener listener) {
        if (signActionBar != null) {
            signActionBar.setSignTitleOnClickListener(listener);
        }
    }

    /**
     * True as soon as the sign panel has been inflated. It stays true because signActionBar is
     * never cleared here.
     */
    @Override
    protected boolean isSignMode() {
        return signActionBar != null;
    }

    public boolean hasSignPanel() {
        return signPanel != null;
    }

    /**
     * Toggles only when the panel is shown, so calling this on a hidden panel never opens it.
     */
    public void hideActionPanel() {
        if (isActionPanelShown()) {
            toggleActionPanelState(false);
        }
    }

    /**
     * The clip toolbar's annotation button is allowed only when visible is true and the listener
     * reports that the page is not a web note. init is passed on as the laser-pointer flag. The
     * listener is used without a null check, so it must already be set.
     */
    @Override
    public void showPageAnnotationButtonEnabled(boolean visible, boolean init) {
        Log.d(TAG, "showPageAnnotationButton, {}, {}", visible, init);
        super.showPageAnnotationButtonEnabled(visible, init);
        clipController.updateRecordingButtons(visible && !mOnActionPanelEventListener.isWebNote(), init);
    }

    public void showPageRecButtonEnabled(boolean visible) {
        if (recordButton != null) {
            recordButton.setEnabled(visible);
        }
    }

    /**
     * The container is made visible no matter what the argument is. The argument only enables or
     * disables the comments button.
     */
    public void showPageCommentsButtonEnabled(boolean visible) {
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
            pageCommentsButton.setEnabled(visible);
        }
    }

    /**
     * Showing the crop button also hides the base class's page annotation button. Hiding the crop
     * button leaves that button as it is.
     */
    public void showCropButton(boolean show) {
        if (cropButton != null) {
            cropButton.setVisibility(show ? View.VISIBLE : View.GONE);
            cropButton.setEnabled(false);
        }
        if (show) {
            super.hidePageAnnotationButton();
        }
    }

    public void showSignBtnEnabled(boolean visible) {
        if (signButton != null) {
            signButton.setEnabled(visible);
        }
    }

    /**
     * setMargins replaces all four margins, so left, top and right become 0 and only the bottom
     * takes the given value.
     */
    public void updatePaginationBar(String text, boolean showGroupIndication, int bottomMargin) {
        if (paginationView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) paginationView.getLayoutParams();
            params.setMargins(0, 0, 0, bottomMargin);
            paginationView.setText(text);
            paginationView.showGroupIndicator(showGroupIndication);
        }
    }

    /**
     * Example: index 0 of 3 hides prev and shows next, index 2 of 3 shows prev and hides next.
     * With 1 or 0 pages both buttons are hidden, because 0 < 0 and 0 < -1 are both false.
     */
    public void updatePaginationButtons(int currentPageIndex, int totalPageCount) {
        if (prevPageButton != null) {
            prevPageButton.setVisibility(currentPageIndex > 0 ? View.VISIBLE : View.GONE);
        }
        if (nextPageButton != null) {
            nextPageButton.setVisibility(currentPageIndex < totalPageCount - 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Outside any sign stage (stage 0), this is refused while the main toolbar is hidden. In a
     * sign stage, the pagination view is shown or hidden even if the toolbar is not visible.
     */
    public void showPaginationView(boolean show) {
        if (mMainToolbar.getVisibility() != VISIBLE && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }
        if (paginationView != null) {
            paginationView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Zero clears and hides the badge. A count from 1 to 99 is shown as a number, and 100 or more
     * is shown as "...". A negative count is not special-cased and is shown as its number.
     */
    public void setCommentsCount(int count) {
        if (commentsCountView != null) {
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    /**
     * Sets the same activated state on both bookmark views. Either one may be absent.
     */
    protected void setBookmarkActivated(boolean isBookmarkPage) {
        if (signActionBar != null) {
            signActionBar.setBookmarkActivated(isBookmarkPage);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(isBookmarkPage);
        }
    }

    /**
     * Sends each click by view id. The sign bar's left and right text buttons check the sign stage
     * at click time, not the stage that was active when the labels were set. Ids not listed here,
     * page_crop among them, fall through to the base class.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.page_comments) {
            handleCommentsClick(v);
        } else if (viewId == R.id.page_record) {
            handleRecordClick(v);
        } else if (viewId == R.id.iv_flow_book_mark) {
            // The view is toggled before the listener is told, so the callback gets the new state.
            // For example, an inactive bookmark becomes activated and the listener gets
            // onBookmark(true).
            v.setActivated(!v.isActivated());
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onBookmark(v.isActivated());
            }
        } else if (viewId == R.id.page_more || viewId == R.id.btn_right_image) {
            handleMoreClick(v);
        } else if (viewId == R.id.more_todo) {
            handleTodoClick(v);
        } else if (viewId == R.id.more_delete) {
            handleDeleteClick(v);
        } else if (viewId == R.id.page_sign) {
            handleSignClick();
        } else if (viewId == R.id.btn_left_text) {
            // Stage 0 and any unknown stage fall to default and do nothing.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
            case 1:
            case 4: {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAssignFieldCancel();
                }
                break;
            }
            case 2: {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onSignCancel();
                }
                break;
            }
            case 3: {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onBeforeSignClose();
                }
                break;
            }
            default:
                break;
            }
        } else if (viewId == R.id.btn_right_text) {
            // The right text button: stage 1 finishes field assignment, stages 2 and 4 confirm the
            // signature, and stage 3 asks before confirming.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
            case 1: {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAssignFieldDone();
                }
                break;
            }
            case 2:
            case 4: {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onSignConfirm();
                }
                break;
            }
            case 3: {
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onBeforeSignConfirm();
                }
                break;
            }
            default:
                break;
            }
        } else if (viewId == R.id.iv_prev_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevPage();
            }
        } else if (viewId == R.id.iv_next_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextPage();
            }
        } else if (viewId == R.id.btn_prev_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevSign();
            }
        } else if (viewId == R.id.btn_next_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextSign();
            }
        } else if (viewId == R.id.tv_signed_title) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onTitleBarClick(v);
            }
        } else if (viewId == R.id.pagination_view) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageGroupOpen();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Only acts when the listener reports pagination as enabled. Once the sign panel exists, the
     * pagination view is forced VISIBLE. Otherwise it copies the main toolbar's visibility
     * constant directly, whether VISIBLE, INVISIBLE or GONE.
     */
    @Override
    protected void onMainToolbarVisibilityChanged() {
        super.onMainToolbarVisibilityChanged();
        if (paginationView != null) {
            if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isPaginationEnabled()) {
                paginationView.setVisibility(signPanel != null ? VISIBLE : mMainToolbar.getVisibility());
            }
        }
    }

    /**
     * Record, crop, bookmark, more, sign and pagination are looked up without null checks, so the
     * layout must contain them. Only the comments views are optional.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recordButton = (BrandingStateImageView) super.findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);
        // -1 means no front camera was found. In that case recording starts out disabled, though
        // showPageRecButtonEnabled can change it later.
        boolean audioCameraEnabled = MXCamerasUtil.getFrontCameraId() != -1;
        recordButton.setEnabled(audioCameraEnabled);
        // Built here because its constructor looks up its clip views inside this panel and wires
        // their listeners. Anything delegating to clipController relies on this step.
        clipController = new ClipController(this);

        pageCommentsButton = (ImageView) super.findViewById(R.id.page_comments);
        if (pageCommentsButton != null) {
            pageCommentsButton.setOnClickListener(this);
        }

        commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            // Tints the comment badge background with the organisation's branding colour filter.
            commentsCountView.getBackground()
                    .setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }

        commentsContainer = super.findViewById(R.id.comments_container);

        cropButton = (BrandingStateImageView) super.findViewById(R.id.page_crop);
        cropButton.setOnClickListener(this);

        bookmarkButton = (BrandingStateImageView) super.findViewById(R.id.iv_flow_book_mark);
        bookmarkButton.setOnClickListener(this);

        moreButton = (ImageButton) super.findViewById(R.id.page_more);
        moreButton.setOnClickListener(this);

        signButton = (ImageView) super.findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);

        // Only the stub is kept here. ensureSignPanel inflates it on demand.
        signPanelStub = (ViewStub) findViewById(R.id.stub_sign_panel);

        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        // Starts out visible. onMainToolbarVisibilityChanged and showPaginationView can change
        // that later.
        paginationView.setVisibility(View.VISIBLE);
        paginationView.setOnClickListener(this);
    }

    /**
     * Inflates the stub only while signPanel is null, because a ViewStub can be inflated just
     * once. The bar starts with Cancel and Done, and showSignPanel then relabels it by stage. All
     * four navigation buttons send their clicks to this panel's onClick.
     */
    private void ensureSignPanel() {
        if (signPanel == null) {
            signPanel = signPanelStub.inflate();
            signActionBar = (SignActionBarView) signPanel.findViewById(R.id.actionbar_view);
            signActionBar.setOnClickListener(this);
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsNormal(R.string.Done);

            prevPageButton = (ImageButton) signPanel.findViewById(R.id.iv_prev_page);
            nextPageButton = (ImageButton) signPanel.findViewById(R.id.iv_next_page);

            prevSignButton = (Button) signPanel.findViewById(R.id.btn_prev_sign);
            nextSignButton = (Button) signPanel.findViewById(R.id.btn_next_sign);

            prevPageButton.setOnClickListener(this);
            nextPageButton.setOnClickListener(this);
            prevSignButton.setOnClickListener(this);
            nextSignButton.setOnClickListener(this);
        }
    }

    /**
     * facing is passed straight to CameraView.setFacing once the fullscreen camera view is
     * attached.
     */
    public void startFullscreenCamera(int facing) {
        clipController.showFullscreenCamera(facing);
    }

    public void stopCamera(boolean force) {
        clipController.stopFullscreenCamera(force);
    }

    /**
     * false marks this as the non-fullscreen camera, so fullscreenMode is cleared and the
     * annotation and laser buttons may show while recording.
     */
    public void onFloatingCameraStarted() {
        clipController.onCameraStarted(false);
    }

    public void onFloatingCameraStopped() {
        clipController.onCameraStopped(false);
    }

    /**
     * Stored only. It decides later which start callback the camera toggle and onViewResumed use.
     */
    public void setFloatingCameraEnabled(boolean enable) {
        clipController.setFullscreenAllowed(enable);
    }

    /**
     * Takes effect immediately, because it refreshes the clip controls.
     */
    public void setVideoClipEnabled(boolean enable) {
        clipController.setVideoToggleEnabled(enable);
    }

    /**
     * Forwards the view lifecycle only while the clip toolbar is showing, so no camera or
     * recording restore happens outside clip mode.
     */
    public void onResume() {
        if (isClipActionPanelShown()) {
            clipController.onViewResumed();
        }
    }

    public void onPause() {
        if (isClipActionPanelShown()) {
            clipController.onViewPaused();
        }
    }

    public void onClipFileOpened() {
        clipController.onClipFileOpened();
    }

    /**
     * Resets the thumbnail list before the listener handles the comments tap.
     */
    private void handleCommentsClick(View view) {
        resetThumbnailListView();

        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageCommentsClick(view);
        }
    }

    private void handleDeleteClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageDeleteClick(view);
        }
    }

    private void handleMoreClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageMoreClick(view);
        }
    }

    /**
     * Drops any pending MSG_ON_IDLE before the clip flow starts. mIdleHandler is dereferenced here
     * without the null check that enableIdleHandler uses.
     */
    private void handleRecordClick(View view) {
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onClipClick();
        }
    }

    private void handleTodoClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageTodoClick(view);
        }
    }

    private void handleSignClick() {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onSignButtonPressed();
        }
    }

    /**
     * Needs the sign panel to be inflated, since both buttons are used without null checks.
     */
    private void showSignNavigationButtons(boolean enable) {
        prevSignButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        nextSignButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }


    /**
     * Does the same toolbar switch as showClipActionPanel. The flip to child 1 has to happen
     * before onClipStarted so that updateClipControls passes its gate.
     */
    @Override
    public void onRecStarted() {
        super.onRecStarted();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
        clipController.onClipStarted();
    }

    /**
     * Undoes onRecStarted: back to child 0, with comments and the more button restored.
     * onClipStopped then resets the timer, but the clip widgets are not refreshed, because the
     * clip child is no longer displayed.
     */
    @Override
    public void onRecStopped() {
        super.onRecStopped();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(0);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
        clipController.onClipStopped();
    }

    /**
     * The base class runs first, so isRecPause already reads true when the controls are rebuilt.
     */
    @Override
    public void onRecPaused() {
        super.onRecPaused();
        clipController.onClipPaused();
    }

    @Override
    public void onRecResumed() {
        super.onRecResumed();
        clipController.onClipResumed();
    }

    /**
     * Runs the clip toolbar. Its event methods update the flags below and then call
     * updateClipControls. That method rebuilds every clip widget from those flags and from the
     * outer isRecStarted and isRecPause. The camera id doubles as an index into
     * CameraCapture.VideoCaptureSource.values().
     */
    private class ClipController implements OnClickListener {
        private final ImageButton closeButton, cameraSwitcher, annotationButton;
        private final View toggleView;
        private final ImageView toggleInnerImage;
        private final ImageButton videoToggleButton, fileSelectorButton;
        private final Button doneButton;
        private final ViewStub cameraViewStub;
        private CameraView cameraView;
        private final TextView durationView;
        private final Chronometer chronometer;
        /**
         * Nothing happens unless onPreResumeRec allows it. If recording has already started, this
         * resumes it. Otherwise it starts recording through onPageRecordClick.
         */
        private final OnClickListener resumeRecClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionPanelEventListener.onPreResumeRec()) {
                    if (isRecStarted()) {
                        mOnActionPanelEventListener.onResumeRec();
                    } else {
                        mOnActionPanelEventListener.onPageRecordClick(v);
                    }
                }
            }
        };
        private final OnClickListener pauseRecClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onPauseRec();
            }
        };
        /**
         * Tries the remembered camera first and falls back to the other one. Example: frontCamera
         * is true but the front id is -1, so the back id is used and frontCamera becomes false. If
         * both are -1, it logs and returns.
         */
        private final OnClickListener cameraStartClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraId;
                if (frontCamera) {
                    cameraId = MXCamerasUtil.getFrontCameraId();
                } else {
                    cameraId = MXCamerasUtil.getBackCameraId();
                }
                if (cameraId == -1) {
                    if (frontCamera) {
                        cameraId = MXCamerasUtil.getBackCameraId();
                    } else {
                        cameraId = MXCamerasUtil.getFrontCameraId();
                    }
                    frontCamera = !frontCamera;
                }
                if (cameraId == -1) {
                    Log.i(TAG, "startPreview failed, camera is unavailable");
                    return;
                }

                // If the fullscreen view is attached, only its facing changes. Otherwise a ready
                // clip with fullscreenAllowed goes to onStartCamera, and anything else goes to
                // onStartFullScreenCamera.
                if (isFullscreenCameraAttached()) {
                    cameraView.setFacing(cameraId);
                } else if (clipReady && fullscreenAllowed) {
                    mOnActionPanelEventListener.onStartCamera(
                            CameraCapture.VideoCaptureSource.values()[cameraId]);
                } else {
                    mOnActionPanelEventListener.onStartFullScreenCamera(
                            CameraCapture.VideoCaptureSource.values()[cameraId]);
                }
            }
        };
        private final OnClickListener cameraStopClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onStopCamera();
            }
        };
        /**
         * Targets the camera opposite the current one. If that camera is missing, frontCamera is
         * left unchanged and nothing else happens. The flag flips before the request so that later
         * restarts use the new side.
         */
        private final OnClickListener cameraSwitchClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int targetCameraId;
                if (frontCamera) {
                    targetCameraId = MXCamerasUtil.getBackCameraId();
                } else {
                    targetCameraId = MXCamerasUtil.getFrontCameraId();
                }
                if (targetCameraId == -1) {
                    Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                    return;
                }
                frontCamera = !frontCamera;
                if (fullscreenMode && isFullscreenCameraAttached()) {
                    cameraView.setFacing(targetCameraId);
                } else {
                    mOnActionPanelEventListener.onSwitchCamera(
                            CameraCapture.VideoCaptureSource.values()[targetCameraId]);
                }
            }
        };
        /**
         * Converts the tick to total seconds. For example, h=1, m=2, s=3 gives 3600+120+3 = 3723.
         */
        private final Chronometer.OnChronometerTickListener chronometerTickListener =
                new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(long h, long m, long s) {
                        if (durationView != null) {
                            durationView.setText(AndroidUtils.formatClipTime(h, m, s));
                        }
                        if (recordStatusListener != null) {
                            recordStatusListener.onRecordTimeTick((int)(3600 * h + 60 * m + s));
                        }
                    }
                };
        /**
         * Offset saved at pause time as base minus now, so it is zero or negative. Example: base
         * 10000 and now 25000 store -15000. On resume at 40000, the base becomes 25000, which sits
         * 15000 ms behind the new now, just as the old base did at the pause.
         */
        private long elapsedBase;
        /**
         * Two 2000 ms alpha fades, 0.5 to 1 and 1 to 0.5. They alternate while a started recording
         * is paused, which makes the toggle blink.
         */
        final Animation showAnimation = new AlphaAnimation(0.5f, 1f);
        final Animation hideAnimation = new AlphaAnimation(1f, 0.5f);
        final Animation.AnimationListener blinkAnimationListener =
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    // Each fade starts the opposite one when it ends, but only while recording is
                    // started and paused. Once recording resumes or stops, the chain stops.
                    // updateClipControls also calls clearAnimation before it changes the icon.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // repeat
                        if (isRecStarted() && isRecPause()) {
                            toggleInnerImage.startAnimation(
                                    animation == showAnimation ? hideAnimation : showAnimation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                };
        /**
         * Set by setVideoToggleEnabled. It decides whether the video toggle is shown outside file
         * mode, and whether onClipPrepared clicks it automatically.
         */
        boolean videoClipEnabled = false;
        boolean fullscreenAllowed = true;
        boolean fileMode = false;
        /**
         * True at prepare time for a live clip. In file mode it stays false until
         * onClipFileOpened. It controls the close button, the minimize button and which camera
         * start callback is used.
         */
        boolean clipReady = false;
        boolean cameraActive = false;
        boolean frontCamera = true;
        /**
         * Set only by onCameraStarted. onClipFileOpened clears it, but onCameraStopped does not.
         */
        boolean fullscreenMode = false;
        boolean annotationEnabled = false;
        boolean laserEnabled = false;
        /**
         * Record what onViewPaused stopped, so onViewResumed restores exactly that and then clears
         * both.
         */
        boolean resumeCameraPending = false;
        boolean resumeRecPending = false;

        /**
         * toolbar is the outer panel, so these lookups search the whole panel. The annotation
         * button calls the base class's annotationButtonPressed directly, skipping any override in
         * the outer class.
         */
        ClipController(final View toolbar) {
            closeButton = toolbar.findViewById(R.id.btn_close_clip);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionPanelEventListener.onPageCloseClick(v);
                }
            });
            cameraSwitcher = toolbar.findViewById(R.id.clip_camera_switcher);
            cameraSwitcher.setOnClickListener(cameraSwitchClickListener);
            annotationButton = toolbar.findViewById(R.id.clip_annotation);
            annotationButton.setVisibility(GONE);
            annotationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageDetailActionPanel.super.annotationButtonPressed();
                }
            });

            toggleView = toolbar.findViewById(R.id.clip_toggle);
            toggleInnerImage = toolbar.findViewById(R.id.clip_toggle_inner_image);
            showAnimation.setDuration(2000);
            showAnimation.setAnimationListener(blinkAnimationListener);
            hideAnimation.setDuration(2000);
            hideAnimation.setAnimationListener(blinkAnimationListener);

            videoToggleButton = toolbar.findViewById(R.id.clip_video_toggle);
            fileSelectorButton = toolbar.findViewById(R.id.clip_file_selector);
            fileSelectorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionPanelEventListener.onClipFileSelectorClick();
                }
            });
            doneButton = toolbar.findViewById(R.id.clip_done);
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionPanelEventListener.onStopRec(v);
                }
            });
            cameraViewStub = toolbar.findViewById(R.id.stub_camera_view);
            durationView = toolbar.findViewById(R.id.tv_clip_duration);
            chronometer = Chronometer.createInstance();
            chronometer.setOnChronometerTickListener(chronometerTickListener);
        }

        /**
         * Being non-null is not enough: stopFullscreenCamera detaches the view but keeps the
         * reference, so the parent is checked as well.
         */
        private boolean isFullscreenCameraAttached() {
            return cameraView != null && cameraView.getParent() != null;
        }

        private boolean hasMultipleCameras() {
            return MXCamerasUtil.getCameraCount() > 1;
        }

        /**
         * Does nothing unless the clip child is displayed. In the idle-or-paused branch the toggle
         * starts or resumes recording. The camera switcher, video toggle icon and file selector
         * there depend on recording not having started. Done appears only once recording has
         * started, which here means it is paused.
         */
        private void updateClipControls() {
            if (!isClipActionPanelShown()) {
                return;
            }
            if (!isRecStarted() || isRecPause()) {
                annotationButton.setVisibility(GONE);
                mBtnLaserPoint.setVisibility(GONE);
                mBtnLaserPoint.setChecked(false);
                cameraSwitcher.setVisibility(!isRecStarted() &&
                        cameraActive && fullscreenMode && hasMultipleCameras() ?
                        VISIBLE : GONE);
                toggleView.setOnClickListener(resumeRecClickListener);
                toggleView.setVisibility(VISIBLE);
                toggleInnerImage.clearAnimation();
                toggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_start);
                // The blink runs only when recording has started and is paused. Before the first
                // start, the icon stays still.
                if (isRecStarted()) {
                    toggleInnerImage.startAnimation(hideAnimation);
                }
                fileSelectorButton.setVisibility(!isRecStarted() && fileMode ? VISIBLE : GONE);
                videoToggleButton.setVisibility(!isRecStarted() &&
                        videoClipEnabled && !fileMode ? VISIBLE : GONE);
                videoToggleButton.setImageResource(!isRecStarted() && cameraActive ?
                        R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(
                        !isRecStarted() && cameraActive ?
                                cameraStopClickListener : cameraStartClickListener);
                doneButton.setVisibility(isRecStarted() ? VISIBLE : GONE);
                // This branch can show the close button but never hides it. The recording branch
                // and onClipStopped do the hiding.
                if (clipReady || (cameraActive && fullscreenMode)) {
                    closeButton.setVisibility(VISIBLE);
                }
            } else {
                annotationButton.setVisibility(!annotationEnabled || (cameraActive && fullscreenMode) ?
                        GONE : VISIBLE);
                mBtnLaserPoint.setVisibility(!laserEnabled || (cameraActive && fullscreenMode) ?
                        GONE : VISIBLE);
                mBtnLaserPoint.setChecked(false);
                cameraSwitcher.setVisibility(cameraActive && fullscreenMode && hasMultipleCameras() ?
                        VISIBLE : GONE);
                toggleView.setOnClickListener(pauseRecClickListener);
                toggleView.setVisibility(VISIBLE);
                toggleInnerImage.clearAnimation();
                toggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                fileSelectorButton.setVisibility(fileMode ? VISIBLE : GONE);
                videoToggleButton.setVisibility(videoClipEnabled && !fileMode ? VISIBLE : GONE);
                videoToggleButton.setImageResource(cameraActive ?
                        R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(
                        cameraActive ? cameraStopClickListener : cameraStartClickListener);
                doneButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        }

        /**
         * A live clip (fileMode false) is ready at once. A file clip waits for onClipFileOpened.
         * updateClipControls runs before performClick so the video toggle already has its camera
         * start or stop listener attached when it is clicked.
         */
        void onClipPrepared(boolean fileMode) {
            Log.d(TAG, "onClipPrepared");
            this.fileMode = fileMode;
            clipReady = !fileMode;
            updateClipControls();
            if (videoClipEnabled) {
                videoToggleButton.performClick();
            }
            showTitlePanel(true, false);
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(AndroidUtils.formatClipTime(0, 0, 0));
            showActionPanel();
        }

        /**
         * A freshly opened file leaves fullscreen mode. The controls are then rebuilt so that
         * close and the minimize logic see clipReady as true.
         */
        void onClipFileOpened() {
            Log.d(TAG, "onClipFileOpened");
            clipReady = true;
            if (fullscreenMode) {
                fullscreenMode = false;
            }
            updateClipControls();
        }

        /**
         * Setting the base to now makes the chronometer count up from 0:00:00.
         */
        void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            updateClipControls();
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            durationView.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the duration, resets the chronometer and clears the saved offset, so the next
         * recording starts from zero.
         */
        void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeButton.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            chronometer.reset();
            elapsedBase = 0;
            showTitlePanel(false, true);
        }

        /**
         * The offset is read before the chronometer stops, so the elapsed time up to the pause is
         * kept. The duration text then shows the Paused label in place of a time.
         */
        void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            updateClipControls();
            elapsedBase = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            durationView.setText(R.string.Paused);
        }

        void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            updateClipControls();
            chronometer.setBase(SystemClock.elapsedRealtime() + elapsedBase);
            chronometer.start();
        }

        /**
         * Stops an active camera and pauses a running recording. Each pending flag records whether
         * this method did that, so resume does not restart something the user had already stopped.
         */
        void onViewPaused() {
            Log.d(TAG, "onViewPaused...");
            if (cameraActive) {
                mOnActionPanelEventListener.onStopCamera();
                resumeCameraPending = true;
            } else {
                resumeCameraPending = false;
            }
            if (isRecStarted() && !isRecPause()) {
                mOnActionPanelEventListener.onPauseRec();
                resumeRecPending = true;
            } else {
                resumeRecPending = false;
            }
        }

        /**
         * Restarts the camera on the remembered side. A non-fullscreen camera goes back through
         * onStartCamera when fullscreenAllowed is set, and otherwise through the fullscreen
         * callback. Recording resumes only if onPreResumeRec agrees and recording is still
         * started.
         */
        void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            updateClipControls();
            if (resumeCameraPending) {
                if (!cameraActive) {
                    int cameraId;
                    if (frontCamera) {
                        cameraId = MXCamerasUtil.getFrontCameraId();
                    } else {
                        cameraId = MXCamerasUtil.getBackCameraId();
                    }
                    if (!fullscreenMode && fullscreenAllowed) {
                        mOnActionPanelEventListener.onStartCamera(
                                CameraCapture.VideoCaptureSource.values()[cameraId]);
                    } else {
                        mOnActionPanelEventListener.onStartFullScreenCamera(
                                CameraCapture.VideoCaptureSource.values()[cameraId]);
                    }
                }
                resumeCameraPending = false;
            }
            if (resumeRecPending) {
                if (mOnActionPanelEventListener.onPreResumeRec() && isRecStarted()) {
                    mOnActionPanelEventListener.onResumeRec();
                }
                resumeRecPending = false;
            }
        }

        /**
         * The only place fullscreenMode is set. The controls are refreshed straight away.
         */
        void onCameraStarted(boolean fullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", fullscreen);
            cameraActive = true;
            fullscreenMode = fullscreen;
            updateClipControls();
        }

        /**
         * Clears cameraActive but leaves fullscreenMode as it was.
         */
        void onCameraStopped(boolean fullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", fullscreen);
            cameraActive = false;
            updateClipControls();
        }

        void setFullscreenAllowed(boolean fullscreenAllowed) {
            this.fullscreenAllowed = fullscreenAllowed;
        }

        void setVideoToggleEnabled(boolean enabled) {
            this.videoClipEnabled = enabled;
            updateClipControls();
        }

        /**
         * The first call inflates the camera stub and finds its views. A later call after
         * stopFullscreenCamera adds them back to the container. The camera starts only if it is
         * not already open, and then the state is marked as fullscreen.
         */
        void showFullscreenCamera(int facing) {
            Log.i(TAG, "startFullscreenCamera: facing={}", facing);
            if (cameraView == null) {
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");
                fullscreenCameraContainer = (ViewGroup) cameraViewStub.inflate();
                cameraView = fullscreenCameraContainer.findViewById(R.id.camera);
                minimizeCameraButton = fullscreenCameraContainer.findViewById(R.id.btn_min_camera);
                minimizeCameraButton.setOnClickListener(this);
            }
            // Right after the first inflate the view already has a parent, so this branch only
            // re-attaches views that stopFullscreenCamera removed.
            if (cameraView.getParent() == null) {
                Log.i(TAG, "startFullscreenCamera: show camera view");
                fullscreenCameraContainer.addView(cameraView);
                fullscreenCameraContainer.addView(minimizeCameraButton);
                fullscreenCameraContainer.setVisibility(View.VISIBLE);
            }
            // Minimizing is offered only for a ready clip, which matches the check in onClick.
            minimizeCameraButton.setVisibility(clipReady ? View.VISIBLE : View.GONE);
            cameraView.setFacing(facing);
            if (!cameraView.isCameraOpened()) {
                cameraView.start();
            }
            onCameraStarted(true);
        }

        /**
         * Stops the camera and detaches its views if they are attached. The stopped state is
         * always reported, even if the camera view was never created.
         */
        void stopFullscreenCamera(boolean useFading) {
            if (cameraView != null) {
                cameraView.stop();
                if (isFullscreenCameraAttached()) {
                    Log.i(TAG, "stopFullscreenCamera: hide camera view");
                    fullscreenCameraContainer.removeView(cameraView);
                    fullscreenCameraContainer.removeView(minimizeCameraButton);
                    fullscreenCameraContainer.setVisibility(View.GONE);
                }
            }
            onCameraStopped(true);
        }

        /**
         * Stores both flags for the next updateClipControls. The visibility is applied at once
         * only during active, unpaused recording.
         */
        void updateRecordingButtons(boolean annotationEnabled, boolean laserEnabled) {
            this.annotationEnabled = annotationEnabled;
            this.laserEnabled = laserEnabled;
            if (isRecStarted() && !isRecPause()) {
                annotationButton.setVisibility(!annotationEnabled || (cameraActive && fullscreenMode) ?
                        GONE : VISIBLE);
                mBtnLaserPoint.setVisibility(!laserEnabled || (cameraActive && fullscreenMode) ?
                        GONE : VISIBLE);
            }
        }

        /**
         * Handles only the minimize button. It asks the listener to minimize, keeping the current
         * facing, when the clip is ready, and otherwise ignores the tap.
         */
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.btn_min_camera) {
                if (clipReady) {
                    mOnActionPanelEventListener.onCameraMinimized(view, cameraView.getFacing());
                }
            }
        }
    }
}
