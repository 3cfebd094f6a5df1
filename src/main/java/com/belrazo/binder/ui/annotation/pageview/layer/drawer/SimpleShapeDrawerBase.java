package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.rendarix.svg.SvgElement;

/**
 * Tools that draw a plain shape with a stroke (lines, arrows, ellipses, the marker): the stroke
 * colour and width can be set for them.
 */
public abstract class SimpleShapeDrawerBase<T extends SvgElement> extends DrawerBase<T> {
    @Override
    public boolean isSupportStokeSetting() {
        return true;
    }
}
