/*
 * Base view for one page of a binder: a FrameLayout that subclasses fill through getLayoutRes and
 * specialise by overriding many empty hooks for annotation, editing and media events. Touches
 * first go to laser pointer mode when that tool is active; that mode moves a small marker under
 * the finger and reports mapped coordinates to the attached IPageControl. Otherwise touches feed
 * the scale and rotation detectors, then a general gesture detector. Confirmed single taps are
 * posted on the shared core event bus, and the signing methods only set a stage number on the
 * shared AnnotationDataMgr instance.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.core.R;
import com.belrazo.util.Log;

public abstract class PageContainer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {
    protected BinderPage mPage;

    /**
     * Starts at 1 and is multiplied by each pinch step's factor, so it builds up across gestures:
     * 1.1 followed by 1.1 gives 1.21.
     */
    protected float mScale = 1;

    protected ShapeDrawStyle mShapeDrawStyle;

    /**
     * Receives laser pointer moves and clears; while it is null, those reports are dropped.
     */
    protected IPageControl mPageControl;

    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    protected GestureDetector mGestureDetector;
    private ImageView laserPointerView;
    private LayoutParams laserLayoutParams;

    /**
     * Subclasses can turn these off so pinch or rotation events no longer reach their detectors in
     * onTouchEvent.
     */
    protected boolean mScaleGestureEnabled = true;
    protected boolean mRotateGestureEnabled = true;

    public PageContainer(Context context) {
        super(context);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so getLayoutRes is called while the base constructor is still
     * running, before subclass field initialisers; an override must not rely on subclass fields. A
     * result of 0 inflates nothing.
     */
    private void init() {
        // Long-clickable is set so the gesture listener's long-press check passes by default;
        // setLongClickable(false) turns off onLongPressed.
        super.setLongClickable(true);
        if (getLayoutRes() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        mGestureDetector = new GestureDetector(getContext(), new PageGestureListener());
    }

    protected abstract int getLayoutRes();

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public boolean isElementSelected() {
        return false;
    }

    public void deleteSelectedElement() {

    }

    public void bringSelectedElementToFront() {

    }

    public void editSelectedElement() {

    }

    public void setValidatingPassword(BinderFile password) {

    }

    public void addImage(String path) {

    }

    public void showOriginalImage() {

    }

    public void setPrimary(boolean isPrimary) {

    }

    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    public void notifyFileUpdated(BinderFile file) {

    }

    public ShapeDrawStyle getAnnotationTool() {
        return mShapeDrawStyle;
    }

    public void setAnnotationTool(ShapeDrawStyle shapeStyle) {
        mShapeDrawStyle = shapeStyle;
        // Any tool other than LaserPointer hides the marker. LaserPointer shows it at the view's
        // centre using integer halving, so an 801 by 600 view puts it at (400, 300).
        if (shapeStyle != ShapeDrawStyle.LaserPointer)
            hideLaserPoint();
        else{
            float layoutX = 0;
            float layoutY = 0;
            showLaserPoint(layoutX + this.getWidth()/2, layoutY + this.getHeight()/2);
        }
    }

    public void resetSuppMatrix() {

    }

    public void setColor(int shapeColor) {

    }

    public void setStrokeWidth(float width) {

    }

    public void startEdit() {

    }

    public boolean isEditing() {
        return false;
    }

    public void doneEdit(boolean valueChanged) {
        // Finishing an edit resets the tool to None, which takes onTouchEvent out of laser mode.
        // It then tells the page control that the pointer is cleared for the current page and
        // hides the marker.
        mShapeDrawStyle = ShapeDrawStyle.None;
        if (mPage != null) {
            sendLaserPointerClear(mPage.getId());
        }
        hideLaserPoint();
    }

    public void setPositionCommentEnable(boolean enable) {

    }

    public void setTextTagData(TextTagData data) {

    }

    public void doneSelectedElement() {

    }

    public void doneSelectedElement(Interactor.Callback<Void> callback) {

    }

    public void selectElementById(String elementId) {

    }

    public String getCurrentElementId() {
        return null;
    }

    public void doneEditText() {

    }

    public void doneAssignFields() {
        // The sign-stage methods only store a number in the shared AnnotationDataMgr singleton;
        // every done method resets it to 0, and each start method sets its own value.
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startAssignFields() {
        AnnotationDataMgr.getInstance().setSignStage(1);
    }

    public void doneBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(3);
    }

    public void doneSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startSign(boolean bChooseOwn) {
        // bChooseOwn picks stage 4 when true and stage 2 otherwise.
        if (bChooseOwn)
            AnnotationDataMgr.getInstance().setSignStage(4);
        else
            AnnotationDataMgr.getInstance().setSignStage(2);
    }

    public void setPageControl(IPageControl pageControl) {
        mPageControl = pageControl;
    }

    public void onAudioBubbleSaved(BubbleTagData tag) {

    }

    public void onVideoStatusUpdate(BinderPage page, int status, long time) {

    }

    public void onSignatureSaved(String name) {

    }

    public void addSignField(int width, int height, int x, int y, int pNum) {

    }

    public void invalidateSvgLayer() {

    }

    public void showLaserPointFromServer(float x, float y)
    {
        // Incoming coordinates go through mapPoint with inverse true, the opposite direction to
        // sendLaserPointerMove. The base mapPoint leaves the array unchanged, so subclasses decide
        // the actual mapping.
        float xy[] = {x, y};
        mapPoint(xy, true);

        showLaserPoint(xy[0], xy[1]);
    }

    public void clearLaserPointFromServer()
    {
        hideLaserPoint();
    }

    /**
     * Transforms the two-element array in place; the base version does nothing.
     */
    protected void mapPoint(float[] point, boolean inverse) {

    }


    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout request is posted so that it runs only after the current layout pass, during
        // which onSizeChanged is called, has finished.
        post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * The base always reports not scaled, whatever mScale holds.
     */
    public boolean isScaled() {
        return false;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts every pinch, so onScale keeps receiving updates.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void OnRotation(RotationGestureDetector detector) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In laser mode the event is consumed without reaching any detector. Down and move place
        // the marker and report the touch point, while up or cancel leave the marker where it was.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer)
        {
            int actionCode = event.getAction();
            if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_MOVE) {
                showLaserPoint(event.getX(), event.getY());
                if (mPage != null) {
                    sendLaserPointerMove(mPage.getId(), event.getX(), event.getY());
                }
            }
            return true;
        }

        // The scale and rotation detectors both see the event before the general detector, and
        // detectGeneralGesture skips the general detector while a pinch is in progress.
        if (mScaleGestureEnabled)
            scaleDetector.onTouchEvent(event);

        if (mRotateGestureEnabled)
            rotationDetector.onTouchEvent(event);

        detectGeneralGesture(event);
        // Returning true even when nothing handled the event keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    private void showLaserPoint(float x, float y)
    {
        final int IMAGE_SIZE = 15;
        // The marker is 15 dp square. At density 2.0 that is 30 pixels, and the offset of 15
        // centres it, so a touch at (100, 200) gives margins (85, 185).
        int dimension = (int) (IMAGE_SIZE * getResources().getDisplayMetrics().density);
        // The marker view is created and added only on first use and reused afterwards; its
        // offsets are fixed at that moment.
        if (null == laserPointerView) {
            laserPointerView = new ImageView(getContext());
            laserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointerView.setImageResource(R.drawable.annotation_laserpointer);
            laserLayoutParams = new LayoutParams(dimension, dimension);
            laserOffsetX = dimension / 2;
            laserOffsetY = dimension / 2;
            laserLayoutParams.leftMargin = (int) (x - laserOffsetX);
            laserLayoutParams.topMargin = (int) (y - laserOffsetY);
            this.addView(laserPointerView, laserLayoutParams);
        }
        laserPointerView.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = (LayoutParams) laserPointerView.getLayoutParams();
        layoutParams.leftMargin = (int) (x - laserOffsetX);
        layoutParams.topMargin = (int) (y - laserOffsetY);
        // Setting the same params object back triggers a new layout, so the changed margins take
        // effect.
        laserPointerView.setLayoutParams(laserPointerView.getLayoutParams());
        // Bringing the marker to the front keeps it above children added after it.
        laserPointerView.bringToFront();
        laserPointerView.invalidate();
    }
    private float laserOffsetX;
    private float laserOffsetY;

    public void hideLaserPoint()
    {
        if (laserPointerView != null)
        {
            // Hiding keeps the view attached, so showLaserPoint can reuse it.
            laserPointerView.setVisibility(View.GONE);
            laserPointerView.invalidate();
        }
    }

    private void sendLaserPointerMove(String binderPageId, float x, float y)
    {
        float xy[] = {x, y};
        // Maps the point with inverse false and truncates to int before reporting, so 12.7 is sent
        // as 12.
        mapPoint(xy, false);

        if (mPageControl != null)
            mPageControl.onLaserPointerMoved(binderPageId, (int)xy[0], (int)xy[1]);
    }

    private void sendLaserPointerClear(String binderPageId)
    {
        if (mPageControl != null)
            mPageControl.onLaserPointerCleared(binderPageId);
    }

    /**
     * Detect the supported event callback.
     */
    protected void detectGeneralGesture(MotionEvent ev) {
        // Skipping events during a pinch stops the fingers of a zoom from also being read as taps,
        // long presses or scrolls.
        if (scaleDetector.isInProgress()) {
            // ignore the ev during processing scale event
            return;
        }
        Log.d("PageContainer", "detectGeneralGesture: " + ev);
        mGestureDetector.onTouchEvent(ev);

    }

    protected void onLongPressed(MotionEvent e) {
    }

    /**
     * Turns detector callbacks into the container's overridable hooks; onScroll returns true
     * without doing anything.
     */
    private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            postSingleTap(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (PageContainer.this.isLongClickable()) {
                onLongPressed(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }

    /**
     * Last confirmed single-tap position in view pixels, truncated to int, kept for subclasses.
     */
    protected int mLastSingleTapX;
    protected int mLastSingleTapY;

    private void postSingleTap(MotionEvent e) {
        mLastSingleTapX = (int) e.getX();
        mLastSingleTapY = (int) e.getY();

        // The event carries this container, the code 501 and the raw MotionEvent to subscribers of
        // the shared bus.
        CoreEvent coreEvent = CoreEvent.obtain(this, 501, e);
        CoreBusProvider.getInstance().post(coreEvent);
    }

    protected void onDoubleTapped() {
    }

}
