package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/** The meets of the signed-in user: scheduled, running and past. */
public interface MeetRepo extends BaseRepo<Meet> {
    /** The meets as the SDK has them now, delivered on the callback. */
    void fetchMeets(ApiCallback<List<Meet>> callback);

    /** The meet with this id, or null. */
    Meet getMeetById(String meetId);
}
