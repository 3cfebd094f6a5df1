// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a file sent for signing.
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A "signature_file" item: a file with signees ("signee" items whose parent_id is this file).
 * Sign status: 10 draft, 20 in progress, 30 completed, 40 declined.
 */
public class SignatureFile extends BinderFile {
    public SignatureFile() {
    }

    public int getSignStatus() {
        return integer("sign_status");
    }

    @Override
    public BinderMember getCreator() {
        return member("creator_id");
    }

    private List<BinderSignee> getSignees() {
        return items("signee", "parent_id", getId(), BinderSignee::new);
    }

    /** Signees who have not signed yet, in signing order. */
    public List<BinderSignee> getOrderedSigneesToSign() {
        List<BinderSignee> result = new ArrayList<>();
        for (BinderSignee s : getSignees()) {
            if (!s.isCompleted()) {
                result.add(s);
            }
        }
        return result;
    }

    /** The first signee still to sign, or null when all have signed. */
    public BinderSignee getCurrentSignee() {
        List<BinderSignee> toSign = getOrderedSigneesToSign();
        return getSignStatus() == 20 && !toSign.isEmpty() ? toSign.get(0) : null;
    }
}
