package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The checklist of a flow: shown, made (from scratch or from a template) and edited.
 */
public interface FlowChecklistView extends MvpView {
    /** The flow's checklist and its tasks; null when it has none yet. */
    void setChecklistAndTasks(BinderChecklist checklist, List<ChecklistTask> tasks);

    /** A template was picked to start the new checklist from. */
    void setTemplateData(ChecklistTemplate template);

    void notifyChecklistUpdated();

    void notifyChecklistDeleted();

    void notifyChecklistTaskAdded(List<ChecklistTask> tasks);

    void notifyChecklistTaskUpdated(List<ChecklistTask> tasks);

    void notifyChecklistTaskDeleted(List<ChecklistTask> tasks);

    void onEditSuccess();

    void onEditFailed();

    void onDeleteSuccess();
}
