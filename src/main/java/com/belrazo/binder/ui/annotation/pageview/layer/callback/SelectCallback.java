package com.belrazo.binder.ui.annotation.pageview.layer.callback;

/**
 * Lets a drawer pick or remove the layer's elements.
 */
public interface SelectCallback {
    /** Selects the topmost element under the point, if any. */
    void selectElementByXY(float x, float y);

    /** Removes the topmost element under the point, if any. */
    void eraseElementByXY(float x, float y);

    void eraseElementById(String uniqueId);
}
