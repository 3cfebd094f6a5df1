package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;

import java.util.List;

/**
 * Keeps a flow's checklist: loads it and sends the changes made on the checklist screen.
 */
public interface FlowChecklistPresenter extends MvpPresenter<FlowChecklistView, BinderFlow> {
    void reload();

    void createCheckList(String name, List<String> mentionedUserIds, List<DecorateChecklistTask> tasks);

    void updateCheckListAndSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds,
            List<DecorateChecklistTask> addedTasks, List<DecorateChecklistTask> updatedTasks,
            List<DecorateChecklistTask> deletedTasks);

    void deleteChecklist(BinderChecklist checklist);

    void createSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds);

    void updateChecklistTask(DecorateChecklistTask task);

    void completedChecklistTask(DecorateChecklistTask task, boolean completed);

    void deleteChecklistTask(BinderChecklist checklist, DecorateChecklistTask task);
}
