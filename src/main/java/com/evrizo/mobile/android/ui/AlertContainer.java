/*
 * A FrameLayout that slides its alert content up and down. Translation 0 is the shown position and
 * -300 px is the hidden position. showView swaps in a new view with a slide, and hide, show and
 * hideAndClear move the container. dispatchTouchEvent turns a downward drag into show and an
 * upward drag into hide while the container is hideable. pendingDirection holds the last requested
 * direction and appliedDirection the last one acted on, with -1 meaning none, so each change of
 * direction starts just one animation.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class AlertContainer extends FrameLayout {
    /**
     * True by default. When false, drags never move the container.
     */
    boolean hideable;

    public AlertContainer(Context context) {
        super(context);
        // All three constructors set the same defaults: direction codes 0 for up and 1 for down,
        // and -1 for no direction yet.
        this.directionUp = 0;
        this.directionDown = 1;
        this.pendingDirection = -1;
        this.appliedDirection = -1;
        this.hideable = true;
    }

    public AlertContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.directionUp = 0;
        this.directionDown = 1;
        this.pendingDirection = -1;
        this.appliedDirection = -1;
        this.hideable = true;
    }

    public AlertContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.directionUp = 0;
        this.directionDown = 1;
        this.pendingDirection = -1;
        this.appliedDirection = -1;
        this.hideable = true;
    }

    public void showView(final View view) {
        // When the container is at rest or lower, it slides up first, swaps the content when that
        // slide ends, then slides back to 0. When it is already moved up, the content is swapped
        // as the downward slide starts.
        if(this.getTranslationY() >= 0.0F) {
            ViewPropertyAnimator propertyAnimator = this.animate();
            propertyAnimator.translationY(-300.0F);
            propertyAnimator.setListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    AlertContainer.this.removeAllViews();
                    AlertContainer.this.addView(view, 0);
                    propertyAnimator.translationY(0.0F);
                    propertyAnimator.start();
                    // Clearing pendingDirection makes the next touch event set appliedDirection
                    // back to -1 as well. A later drag in the same direction as before then
                    // animates again.
                    AlertContainer.this.pendingDirection = -1;
                    AlertContainer.this.animate().setListener(null);
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }
            });
            propertyAnimator.start();
        } else {
            this.animate().translationY(0.0F).setListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    // The listener is removed so later animate() calls from hide or show do not
                    // swap the content again.
                    AlertContainer.this.animate().setListener(null);
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                    AlertContainer.this.removeAllViews();
                    AlertContainer.this.addView(view);
                }
            });
        }

    }

    /**
     * Only moves the container up. The content stays in place and neither direction field changes.
     */
    public void hide() {
        this.animate().translationY(-300.0F);
    }

    public boolean isHideable() {
        return this.hideable;
    }

    /**
     * Unlike hide, drops all child views once the slide ends and resets pendingDirection.
     */
    public void hideAndClear() {
        this.animate().translationY(-300.0F).setListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                AlertContainer.this.removeAllViews();
                AlertContainer.this.pendingDirection = -1;
                AlertContainer.this.animate().setListener(null);
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
    }
    int directionUp;
    int directionDown;
    float lastTouchY;
    float currentTouchY;
    float touchDeltaY;
    int pendingDirection;
    int appliedDirection;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes to the children first, and the value they return is passed back
        // unchanged. The code below only adds the slide as a side effect.
        boolean ret = super.dispatchTouchEvent(ev);
        TypedValue tv = new TypedValue();
        // Stays 0 when the theme does not define an action bar size.
        int actionBarHeight = 0;
        //从样式表中获取高度
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            //获取样式表中原始数值
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        if(!isHideable()) return ret;
        //完全显示且触摸位于提示和操作栏区域内时不处理
        if (getY() == 0 && ev.getY() <= getHeight()+actionBarHeight) {
            return ret;
        }
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentTouchY = ev.getY();
                touchDeltaY = currentTouchY - lastTouchY;
                // A positive delta means the finger moved down, which asks for show. A delta of 0
                // counts as up.
                if (touchDeltaY > 0) {
                    pendingDirection = directionDown;
                } else {
                    pendingDirection = directionUp;
                }
                lastTouchY = currentTouchY;
                break;
        }
        // Acting only when the direction changes means a long drag starts one animation, not one
        // per move event.
        if(appliedDirection != pendingDirection) {
           if(pendingDirection == directionDown){
                show();
            } else if(pendingDirection == directionUp) {
                hide();
            }
            appliedDirection = pendingDirection;
        }
        return ret;
    }

    public void show() {
        this.animate().translationY(0);
        // Records down as requested. If appliedDirection differs, the next touch event counts this
        // as a change and calls show again.
        pendingDirection = directionDown;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }
}
