package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * Gives the elements (annotations, sign fields) of a page, so a page can be exported with them.
 */
public interface PageElementsDataProvider {
    /** The page's elements known now; null when they are not loaded yet. */
    List<BinderPageElement> getPageElements(BinderPage page);
}
