package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Rect;

/**
 * What a drawer did with a touch: whether it used it, whether the layer must draw again (and the
 * part that changed), and whether the menu for the selected element should show.
 */
public class TouchResult {
    public boolean mIsHandled;
    public boolean mIsDrawRequired;
    public Rect mDirtyRect;
    public boolean mIsShowSelectContextMenu;
}
