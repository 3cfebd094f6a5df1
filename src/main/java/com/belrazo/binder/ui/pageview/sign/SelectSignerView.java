package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The screen to pick who signs a document, and in which order.
 */
public interface SelectSignerView extends MvpView {
    /** The people who may be picked. */
    void setUsers(List<UserObject> users);

    void setOrderResult(boolean signByOrder);

    void createSignerSuccess();

    void createSignerError();
}
