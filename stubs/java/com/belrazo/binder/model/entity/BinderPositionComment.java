// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a comment pinned to a point of a page.
package com.belrazo.binder.model.entity;

/** A "position_comment" item on a page (parent_id): a comment at x/y of the page. */
public class BinderPositionComment extends BinderComment {
    public BinderPositionComment() {
    }

    @Override
    public BinderPage getPage() {
        return item("parent_id", BinderPage::new);
    }

    /** Index of the marker among the page's position comments, from 1. */
    public long getPagePosition() {
        return num("page_position");
    }

    public int getX() {
        return integer("x");
    }

    public int getY() {
        return integer("y");
    }
}
