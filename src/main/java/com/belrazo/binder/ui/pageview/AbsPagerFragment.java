package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.base.MXFragment;

/**
 * The fragment of the page viewer (PagerActivity): the pages of a binder, one at a time.
 */
public abstract class AbsPagerFragment extends MXFragment {
    /** Whether the current page is being annotated or edited, so back ends that first. */
    public abstract boolean isEditingMode();
}
