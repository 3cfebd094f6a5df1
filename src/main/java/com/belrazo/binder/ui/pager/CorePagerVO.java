/*
 * Holds what a pager is to show. It is set on a BinderPager as its tag and handed to the presenter
 * when the pager is attached. Every field is set only through its setter and may be null, and
 * nothing here checks how the fields combine.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * What a pager shows: the binder, the page (or file) opened first and its folder, or instead the
 * attachments of a transaction, a flow or a to-do.
 */
public class CorePagerVO {
    /**
     * The binder the shown pages belong to.
     */
    private BinderObject binder;
    /**
     * The folder of the opened page; PagerFragmentImpl fills it from the page's own file when no
     * folder is given.
     */
    private BinderFolder openedFolder;
    /**
     * Typed as EntityBase so it can hold either a single page or a whole file.
     */
    private EntityBase openedPage;
    private BinderTransaction transaction;
    private BinderFlow flow;
    private BinderTodo todo;

    public BinderObject getBinder() {
        return binder;
    }

    public void setBinder(BinderObject binder) {
        this.binder = binder;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public void setOpenedFolder(BinderFolder openedFolder) {
        this.openedFolder = openedFolder;
    }

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public void setOpenedPage(EntityBase openedPage) {
        this.openedPage = openedPage;
    }

    public BinderTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(BinderTransaction transaction) {
        this.transaction = transaction;
    }

    public BinderFlow getFlow() {
        return flow;
    }

    public void setFlow(BinderFlow flow) {
        this.flow = flow;
    }

    public BinderTodo getTodo() {
        return todo;
    }

    public void setTodo(BinderTodo todo) {
        this.todo = todo;
    }

    @Override
    public String toString() {
        // openedFolder is left out. Each other field prints through its own toString, or as null.
        return "CorePagerVO{binder=" + binder + ", openedPage=" + openedPage + ", flow=" + flow + ", todo=" + todo
                + ", transaction=" + transaction + "}";
    }
}
