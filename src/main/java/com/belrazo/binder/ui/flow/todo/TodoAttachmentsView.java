package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The attachments of a to-do.
 */
public interface TodoAttachmentsView extends MvpView {
    void showAttachmentList(List<EntityBase> attachments);

    void notifyAttachmentsAdded(List<EntityBase> attachments);

    /** All the attachments now, and those added and removed. */
    void notifyAttachmentsChanged(List<EntityBase> all, List<EntityBase> added, List<EntityBase> removed);
}
