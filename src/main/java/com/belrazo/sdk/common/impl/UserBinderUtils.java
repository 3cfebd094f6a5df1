package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * Finds the signed-in user's binders.
 */
public class UserBinderUtils {
    private UserBinderUtils() {
    }

    /** The user's entry of the binder, or null when the binder is not among the user's. */
    public static UserBinder getUserBinder(String binderId) {
        if (binderId == null) {
            return null;
        }
        UserBinder binder = UserBinder.of(SdkFactory.getBinderSdk().getUserId(), binderId);
        return binder.getId() != null ? binder : null;
    }
}
