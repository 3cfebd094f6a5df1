package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;
import java.util.Map;

/**
 * One binder: loading and following it (updates, members, typing, who read it), its transactions,
 * and the binder-wide actions of a conversation screen. init takes the callback for pushed
 * changes, load names the binder; the other calls act on the loaded binder.
 */
public interface BinderInteractor extends Interactor {
    void init(OnBinderCallback callback);

    void setOnTransactionCallback(OnTransactionCallback callback);

    /** Loads and follows the binder; the OnBinderCallback hears how it went. */
    void load(UserBinder binder, Interactor.Callback<Void> callback);

    void load(String binderId, Interactor.Callback<Void> callback);

    /** Null before load. */
    BinderObject getBinder();

    boolean canWrite();

    /** The address mail to the binder goes to; empty when it has none. */
    String getBinderEmail();

    boolean isMeetAutoRecordingEnabled();

    /** The recording of the binder's meet with that sequence, or null. */
    BinderResource getMeetRecordResource(long sequence);

    void setSendNotificationOff(boolean off);

    void subscribeMembers(Interactor.Callback<List<BinderMember>> callback);

    void retrieveMembers(boolean includePending, Interactor.Callback<List<BinderMember>> callback);

    void subscribeTransactions(Interactor.Callback<List<BinderTransaction>> callback);

    void sendTypingIndication(Interactor.Callback<Void> callback);

    /** Marks everything in the loaded binder as read by the signed-in user (BOARD_SET_ACCESSED). */
    void markAsRead(Interactor.Callback<Void> callback);

    void updateDescription(String description, Interactor.Callback<Void> callback);

    void deleteSignatureFile(SignatureFile file, Interactor.Callback<Void> callback);

    void deleteTodo(BinderFlow flow, Interactor.Callback<Void> callback);

    void emailPublicViewUrl(BinderResource resource, List<String> emails, String message,
            Interactor.Callback<Void> callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);

    /** The bots among the binder's members. */
    void fetchBots(Interactor.Callback<List<Bot>> callback);

    /** The feed ("feed") or to-do ("todo") of the binder with that sequence; null when none. */
    void fetchEntityBySequence(String entityType, Long sequence, Interactor.Callback<EntityBase> callback);

    /** The flow of a transaction or a page, started when it has none. */
    void fetchFlow(EntityBase item, Interactor.Callback<BinderFlow> callback);

    /**
     * The binder owner's organization capabilities: has_board_owner_delegate, tags, and the
     * BinderMemberPrivileges of each role under board_owner_privileges, board_editor_privileges
     * and board_viewer_privileges.
     */
    void fetchOwnerCap(Interactor.Callback<Map<String, Object>> callback);

    /** Sets values the meet code keeps on the binder, e.g. API_MXCallFlag. */
    void createUniqueTags(Map<String, String> tags, Interactor.Callback<Void> callback);

    interface OnBinderCallback {
        /** upToDate tells whether the binder was already fully synced. */
        void onBinderLoadSuccess(boolean upToDate);

        void onBinderLoadError(int errorCode, String message);

        void onBinderLoadFailed(int errorCode, String message);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errorCode, String message);

        void onBinderUpdated();

        void onBinderDeleted();

        void onBinderThumbnailUpdated();

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        /** A member opened the binder (read it up to timestamp). */
        void onUserEnterBinder(ReadStatus readStatus);

        void onBinderMemberTyping(BinderMember member, long timestamp);
    }

    interface OnTransactionCallback {
        void onBinderTransactionsCreated(List<BinderTransaction> transactions);

        void onBinderTransactionsUpdated(List<BinderTransaction> transactions);

        void onBinderTransactionsDeleted(List<BinderTransaction> transactions);
    }

    /** Who read the binder and when; exacttime says the time is the moment of reading. */
    class ReadStatus {
        public final BinderMember member;
        public long timestamp;
        public boolean exacttime;

        public ReadStatus(BinderMember member, long timestamp, boolean exacttime) {
            this.member = member;
            this.timestamp = timestamp;
            this.exacttime = exacttime;
        }
    }
}
