package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The templates come from the flow's binder; the one picked is posted on the bus (event 199) for
 * the checklist screen.
 */
public class ExistChecklistPresenterImpl extends MvpPresenterBase<ExistChecklistView, BinderFlow> implements ExistChecklistPresenter {
    private static final String TAG = "ExistChecklistPresenterImpl";
    static final int EVENT_TEMPLATE_SELECTED = 199;

    private BinderFlowInteractor flowInteractor;

    @Override
    public void initialize(BinderFlow flow) {
        flowInteractor = new BinderFlowInteractorImpl();
        flowInteractor.init(flow, null, null, null, null);
    }

    @Override
    public void onViewCreate(ExistChecklistView view) {
        super.onViewCreate(view);
        showProgress();
        flowInteractor.subscribeChecklistTemplates(new Interactor.Callback<List<ChecklistTemplate>>() {
            @Override
            public void onCompleted(List<ChecklistTemplate> templates) {
                hideProgress();
                if (mView != null) {
                    mView.setListData(templates);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeChecklistTemplates: errorCode={}, message={}", errorCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public void onTemplateSelect(ChecklistTemplate template) {
        BusProvider.getInstance().post(new ActionEvent(template, EVENT_TEMPLATE_SELECTED));
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
    }
}
