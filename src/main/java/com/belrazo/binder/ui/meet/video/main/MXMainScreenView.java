package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;

/**
 * The window the meet's video shows in. There is one while the video is joined; the screen that
 * shows the video owns it (setOwnerView) and it moves from owner to owner, e.g. from the meet
 * screen to the floating window.
 */
public class MXMainScreenView extends FrameLayout {
    private E_AVVideoWindowMode windowMode = E_AVVideoWindowMode.kAVVideoWindowModeNormal;

    public MXMainScreenView(Context context) {
        super(context);
    }

    /** Moves the window into the owner, filling it; null takes it out of its current owner. */
    public void setOwnerView(ViewGroup owner) {
        ViewParent parent = getParent();
        if (parent == owner && owner != null) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (owner != null) {
            owner.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoWindowMode(E_AVVideoWindowMode mode) {
        windowMode = mode;
        requestLayout();
    }

    public E_AVVideoWindowMode getVideoWindowMode() {
        return windowMode;
    }

    /** The bars over the video now take bottomMargin pixels; the video keeps clear of them. */
    public void onUIContainerChanged(int bottomMargin) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomMargin);
    }
}
