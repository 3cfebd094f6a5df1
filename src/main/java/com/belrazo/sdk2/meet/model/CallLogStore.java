package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;

/**
 * Where the call log of a Call is kept, for the code that updates it.
 */
public class CallLogStore {
    private CallLogStore() {
    }

    /** The call log of the call; null for a null call. */
    public static UserCallLog getCallLog(Call call) {
        return call != null ? call.getCallLog() : null;
    }
}
