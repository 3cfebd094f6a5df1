package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;

import java.util.List;

/**
 * The directory of an organization: its members.
 */
public interface BizGroupInteractor extends Interactor {
    /**
     * The members of the org group (null: the signed-in user's org) whose name, email or phone
     * number contains the query, count of them from start on.
     */
    void searchGroupMembers(String groupId, String query, int start, int count,
            Interactor.Callback<List<BizGroupMember>> callback);
}
