package com.belrazo.binder.ui.annotation.pageview.layer.callback;

/**
 * The drawing layer, as the drawers and the text editor see it.
 */
public interface DrawCallback {
    /** The element being drawn is complete: the layer takes it over. */
    void onDrawFinished();

    /** Something on the layer changed and it must draw again. */
    void invalidateDrawLayer();
}
