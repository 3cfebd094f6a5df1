/*
 * Searches an org directory. It fetches the whole "members" list of the group with RETRIEVE_LIST,
 * then filters and pages it on the device inside the parser. The callback receives one page of
 * matches. If no group id is given, the signed-in user's org is used.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The org directory ("members" of the org group object) over the SDK core.
 */
public class BizGroupInteractorImpl implements BizGroupInteractor {
    @Override
    public void searchGroupMembers(String groupId, final String query, final int start, final int count,
            Interactor.Callback<List<BizGroupMember>> callback) {
        if (TextUtils.isEmpty(groupId)) {
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            // With nobody signed in, groupId stays null and the request is sent with it.
            groupId = me != null ? me.getOrgId() : null;
        }
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", groupId, null);
        req.addDataItem("property", "members");
        SdkCalls.send(req, callback, new SdkCalls.Parser<List<BizGroupMember>>() {
            @Override
            public List<BizGroupMember> parse(JsonResponseData data) {
                List<BizGroupMember> members = SdkCalls.entities(data, "members", SdkCalls.of(BizGroupMember::new));
                List<BizGroupMember> matched = new ArrayList<>();
                // ContactMatcher.search returns nothing for an empty or null query, so such a
                // search always gives an empty page.
                for (UserContactSearchItem item : ContactMatcher.search(members, query)) {
                    matched.add((BizGroupMember) item.getUser());
                }
                // The start is clamped to the match count. Example: 5 matches, start 3, count 10
                // gives from 3 and end min(5, 13) = 5, so two members; start 7 gives from 5 and an
                // empty page. The sublist is copied, so the result is not a view over matched.
                int from = Math.min(start, matched.size());
                return new ArrayList<>(matched.subList(from, Math.min(matched.size(), from + count)));
            }
        });
    }

    @Override
    public void cleanup() {
    }
}
