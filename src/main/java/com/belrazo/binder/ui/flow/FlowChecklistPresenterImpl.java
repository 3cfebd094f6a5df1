package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * A flow has at most one checklist here: the first one. Its changes and its tasks' changes come
 * through the flow interactor's checklist callbacks; a template picked on the templates screen
 * comes over the bus.
 */
public class FlowChecklistPresenterImpl extends MvpPresenterBase<FlowChecklistView, BinderFlow>
        implements FlowChecklistPresenter, BinderFlowInteractor.OnFlowChecklistCallback,
        BinderFlowInteractor.OnChecklistTaskCallback {
    private static final String TAG = "FlowChecklistPresenterImpl";

    private BinderFlowInteractor flowInteractor;
    private BinderChecklist checklist;

    @Override
    public void initialize(BinderFlow flow) {
        flowInteractor = new BinderFlowInteractorImpl();
        flowInteractor.init(flow, null, null, this, this);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(FlowChecklistView view) {
        super.onViewCreate(view);
        reload();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getId() == ExistChecklistPresenterImpl.EVENT_TEMPLATE_SELECTED && mView != null) {
            mView.setTemplateData((ChecklistTemplate) event.getSource());
        }
    }

    @Override
    public void reload() {
        showProgress();
        flowInteractor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
            @Override
            public void onCompleted(List<BinderChecklist> checklists) {
                if (checklists == null || checklists.isEmpty()) {
                    checklist = null;
                    hideProgress();
                    if (mView != null) {
                        mView.setChecklistAndTasks(null, null);
                    }
                    return;
                }
                checklist = checklists.get(0);
                flowInteractor.subscribeChecklistTasks(checklist, new Interactor.Callback<List<ChecklistTask>>() {
                    @Override
                    public void onCompleted(List<ChecklistTask> tasks) {
                        hideProgress();
                        if (mView != null) {
                            mView.setChecklistAndTasks(checklist, tasks);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideProgress();
                        showError(message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    /** Reports the outcome of an edit to the view. */
    private Interactor.Callback<Void> editCallback(final String what) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (mView != null) {
                    mView.onEditSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "{}: errorCode={}, message={}", what, errorCode, message);
                if (mView != null) {
                    mView.onEditFailed();
                }
            }
        };
    }

    @Override
    public void createCheckList(String name, List<String> mentionedUserIds, final List<DecorateChecklistTask> tasks) {
        flowInteractor.createCheckList(name, mentionedUserIds, new Interactor.Callback<BinderChecklist>() {
            @Override
            public void onCompleted(BinderChecklist created) {
                if (tasks != null && created != null) {
                    for (DecorateChecklistTask task : tasks) {
                        flowInteractor.createChecklistTask(created, task.getTaskName(), task.getMentionedUserIds(), null);
                    }
                }
                reload();
                if (mView != null) {
                    mView.onEditSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createCheckList: errorCode={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.onEditFailed();
                }
            }
        });
    }

    @Override
    public void updateCheckListAndSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds,
            List<DecorateChecklistTask> addedTasks, List<DecorateChecklistTask> updatedTasks,
            List<DecorateChecklistTask> deletedTasks) {
        if (addedTasks != null) {
            for (DecorateChecklistTask task : addedTasks) {
                flowInteractor.createChecklistTask(checklist, task.getTaskName(), task.getMentionedUserIds(), null);
            }
        }
        if (updatedTasks != null) {
            for (DecorateChecklistTask task : updatedTasks) {
                updateChecklistTask(task);
            }
        }
        if (deletedTasks != null) {
            for (DecorateChecklistTask task : deletedTasks) {
                deleteChecklistTask(checklist, task);
            }
        }
        flowInteractor.updateChecklist(checklist, name, mentionedUserIds, editCallback("updateChecklist"));
    }

    @Override
    public void deleteChecklist(BinderChecklist checklist) {
        flowInteractor.deleteChecklist(checklist, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (mView != null) {
                    mView.onDeleteSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteChecklist: errorCode={}, message={}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void createSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds) {
        flowInteractor.createChecklistTask(checklist, name, mentionedUserIds, editCallback("createSubTask"));
    }

    @Override
    public void updateChecklistTask(DecorateChecklistTask task) {
        if (task.getTask() != null) {
            flowInteractor.updateChecklistTask(task.getTask(), task.getTaskName(), task.getMentionedUserIds(),
                    task.isCompleted(), editCallback("updateChecklistTask"));
        }
    }

    @Override
    public void completedChecklistTask(DecorateChecklistTask task, boolean completed) {
        task.setCompleted(completed);
        updateChecklistTask(task);
    }

    @Override
    public void deleteChecklistTask(BinderChecklist checklist, DecorateChecklistTask task) {
        if (task.getTask() != null) {
            flowInteractor.deleteChecklistTask(checklist, task.getTask(), editCallback("deleteChecklistTask"));
        }
    }

    @Override
    public void onChecklistsCreated(List<BinderChecklist> checklists) {
        if (checklist == null) {
            reload();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> checklists) {
        if (mView != null && checklists.contains(checklist)) {
            mView.notifyChecklistUpdated();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> checklists) {
        if (checklists.contains(checklist)) {
            checklist = null;
            if (mView != null) {
                mView.notifyChecklistDeleted();
            }
        }
    }

    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistTaskAdded(tasks);
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistTaskUpdated(tasks);
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistTaskDeleted(tasks);
        }
    }
}
