package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the binder's checklist templates for a flow's new checklist.
 */
public interface ExistChecklistPresenter extends MvpPresenter<ExistChecklistView, BinderFlow> {
    /** The template was picked: the checklist screen takes it. */
    void onTemplateSelect(ChecklistTemplate template);
}
