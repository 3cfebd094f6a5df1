package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.BinderFileVO;

/**
 * Follows a document sent for signing, to close its status when it is deleted. The binder must be
 * set before the view is created.
 */
public interface SignStatusPresenter extends MvpPresenter<SignStatusView, BinderFileVO> {
    void setBinderObject(BinderObject binderObject);
}
