// Stand-in for SlidingMenu's com.slidingmenu.lib.SlidingMenu (no registry serves the library).
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A plain form: a FrameLayout holding a left menu, a right (secondary) menu and the content above
 * them. Opening a menu slides the content aside to uncover it, leaving behindOffset pixels of
 * content visible; a tap on that strip closes the menu. No swipe gestures, shadows or fading.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryMenuFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int behindOffset;
    private int showing = SHOWING_CONTENT;
    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        secondaryMenuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.START));
        addView(secondaryMenuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.END));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuFrame.setVisibility(INVISIBLE);
        secondaryMenuFrame.setVisibility(INVISIBLE);
    }

    /** The menus are as wide as this view less behindOffset. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        menuFrame.getLayoutParams().width = menuWidth;
        secondaryMenuFrame.getLayoutParams().width = menuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (showing != SHOWING_CONTENT) {
            placeContent();
        }
    }

    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryMenuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, secondaryMenuFrame, true);
    }

    /** LEFT, RIGHT or LEFT_RIGHT: which menus can open. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** How much of the content stays in view while a menu is open, in pixels. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public boolean isMenuShowing() {
        return showing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SHOWING_SECONDARY;
    }

    public void showMenu() {
        if (mode != RIGHT) {
            open(SHOWING_MENU);
        }
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode != LEFT) {
            open(SHOWING_SECONDARY);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (showing == SHOWING_CONTENT) {
            return;
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
        showing = SHOWING_CONTENT;
        placeContent();
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void open(int which) {
        if (showing == which) {
            return;
        }
        showing = which;
        placeContent();
        OnOpenListener listener = which == SHOWING_SECONDARY ? secondaryOpenListener : openListener;
        if (listener != null) {
            listener.onOpen();
        }
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    /** Slides the content aside for the open menu, or back into place. */
    private void placeContent() {
        int menuWidth = Math.max(0, getWidth() - behindOffset);
        menuFrame.setVisibility(showing == SHOWING_MENU ? VISIBLE : INVISIBLE);
        secondaryMenuFrame.setVisibility(showing == SHOWING_SECONDARY ? VISIBLE : INVISIBLE);
        if (showing == SHOWING_MENU) {
            contentFrame.setTranslationX(menuWidth);
        } else if (showing == SHOWING_SECONDARY) {
            contentFrame.setTranslationX(-menuWidth);
        } else {
            contentFrame.setTranslationX(0);
        }
    }

    /** While a menu is open, a touch on the uncovered content strip closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (showing != SHOWING_CONTENT && isOnContent(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showing != SHOWING_CONTENT && isOnContent(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnContent(MotionEvent event) {
        float x = event.getX() - contentFrame.getTranslationX();
        return x >= 0 && x < contentFrame.getWidth();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    /** The listener for the secondary (right) menu opening; the name is the library's. */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    // Swipe gestures, shadows, fading and parallax are not part of this plain form; their
    // settings are accepted and have no effect.

    public void setTouchModeAbove(int touchMode) {
    }

    public void setTouchModeMarginLimits(int left, int top, int right, int bottom) {
    }

    public void removeTouchModeMarginLimits() {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setShadowWidth(int width) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setSecondaryShadowDrawable(int resId) {
    }
}
