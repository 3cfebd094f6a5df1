/*
 * Hands out the interactors for the user's call logs, binders and contacts from one static
 * instance. Each make method builds a new implementation on every call, and the factory keeps no
 * reference to what it made, so callers own their interactor.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;

/**
 * Makes the interactors the API layer works with; each call gives a new one.
 */
public class InteractorFactory {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final InteractorFactory INSTANCE = new InteractorFactory();

    public static InteractorFactory getInstance() {
        return INSTANCE;
    }

    public UserCallLogsInteractor makeUserCallLogsInteractor() {
        return new UserCallLogsInteractorImpl();
    }

    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    public UserContactsInteractor makeUserContactsInteractor() {
        return new UserContactsInteractorImpl();
    }
}
