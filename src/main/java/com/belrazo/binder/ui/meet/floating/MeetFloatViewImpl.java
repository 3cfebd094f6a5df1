/*
 * Runs the floating overlay window for a live meeting. The window is added to the WindowManager
 * when made visible and removed when hidden. Its page container shows one of three things: the
 * meet number or a sharing message, a peer avatar, or a page or screen-share view. A presenter,
 * created in the constructor, drives what is shown; it gets this view in onFinishInflate or
 * updateView and is torn down on every detach. Dragging the touch mask moves the window. On
 * release the window snaps to one of eight screen anchors, kept in a static field shared by all
 * instances. Many IPageControl callbacks are empty here.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendarix.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.Size;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.Date;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MeetFloatViewImpl extends FrameLayout implements MeetFloatingView,
        View.OnClickListener, IPageControl {
    private static final String TAG = MeetFloatViewImpl.class.getSimpleName();

    private FrameLayout pageContainer;
    private ImageView audioStateView;
    private Indicator chatIndicator;
    private View recIndicationView;
    private TextView topicView;
    /**
     * Page or screen-share view currently inside pageContainer, or null when the topic text or an
     * avatar is shown instead.
     */
    private ViewGroup briefView;
    private ImageView avatarView;

    /**
     * Anchor codes for the window; toGravity turns them into a gravity, computeOrigin into a
     * top-left point, and computeOrientation picks one from a drop position.
     */
    public static final int FLOATING_ORIENTATION_E = 5;
    public static final int FLOATING_ORIENTATION_N = 7;
    public static final int FLOATING_ORIENTATION_NE = 0;
    public static final int FLOATING_ORIENTATION_NW = 1;
    public static final int FLOATING_ORIENTATION_S = 6;
    public static final int FLOATING_ORIENTATION_SE = 4;
    public static final int FLOATING_ORIENTATION_SW = 3;
    public static final int FLOATING_ORIENTATION_W = 2;

    /**
     * Static, so the last snapped anchor outlives this instance and a new window reappears there;
     * its default 0 equals FLOATING_ORIENTATION_NE.
     */
    private static int orientation;

    private WindowManager windowManager;
    /**
     * Params of the floating window itself; x and y hold absolute positions only while dragging
     * and are reset to 0 on drop so gravity alone places it.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Full-screen overlay params that are neither touchable nor focusable.
     */
    private WindowManager.LayoutParams touchMaskParams;
    /**
     * Square of computeViewSize pixels with 2px margins, used when adding a page view to
     * pageContainer.
     */
    private FrameLayout.LayoutParams pageLayoutParams;
    /**
     * Tracks whether this view is in the WindowManager; guards addView, removeView and
     * updateViewLayout so each is called only in the matching state.
     */
    private boolean attachedToWindow = false;
    /**
     * When true the window is 37dp wider than the square page area; showSdkBubble keeps width and
     * flag in step.
     */
    private boolean bubbleShown = false;
    private String orgId;
    /**
     * Set when recording starts and reported, then cleared, in onMeetEnd.
     */
    private boolean recording = false;
    private MeetFloatingPresenter presenter;

    /**
     * save the down position
     */
    private int downX = 0; // x Coordinator
    private int downY = 0; // y Coordinator

    /**
     * the offset of touch point relative to the window
     */
    int touchOffsetX = 0;
    /**
     * Computed from computeOrigin, which uses the anchor, not the live windowParams position, so
     * it is valid only at the start of a drag.
     */
    int touchOffsetY = 0;

    /**
     * Each constructor only builds the presenter; views and window params are set up later in
     * onFinishInflate.
     */
    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPresenter();
    }

    /**
     * Any code outside the eight anchors falls back to LEFT|TOP, the same as NW.
     */
    private int toGravity(int orientation) {
        int gravity = Gravity.LEFT | Gravity.TOP;

        switch (orientation) {
            case FLOATING_ORIENTATION_NE:
                // top-right
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case FLOATING_ORIENTATION_NW:
                // top-left
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case FLOATING_ORIENTATION_W:
                // middle-left
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_SW:
                // bottom-left
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_SE:
                // bottom-right
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_E:
                // middle-right
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_S:
                // middle-bottom
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case FLOATING_ORIENTATION_N:
                // middle-top
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
        }

        return gravity;
    }

    /**
     * Reads the chat flag from the session controller registered for the current meet id; with no
     * controller or no config, chat counts as enabled.
     */
    private boolean isChatEnabled() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null && controller.getMeetSessionConfig() != null) {
            return controller.getMeetSessionConfig().isChatEnabled();
        }
        return true;
    }

    /**
     * The presenter starts with no view; it is handed this view in onFinishInflate once the
     * children and window params exist.
     */
    private void initPresenter() {
        presenter = new MeetFloatingPresenterImpl();
        presenter.initialize(null);
    }

    /**
     * Needs the inflated layout; each findViewById here would return null before onFinishInflate.
     */
    private void initViews() {
        topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainer = (FrameLayout) findViewById(R.id.fl_page_container);
        findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);
        if (!isChatEnabled()) {
            chatIndicator.setVisibility(View.GONE);
        }
        AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.rec_indication_anim);
        recIndicationView = findViewById(R.id.iv_rec_indication);
        View maskView = findViewById(R.id.layout_mask);
        // The mask gets both a touch and a click listener. handleTouch returns false for DOWN and
        // for a release within the slop, so the View's own handling sees them and fires onClick. A
        // real drag consumes MOVE and UP, so no click follows.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
            }
        });
        maskView.setOnClickListener(this);
    }

    /**
     * Returns the screen point of the window's top-left for the current anchor. Example: screen
     * 1080x1920, view 360x360, SE gives (720, 1560). NW and unknown codes give (0, 0).
     */
    private Point computeOrigin() {
        int myViewWidth = getWidth();
        int myViewHeight = getHeight();

        Size screenSize = UIDevice.getScreenSize(getContext());

        Point origin = new Point(0, 0);
        switch (orientation) {
            case FLOATING_ORIENTATION_NE:
                origin.x = screenSize.width - myViewWidth;
                break;
            case FLOATING_ORIENTATION_SE:
                origin.x = screenSize.width - myViewWidth;
                origin.y = screenSize.height - myViewHeight;
                break;
            case FLOATING_ORIENTATION_E:
                origin.x = screenSize.width - myViewWidth;
                origin.y = screenSize.height / 2 - myViewHeight / 2;
                break;
            case FLOATING_ORIENTATION_W:
                origin.y = screenSize.height / 2 - myViewHeight / 2;
                break;
            case FLOATING_ORIENTATION_SW:
                origin.y = screenSize.height - myViewHeight;
                break;
            case FLOATING_ORIENTATION_S:
                origin.x = screenSize.width / 2 - myViewWidth / 2;
                origin.y = screenSize.height - myViewHeight;
                break;
            case FLOATING_ORIENTATION_N:
                origin.x = screenSize.width / 2 - myViewWidth / 2;
                break;
            default:
                break;
        }

        return origin;
    }

    /**
     * Side of the square window: one third of the shorter screen side on phones, one quarter on
     * tablets. Example: a 1080x1920 phone gives 1080 / 3 = 360.
     */
    private int computeViewSize() {
        Size screenSize = UIDevice.getScreenSize(getContext());
        Log.d(TAG, "calcMyViewWidthByScreenSize screenSize=" + screenSize);

        int scale = 3;
        if (AndroidUtils.isTablet(getContext())) {
            scale = 4;
        }
        long width = 0;
        if (screenSize.width > screenSize.height) {
            width = ((long) screenSize.height) / scale;
        } else {
            width = ((long) screenSize.width) / scale;
        }

        return (int) width;
    }

    /**
     * Stores how far the finger is from the window's top-left, so dragging keeps the same grab
     * point under the finger.
     */
    private void updateTouchOffset(int x, int y) {
        Point pos = computeOrigin();

        touchOffsetX = x - pos.x;
        touchOffsetY = y - pos.y;
    }

    /**
     * 处理移动和点击
     *
     * @param action
     * @param x
     * @param y
     */
    private boolean handleTouch(int action, float x, float y) {
        // Returns true only for MOVE and for an UP past the slop; that is what stops a drag from
        // also counting as a click.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int rawX = (int) x;
                int rawY = (int) y;

                updateTouchOffset(rawX, rawY);

                Log.d(TAG, "myLps=" + getLayoutParams());

                // With LEFT|TOP gravity, windowParams x and y become absolute screen coordinates,
                // which the MOVE branch relies on.
                windowParams.gravity = Gravity.LEFT | Gravity.TOP;
                // Every press records where it began, so the release is measured against this
                // press and never against an earlier one that was cancelled.
                downX = rawX;
                downY = rawY;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Example: a grab at (800, 1700) with origin (720, 1560) gives offset (80, 140).
                // Moving the finger to (500, 900) puts the window at (420, 760).
                windowParams.x = (int) x - touchOffsetX;
                windowParams.y = (int) y - touchOffsetY;
                // updateViewLayout is only valid for a view currently added to the WindowManager.
                if (attachedToWindow && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, windowParams);
                }
            }
            return true;
            case MotionEvent.ACTION_UP: {
                int rawX = (int) x;
                int rawY = (int) y;
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // a move within the touch slop is treated as a click
                if (Math.abs(rawX - downX) < slop && Math.abs(rawY - downY) < slop) {
                    return false;
                }
                // changed orientation
                orientation = computeOrientation(windowParams.x, windowParams.y);
                windowParams.gravity = toGravity(orientation);
                windowParams.y = 0;
                windowParams.x = 0;
                if (attachedToWindow && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, windowParams);
                }
                // Clears the press origin once the drag has been committed.
                downY = 0;
                downX = 0;
            }
            return true;
            default:
                return false;
        }

        return false;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Compares the window's top-left, not its centre. In portrait it splits left/right at half the
     * width. Rows within three quarters of a view height of the vertical centre become W or E;
     * those above or below become corners. Landscape does the same with the axes swapped, giving N
     * or S. Example: portrait 1920 high with a 360 view gives a band of 690 to 1230. Left-half
     * y=500 is NW, 800 is W, 1300 is SW.
     */
    private int computeOrientation(int viewX, int viewY) {
        Size screenSize = UIDevice.getScreenSize(getContext());
        boolean landscape = screenSize.width > screenSize.height;

        long viewWith = getWidth();
        long viewHeight = getHeight();
        int orientation;

        if (!landscape) {
            if (viewX < screenSize.width / 2) {
                if (viewY < screenSize.height / 2 - viewHeight / 2 - viewHeight / 4) {
                    orientation = FLOATING_ORIENTATION_NW;
                } else if (viewY > screenSize.height / 2 + viewHeight / 2 + viewHeight / 4) {
                    orientation = FLOATING_ORIENTATION_SW;
                } else {
                    orientation = FLOATING_ORIENTATION_W;
                }
            } else {
                if (viewY < screenSize.height / 2 - viewHeight / 2 - viewHeight / 4) {
                    orientation = FLOATING_ORIENTATION_NE;
                } else if (viewY > screenSize.height / 2 + viewHeight / 2 + viewHeight / 4) {
                    orientation = FLOATING_ORIENTATION_SE;
                } else {
                    orientation = FLOATING_ORIENTATION_E;
                }
            }
        } else {
            if (viewY < screenSize.height / 2) {
                if (viewX < screenSize.width / 2 - viewWith / 2 - viewWith / 4) {
                    orientation = FLOATING_ORIENTATION_NW;
                } else if (viewX > screenSize.width / 2 + viewWith / 2 + viewWith / 4) {
                    orientation = FLOATING_ORIENTATION_NE;
                } else {
                    orientation = FLOATING_ORIENTATION_N;
                }
            } else {
                if (viewX < screenSize.width / 2 - viewWith / 2 - viewWith / 4) {
                    orientation = FLOATING_ORIENTATION_SW;
                } else if (viewX > screenSize.width / 2 + viewWith / 2 + viewWith / 4) {
                    orientation = FLOATING_ORIENTATION_SE;
                } else {
                    orientation = FLOATING_ORIENTATION_S;
                }
            }
        }

        return orientation;
    }

    /**
     * Only a click on the mask switches to full screen; clicks from other views registered here do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_mask) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    /**
     * Order matters. Views are wired first, then the window manager and params are built, and the
     * presenter comes last so any state it pushes finds views and params ready.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // super to avoid calling setVisibility of ourself
        super.setVisibility(View.GONE);
        windowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
        // Application overlays need the overlay permission; addView fails without it.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the app underneath; NOT_TOUCH_MODAL lets touches
        // outside the small window reach the windows behind it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        int viewSize = computeViewSize();
        windowParams.width = viewSize;
        if (bubbleShown) {
            windowParams.width = viewSize + UIDevice.dip2px(getContext(), 37);
        }
        windowParams.height = viewSize;
        // Uses the shared static anchor so a recreated window starts where the last one was
        // dropped.
        windowParams.gravity = toGravity(orientation);
        windowParams.x = 0;
        windowParams.y = 0;
        pageLayoutParams = new FrameLayout.LayoutParams(
                viewSize,
                viewSize);
        pageLayoutParams.setMargins(2, 2, 2, 2);
        touchMaskParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);
        touchMaskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        touchMaskParams.format = PixelFormat.RGBA_8888;
        touchMaskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        touchMaskParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        touchMaskParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Not yet attached here, so this only clears the bubble flag without touching the window
        // size.
        showSdkBubble(false);
        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Always drops the reference, even when the container is missing.
     */
    public void removeBriefView() {
        if (null != pageContainer) {
            pageContainer.removeView(briefView);
        }
        briefView = null;
    }

    public void removeAvatarView() {
        if (null != pageContainer) {
            pageContainer.removeView(avatarView);
        }
        avatarView = null;
    }

    @Override
    public void notifyPageSetInvalid() {
    }

    @Override
    public void onEnterPassword(BinderFile file) {
        // do nothing
    }

    @Override
    public void onDownloadRequested(String orgId, String binderId, String fileId, long timestamp, String path, String targetId) {
    }

    @Override
    public RectF adjustRectF(RectF rect) {
        return null;
    }

    @Override
    public void addPositionComment(float x, float y) {
        return;
    }

    @Override
    public void showPositionComment(BinderPositionComment comment) {
        return;
    }

    @Override
    public String formatDate(Date dateTime) {
        return null;
    }

    @Override
    public void setRedoEnabled(boolean isRedoEnabled) {
    }

    @Override
    public void setUndoEnabled(boolean isUndoEnabled) {
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle style) {
    }

    @Override
    public void showStrokeSettingButton(Integer lineColor, float lineWidth) {
    }

    @Override
    public void setChatBadge(int unreadNumber) {
        if (null != chatIndicator) {
            chatIndicator.setNumber(unreadNumber);
        }
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void showGenericError() {
        // do nothing
    }

    @Override
    public void showNetworkError() {
        // do nothing
    }

    /**
     * Clears any page or avatar first; an empty number leaves the topic view as it was.
     */
    @Override
    public void showMeetId(String meetNumber) {
        removeBriefView();
        removeAvatarView();
        if (topicView != null && !TextUtils.isEmpty(meetNumber)) {
            topicView.setText(BinderUtil.formatSessionNumber(meetNumber));
            topicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * VoIP state takes precedence over telephony; a null roster or no channel shows the audio-off
     * icon.
     */
    @Override
    public void showAudioStatus(SessionRoster self) {
        if (self == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            return;
        }
        if (self.isInVoipChannel()) {
            if (self.isVoipMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
            }
        } else if (self.isInTelephonyChannel()) {
            if (self.isTelephonyMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            }
        } else {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        }
    }

    /**
     * VISIBLE adds the window once. Other values remove it only if it is both visible and
     * attached. super.setVisibility runs last so getVisibility above still reports the old state.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (!attachedToWindow) {
                windowManager.addView(this, windowParams);
                attachedToWindow = true;
            }
        } else {
            if (null != briefView) {
                if (briefView instanceof PageContainer) {
                }
            }
            if (getVisibility() == View.VISIBLE) {
                if (attachedToWindow) {
                    windowManager.removeView(this);
                    attachedToWindow = false;
                }

                showFrameBorder(false);
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public void showBubblePlayIndicator(boolean visible, RectF cropRect) {
    }

    @Override
    public void showActionBarRightButton(boolean visible) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    /**
     * The indicator is hidden first and shown only for Started. Other states leave recording true
     * until onMeetEnd resets it.
     */
    @Override
    public void setRecordingState(MxSession.RecordingStatus state) {
        Log.i(TAG, "setRecordingState(), state={}", state);
        if (null == recIndicationView) {
            return;
        }
        recIndicationView.setVisibility(View.GONE);
        if (state == MxSession.RecordingStatus.Started) {
            recording = true;
            recIndicationView.setVisibility(View.VISIBLE);
        } else if (state == MxSession.RecordingStatus.Paused) {
            recIndicationView.setVisibility(View.GONE);
        }

    }

    @Override
    public void getSelectElement(SvgElement svgElement) {
    }

    @Override
    public void editSignature() {
        // do nothing
    }

    @Override
    public void editInitials() {
        // do nothing
    }

    @Override
    public void updateSigner() {
        // do nothing
    }

    /**
     * The flag is set first because showSdkBubble returns early while detached; this applies a
     * bubble width requested before attachment.
     */
    @Override
    public void onAttachedToWindow() {
        attachedToWindow = true;
        if (getVisibility() == View.VISIBLE) {
            showSdkBubble(bubbleShown);
        }
        super.onAttachedToWindow();
    }

    /**
     * Hiding through setVisibility removes the window and lands here too, so the presenter is torn
     * down on every hide; updateView hands it the view again.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");

        attachedToWindow = false;
        if (null != presenter) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }

        super.onDetachedFromWindow();
    }

    /**
     * The recording flag is put in the broadcast before being reset; the local broadcast stays
     * inside this app's process.
     */
    @Override
    public void onMeetEnd() {
        if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
            MeetFloatingViewMgr.getInstance().removeViews();
        }

        Intent intent = new Intent(SdkIntent.ACTION_QUIT_MEET);
        intent.putExtra("key_is_recording", recording);
        recording = false;
        intent.putExtra("key_org_id", orgId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onLaserPointerMoved(String userId, long x, long y) {

    }

    @Override
    public void onLaserPointerCleared(String userId) {

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(TAG, "onSizeChanged height={}", getHeight());

        getVisibility();
    }

    /**
     * A null peer is logged and the current content is kept. Otherwise the topic text and any page
     * view are replaced by a new avatar image filling the container inside 2px margins.
     */
    @Override
    public void showPeerAvatar(SessionRoster peer) {
        if (peer == null) {
            Log.w(TAG, "showPeerAvatar(), <peer> cannot be null");
            return;
        }
        removeBriefView();
        topicView.setVisibility(View.GONE);
        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String avatar = peer.getAvatar2x();
        MXImageLoader.loadRosterAvatar(avatarView, avatar);
        if (null != pageContainer) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(2, 2, 2, 2);
            pageContainer.addView(avatarView, layoutParams);
        }
    }

    @Override
    public void showSelectContextMenu(RectF cropRect, ShapeDrawStyle style, boolean resize) {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public void showTextStyleSelectView(TextTagData textBubbleData, float x, float y) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    @Override
    public boolean isMeetInProgress() {
        return false;
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void checkSigneeHasElement(BinderPageElement element) {

    }

    @Override
    public boolean isAllElementSigned(String page) {
        return false;
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public void editAudioBubble(BubbleTagData tag) {

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void showBubbleText(String text, float offsetX, float offsetY,
                               Integer textColor, float textSize, Integer highlightColor,
                               float highlightAlpha, Typeface typeface) {

    }

    @Override
    public void hideActionPanel() {

    }

    @Override
    public void showActionPanel() {

    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void pickImage() {

    }

    @Override
    public void showFrameBorder(boolean show) {
    }

    @Override
    public void showSharingMessage(final int strResId) {
        removeBriefView();
        removeAvatarView();
        if (null != topicView) {
            topicView.setText(strResId);
            topicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always records the flag, but resizes only while attached. Comparing against the square size
     * makes repeated calls safe. Example: with a 360 view and 37dp = 74px, showing gives 434, and
     * a second show sees 434 > 360 and leaves it.
     */
    public void showSdkBubble(boolean show) {
        bubbleShown = show;

        if (!attachedToWindow) {
            return;
        }

        int viewSize = computeViewSize();

        if (bubbleShown) {
            if (windowParams.width <= viewSize) {
                windowParams.width = windowParams.width + UIDevice.dip2px(getContext(), 37);
            }
        } else {
            if (windowParams.width > viewSize) {
                windowParams.width = windowParams.width - UIDevice.dip2px(getContext(), 37);
            }
        }
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Hands this view to the presenter again, for example after a detach has cleaned it up.
     */
    public void updateView() {
        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * For type 80 during a live screen share, returns the provider's share view, or null if there
     * is no provider. It does not set briefView itself; the caller does. Other types go through
     * the factory as a PageContainer controlled by this view and tagged with its page entity.
     */
    private ViewGroup createPageView(Context context, BinderPage entity) {
        int type = entity.getType();
        if (type == 80) {
            if (LiveMeetManager.getInst().isMeetInProgress() && LiveMeetManager.getInst().isScreenSharingStarted()) {
                MxScreenShareProvider screenSharing = LiveMeetManager.getInst().getScreenShareProvider();
                return (null != screenSharing) ? screenSharing.createScreenShareView(getContext()) : null;
            }
        }

        briefView = PageContainerProvider.getPageContainerFactory().create(this.getContext(), type);
        if (null != briefView) {
            PageContainer pageContainer = (PageContainer) briefView;
            pageContainer.setPageControl(this);
            pageContainer.setTag(entity);
        }

        return briefView;
    }

    /**
     * A null page or container changes nothing. Otherwise every child, avatar included, is
     * replaced by the new page view; if none can be built the container is left empty.
     */
    @Override
    public void showSharingPage(BinderPage entity) {
        Log.d(TAG, "showSharingPage()");
        if (null == entity || null == pageContainer) {
            return;
        }
        topicView.setVisibility(View.GONE);
        removeAvatarView();
        briefView = null;
        briefView = createPageView(getContext(), entity);
        pageContainer.removeAllViews();
        if (null != briefView) {
            pageContainer.addView(briefView, pageLayoutParams);
        }
    }
}
