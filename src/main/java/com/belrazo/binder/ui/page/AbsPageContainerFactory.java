package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Makes the view that shows a page of the given page type (the BinderPage type code).
 */
public abstract class AbsPageContainerFactory {
    /** A new container for the type, or null when there is none for it. */
    public abstract PageContainer create(Context context, int pageType);
}
