package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * A pager of pages (BinderPage, or BinderFile for files that have no pages to show). A null list
 * in a notify call means "something changed there, load again".
 */
public interface CorePagerView extends MvpView {
    void setListItems(List<EntityBase> items);

    void jumpTo(EntityBase page);

    void notifyItemsCreated(List<? extends EntityBase> items);

    void notifyItemsUpdated(List<? extends EntityBase> items);

    void notifyItemsDeleted(List<? extends EntityBase> items);

    void notifyItemsOrderUpdated();

    /** What the screen holding the pager hears about its pages. */
    interface OnCorePagerListener {
        /** A file shown in the pager changed. */
        void notifyFileUpdated(BinderFile binderFile);

        /** Puts the pages in the order to show them, in place. */
        void sortFiles(List<EntityBase> files);

        /** Whether the screen shows its own notice when the open page is deleted. */
        boolean showFileDeleteDialog();

        void notifyPageSelected(int position);

        /** No pages are left to show. */
        void notifyPagerEmpty();
    }
}
