package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.meetroom.AnonymousWaitingRoomFragment;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import util.StringUtils2;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

/**
 * One object serves as presenter, chat data provider and listener for several interactor callback
 * interfaces, so the same instance is handed to binderInteractor, feedsInteractor and
 * fileFolderInteractor and gets their events directly.
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder> implements ChatPresenter, BinderChatProvider,
        BinderInteractor.OnBinderCallback, PageElementsDataProvider,
        BinderFeedsInteractor.OnBinderFeedCallback,
        BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnTransactionCallback
{
    private static final String LOG_TAG = ChatPresenterImpl.class.getSimpleName();

    /**
     * Page size for feed windows: reloadFeeds asks for 30 on each side of a base sequence, or 30
     * backward for the newest window, and loadMoreFeeds uses it as the forward count and as the
     * default backward count.
     */
    public static final int LOAD_FEED_BACKWARD_COUNT = 30;

    /**
     * The binder this screen shows, set once in initialize; its id also seeds binderObject and is
     * the key for the chatController lookup.
     */
    private UserBinder binder;

    /**
     * Long-lived interactors made in initialize through the factory methods and set to null by
     * cleanup; methods that test them for null do nothing after cleanup.
     */
    private BinderInteractor binderInteractor;
    private BinderFeedsInteractor feedsInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * initialize sets only its object id and passes this instance to feedsInteractor, and
     * onViewCreate passes it to fileFolderInteractor; getBinderMemberPrivileges,
     * getBinderDescription, isDelegateOrOwner and updatePendingInvites read from it.
     */
    private BinderObject binderObject;
    /**
     * First set by the signature-file subscription in onBinderLoadSuccess; the onSignatureFiles
     * callbacks then edit this list in place and updatePendingDocuments counts from it, so those
     * callbacks depend on the subscription having delivered a list first.
     */
    private List<SignatureFile> signatureFiles;
    /**
     * First set by the transaction subscription in onBinderLoadSuccess; the created and deleted
     * callbacks edit the same list afterwards, and updatePendingTransactions counts from it.
     */
    private List<BinderTransaction> transactions;

    /**
     * Host-supplied controller looked up by binder id in onViewCreate; null when the host
     * registered none, in which case the custom content listeners and the handle hooks are
     * skipped.
     */
    private ChatControllerImpl chatController;

    /**
     * Privilege sets for three roles, filled by fetchBinderMemberPrivileges from the server map
     * or, on error, from fixed values; null until that request calls back.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    /**
     * Read from the has_board_owner_delegate key of the owner-cap result in onBinderLoadSuccess
     * and false until then; updatePendingInvites reads it through ownerHasDelegate.
     */
    private boolean hasBoardOwnerDelegate;
    /**
     * Binder tags from the same owner-cap result; the tag-based feature checks treat a null map or
     * a missing key as enabled.
     */
    private Map<String, String> binderTags;
    private BinderTodo forwardTodo = null;
    /**
     * Feed stored by setCopiedFeed and used by event 119; cleared when that copy succeeds or
     * fails, when the event has no target binder, and by cleanup.
     */
    private BinderFeed copiedFeed = null;
    /**
     * Resource stored by fetchPublicViewUrlForShare so that event 112 with link type 2 can email
     * its public link; cleared when that email call returns and by cleanup.
     */
    private BinderResource publicViewResource = null;
    /**
     * File stored by requestFilePublicViewUrlForShare for event 112 with link type 1; cleared when
     * that email call returns and by cleanup.
     */
    private BinderFile publicViewFile = null;
    /**
     * Files stored by setCopiedFiles and copied by event 124; cleared on success, on failure, when
     * the event has no target binder, and by cleanup.
     */
    private List<BinderFile> copiedFiles = null;
    /**
     * Written by page element subscriptions, with the id of their page, and read back by
     * getPageElements. Cleared in cleanup().
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<List<BinderPageElement>>();
    /**
     * Page id that goes with the list held in pageElements; volatile so a write from the
     * subscription callback is visible to later reads in getPageElements on any thread.
     */
    private volatile String pageElementsPageId;
    /**
     * Sequence the next reloadFeeds centres on; null there means load the newest window. Set by
     * setEntityBase or by a resolved entity, and cleared by preScrollToNewMessage.
     */
    private Long baseFeedSequence = null;
    /**
     * Entity to turn into a base sequence on the next reloadFeeds; set together with
     * entitySequence by setEntityBase and cleared when the lookup returns, whether it succeeds or
     * fails.
     */
    private String entityId = null;
    private Long entitySequence = null;
    /**
     * In-memory copy of the feed window the view shows, oldest first: loadFeedsBy replaces it,
     * backward pages go in at the front in their returned order, forward pages and live creations
     * are appended. loadMoreFeeds pages from its first and last entries.
     */
    private final LinkedList<BinderFeed> feeds = new LinkedList<>();
    /**
     * True when the window reaches the newest feed: set by the newest-window reload and by a
     * forward page that comes back empty, cleared by a reload around a base sequence. It decides
     * whether new feeds are appended and whether forward paging runs.
     */
    private boolean loadNewest = false;
    /**
     * Sync state of the binder: taken from the argument of onBinderLoadSuccess and set to true by
     * onBinderUpToDate.
     */
    private boolean binderUpToDate = false;

    /**
     * Registers on the bus first so onSubscribeEvent can receive events from the start. Builds the
     * feeds interactor against a fresh BinderObject holding only the binder id; the other two
     * interactors are only created here and get their init calls in onViewCreate.
     */
    @Override
    public void initialize(UserBinder binder) {
        BusProvider.getInstance().register(this);
        this.binder = binder;
        feedsInteractor = createFeedsInteractor();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        feedsInteractor.init(binderObject, this);
        binderInteractor = makeBinderInteractor();
        fileFolderInteractor = createFileFolderInteractor();
    }

    /**
     * Must follow initialize, which creates the interactors used here. Shows progress until
     * onBinderLoadSuccess hides it, registers this presenter as binder, transaction and
     * signature-file listener, then starts the binder load.
     */
    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);

        showProgress();

        binderInteractor.init(this);
        binderInteractor.setOnTransactionCallback(this);
        fileFolderInteractor.init(binderObject, null, this);
        binderInteractor.load(binder, null);
        // The host registers its controller under the binder id and the key ChatController; a null
        // result leaves both interactors without a custom chat content listener.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        if (chatController != null) {
            final OnCustomChatContentListener customChatContentListener = chatController.getCustomChatContentListener();
            feedsInteractor.setCustomChatContentListener(customChatContentListener);
            fileFolderInteractor.setCustomChatContentListener(customChatContentListener);
        }
    }

    /**
     * Each interactor is cleaned and then nulled, so later calls and callbacks see null and skip.
     * Stored copy and share targets and cached page elements are dropped, and unregistering from
     * the bus comes last.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        copiedFeed = null;
        copiedFiles = null;
        publicViewResource = null;
        publicViewFile = null;
        pageElements.set(null);
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Picks one of three loads in priority order: a known base sequence loads 30 feeds on each
     * side of it; a pending entity is first resolved to a sequence and reloadFeeds runs again;
     * otherwise the newest 30 are loaded. Example: after setEntityBase("e1", 42L) the entity
     * branch runs; if the lookup returns a feed with sequence 900, the second call takes the first
     * branch with base 900.
     */
    @Override
    public void reloadFeeds() {
        Log.d(LOG_TAG, "reloadFeeds, mBaseFeedSequence = {}", baseFeedSequence);

        if (baseFeedSequence != null) {
            loadNewest = false;
            loadFeedsBy(baseFeedSequence, LOAD_FEED_BACKWARD_COUNT, LOAD_FEED_BACKWARD_COUNT);
        } else if (entitySequence != null && entityId != null) {
            if (binderInteractor != null) {
                binderInteractor.fetchEntityBySequence(entityId, entitySequence, new Interactor.Callback<EntityBase>() {
                    @Override
                    public void onCompleted(EntityBase entityBase) {
                        if (entityBase == null) {
                            return;
                        }
                        BinderFeed feed = null;
                        if (entityBase instanceof BinderFeed) {
                            feed = (BinderFeed)entityBase;
                        } else if (entityBase instanceof BinderTodo) {
                            feed = ((BinderTodo)entityBase).getOriginalFeed();
                        }

                        if (feed != null) {
                            baseFeedSequence = feed.getSequence();
                        }

                        if(mView != null) {
                            mView.setTargetFeed(feed);
                        }

                        entityId = null;
                        entitySequence = null;

                        reloadFeeds();
                    }

                    // On failure the entity is dropped and the reload falls through to the next
                    // branch; setEntityBase with an id has already nulled baseFeedSequence, so
                    // this normally loads the newest window.
                    @Override
                    public void onError(int errorCode, String message) {
                        entityId = null;
                        entitySequence = null;
                        reloadFeeds();
                    }
                });
            }
        } else {
            loadNewest = true;
            loadFeedsBy(null, LOAD_FEED_BACKWARD_COUNT, null);
        }
    }

    /**
     * Requests at most one feed forward from base sequence 0 with no backward count, and reports
     * it to the view as a backward page so it shows at the top.
     */
    @Override
    public void loadCreateBinderFeed() {
        feedsInteractor.retrieveFeeds(0l, null, 1, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(final Collection<BinderFeed> result) {
                if (result == null) {
                    return;
                }

                Log.d(LOG_TAG, "loadFeedsBy, count={}", result.size());
                if (mView == null) {
                    return;
                }

                // Inserts the results at the front in their returned order, the same way backward
                // pages are merged in loadMoreFeeds.
                int index = 0;
                for (BinderFeed feed : result) {
                    feeds.add(index, feed);
                    index++;
                }

                if(mView != null) {
                    mView.onLoadMoreData(new ArrayList<BinderFeed>(result), true, false);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(LOG_TAG, "loadFeedsBy, error={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Fetches a window around baseFeedSequence and replaces the whole in-memory list with the
     * result, then gives the view a copy. A null result or a detached view leaves the list as it
     * was; errors are only logged.
     */
    public void loadFeedsBy(final Long baseFeedSequence, final Integer maxBackwardCount, final Integer maxForwardCount) {
        Log.d(LOG_TAG, "loadFeedsBy, mBaseFeedSequence = {}", baseFeedSequence);
        feedsInteractor.retrieveFeeds(baseFeedSequence, maxBackwardCount, maxForwardCount, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(final Collection<BinderFeed> result) {
                if (result == null) {
                    return;
                }

                Log.d(LOG_TAG, "loadFeedsBy, baseFeedSequence={}, count={}", baseFeedSequence, result.size());
                if (mView == null) {
                    return;
                }

                feeds.clear();
                feeds.addAll(result);

                mView.setListItems(new ArrayList<BinderFeed>(feeds));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(LOG_TAG, "loadFeedsBy, baseFeedSequence={}, error={}, message={}", baseFeedSequence, errorCode, message);
            }
        });
    }

    /**
     * When the window already holds the newest feed, the view only scrolls. Otherwise the base is
     * dropped so reloadFeeds loads the newest window, or first resolves an entity if one is still
     * pending.
     */
    @Override
    public void preScrollToNewMessage() {
        if (isLoadNewest()) {
            if (mView != null) {
                mView.scrollToBottom();
            }
        } else {
            baseFeedSequence = null;
            reloadFeeds();
        }
    }

    /**
     * Fire-and-forget typing notice; both outcomes are ignored.
     */
    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null) {
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void requestBinderEmailAddress() {
        if (binderInteractor != null) {
            String email = binderInteractor.getBinderEmail();
            if (mView != null) {
                mView.showBinderEmail(email);
            }
        }
    }

    /**
     * Fetches the member list (passing false) and gives it to the view through
     * reloadBinderMembers; errors are ignored.
     */
    @Override
    public void reloadMentionList() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> result) {
                    if (mView != null) {
                        mView.reloadBinderMembers(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void setSendNotificationOff(boolean enable) {
        if (binderInteractor != null) {
            binderInteractor.setSendNotificationOff(enable);
        }
    }

    /**
     * Stores the resource before the request, so a later email-link event (112, type 2) can use it
     * even if the URL fetch fails; progress is hidden in both callbacks.
     */
    @Override
    public void fetchPublicViewUrlForShare(final BinderFeed feed, final BinderResource resource) {
        if (binderInteractor != null) {
            publicViewResource = resource;
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMesg) {
                    Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMesg);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMesg);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String imageUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, imageUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, imageUrl, downloadUrl);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * The binder passed in is loaded by a dedicated interactor rather than this screen's
     * binderInteractor, and the record URL is fetched once that load reports success or up to
     * date.
     */
    @Override
    public void fetchMeetRecordUrlForShare(final BinderFeed feed, UserBinder binder, long meetSequence) {
        new MeetRecordUrlFetcher(feed, meetSequence).loadBinder(binder);
    }

    /**
     * One-shot helper with its own BinderInteractor: loadBinder starts the load, load success or
     * up-to-date triggers fetchMeetRecordUrl, and release cleans the interactor after a load
     * failure or error, a missing record, or the URL callback.
     */
    private class MeetRecordUrlFetcher {
        private final BinderInteractor interactor;
        private final BinderFeed feed;
        private final long sequence;
        private boolean fetched;

        /**
         * Listens only for load success, up-to-date, load failure and load error; the other binder
         * callbacks have empty bodies.
         */
        MeetRecordUrlFetcher(BinderFeed feed, long sequence) {
            this.feed = feed;
            this.sequence = sequence;
            interactor = new BinderInteractorImpl();
            interactor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean success) {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderLoadFailed(int errCode, String errMsg) {
                    release();
                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderLoadError(int code, String message) {
                    release();
                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> list) {

                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> list) {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long timestamp) {

                }

                @Override
                public void onBinderUpToDate() {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderUpToDateFailed(int code, String message) {

                }
            });
        }

        /**
         * Both onBinderLoadSuccess and onBinderUpToDate call this, so the fetched flag lets only
         * the first call go on.
         */
        private void fetchMeetRecordUrl() {
            if (fetched) {
                return;
            }
            fetched = true;
            // Looks up the record resource by meet sequence in the loaded binder; without one
            // there is nothing to share and the interactor is released straight away.
            BinderResource meetRecordResource = interactor.getMeetRecordResource(sequence);
            if (meetRecordResource == null) {
                release();
                return;
            }

            showProgress();
            interactor.fetchPublicViewUrl(meetRecordResource, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMesg) {
                    Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMesg);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMesg);
                    }
                    hideProgress();
                    release();
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String imageUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, imageUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, imageUrl, downloadUrl);
                    }
                    hideProgress();
                    release();
                }
            });
        }

        /**
         * Starts the load; the callbacks registered in the constructor carry on from there.
         */
        private void loadBinder(UserBinder binder) {
            interactor.load(binder, null);
        }

        private void release() {
            interactor.cleanup();
        }
    }

    /**
     * Reads the three role privilege objects from the owner-cap map, leaving a field unchanged
     * when its key is missing. On error, fixed fallback values fill all three fields, and the view
     * is told to refresh in both outcomes.
     */
    @Override
    public void fetchBinderMemberPrivileges() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> result) {
                    if (result.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (BinderMemberPrivileges)result.get("board_owner_privileges");
                    }
                    if (result.containsKey("board_editor_privileges")) {
                        editorPrivileges = (BinderMemberPrivileges)result.get("board_editor_privileges");
                    }
                    if (result.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (BinderMemberPrivileges)result.get("board_viewer_privileges");
                    }

                    if(mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, message);
                    ownerPrivileges = new BinderMemberPrivileges(16380L);
                    editorPrivileges = new BinderMemberPrivileges(16364L);
                    viewerPrivileges = new BinderMemberPrivileges(12288L);

                    if(mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    /**
     * Maps the binder access type to a role set: 300 gives ownerPrivileges, 200 editorPrivileges,
     * any other value viewerPrivileges. Returns null when binderObject is null or before the
     * privilege request has called back.
     */
    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        if (binderObject != null) {
            if (binderObject.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (binderObject.getAccessType() == 200) {
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        }
        return null;
    }

    /**
     * Stores the file for the email-link event (112, type 1), then asks a throwaway file
     * interactor, bound to the loaded binder, for a public URL limited to the selected pages. The
     * interactor is cleaned in both callbacks, and binderInteractor must still be set.
     */
    @Override
    public void requestFilePublicViewUrlForShare(final BinderFile file, List<BinderPage> selectedPageList) {
        if (file == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        publicViewFile = file;
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        final List<BinderFile> files = Arrays.asList(file);
        interactor.requestPublicViewUrl(files, selectedPageList, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if(mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlFailed(errorCode, errorMessage);
                }
                interactor.cleanup();
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if(mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlSuccess(file, selectedPageList, viewUrl, pictureUrl, downloadUrl);
                }
                interactor.cleanup();
            }
        });
    }

    /**
     * Builds a download name from the first selected page, then requests a public URL for the
     * pages and rewrites it onto the binder's own path. Example: a file named report.v2.docx with
     * isPlainUrl false keeps the text before the first dot and becomes report.pdf; a page with no
     * file name and sequence 17 becomes 17.pdf.
     */
    @Override
    public void requestDownloadUrl(final String publicUrlPath, final List<BinderPage> selectedPageList, final boolean isPlainUrl) {
        if (selectedPageList == null || selectedPageList.isEmpty()) {
            return;
        }

        BinderPage firstPage = selectedPageList.get(0);
        BinderFile file = firstPage.getFile();
        String fileName = null;
        if (file != null) {
            fileName = file.getName();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(firstPage.getSequence());
        }
        // Type 70 pages get an .mp4 suffix, so with isPlainUrl true sequence 17 gives 17.mp4; with
        // isPlainUrl false that suffix is cut below and replaced by .pdf, like any other
        // extension.
        if (firstPage.getType() == 70) {
            fileName += ".mp4";
        }
        // Non-plain downloads are named as PDF: everything from the first dot on is cut and .pdf
        // is added.
        if (!isPlainUrl) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName += ".pdf";
        }

        final String pageFileName = fileName;
        if (mView != null) {
            mView.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(null, selectedPageList, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if(mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlFailed(errorCode, errorMessage);
                }
                interactor.cleanup();
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(LOG_TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                // The URL becomes domain + /board/ + binder id + publicUrlPath, followed by the
                // tail of the server download URL from its last &t= on. Example: domain D, binder
                // b1, path /p and a download URL ending in ?a=1&t=abc give D/board/b1/p&t=abc.
                String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + publicUrlPath;
                url += downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                if(mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(url, pageFileName);
                }
                interactor.cleanup();
            }
        });
    }

    /**
     * Resource variant of requestDownloadUrl: the same URL rewriting, with the resource's name and
     * extension as the file name; it uses this screen's binderInteractor and does nothing for a
     * null resource or after cleanup.
     */
    @Override
    public void requestDownloadUrl(final String publicUrlPath, final BinderResource resource) {
        if (resource == null) {
            return;
        }

        final String resourceFileName = resource.getNameWithExt();
        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMesg) {
                    Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMesg);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(errorCode, errorMesg);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String imageUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, imageUrl, downloadUrl);
                    String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + publicUrlPath;
                    url += downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if(mView != null) {
                        mView.onRequestDownloadUrlSuccess(url, resourceFileName);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Fills the initiated-by string with the owner's name, or an empty string when there is no
     * owner or no name, and the feed timestamp formatted by DateUtils with date and year.
     */
    @Override
    public String getBinderDescription(BinderFeed chatContent) {
        String inviter = null;
        if (binderObject.getOwner() != null) {
            inviter = binderObject.getOwner().getName();
        }
        String intitateDate = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                chatContent.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by, TextUtils.isEmpty(inviter
                ) ? ""
                : inviter, intitateDate);

    }

    /**
     * Turns a system feed into one line of text by its type, using the actor name and, depending
     * on the type, affected users, folder or file names, a status or a flag. Returns null for
     * types 200 and 201 unless their page-create subtype is 6, and an empty string for types not
     * listed here or for 1100 and 1110 with a status other than 10, 20 or 30.
     */
    @Override
    public String getFeedContentText(BinderFeed feed) {
        String actorName = BinderFeedUtil.getActorName(feed);
        int type = feed.getType();
        // For types 200 and 201 only subtype 6 yields text, naming the resource when it has a
        // non-empty name.
        if (type == 200 || type == 201) {
            if (BinderFeedUtil.getFeedPageCreateSubType(feed) == 6) {
                BinderResource resource = feed.getResource();
                if (resource != null && !TextUtils.isEmpty(resource.getName())) {
                    return ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, resource.getName());
                }
                return ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
            }
            return null;
        }

        // Type 500: when actor and affected user are both present and differ, login type 100
        // selects the bot string and any other value lists the affected users; when they match or
        // either is missing, the joined string is used.
        if (type == 500) {
            UserObject actor = feed.getActor();
            UserObject effectedUser = feed.getEffectedUser();
            if (actor != null && effectedUser != null && !StringUtils2.equals(actor.getUserId(), effectedUser.getUserId())) {
                if (effectedUser.getLoginType() == 100) {
                    return ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName,
                            BinderFeedUtil.getEffectUserName(feed));
                }
                String users = StringUtils2.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                return ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, users);
            }
            return ApplicationDelegate.getString(R.string.joined, actorName);
        } else if (type == 501) {
            return ApplicationDelegate.getString(R.string.Msg_Leave_Binder, actorName, BinderUtil.getDisplayTitle(binder));
        } else if (type == 502) {
            String users = StringUtils2.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            UserObject effectedUser = feed.getEffectedUser();
            if (effectedUser != null && effectedUser.getLoginType() == 100) {
                return ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName, users);
            }
            String invitees = TextUtils.isEmpty(users) ? ApplicationDelegate.getString(R.string.Member) : users;
            return ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, invitees);
        } else if (type == 503) {
            return ApplicationDelegate.getString(R.string.declined_to_join, actorName);
        } else if (type == 504 || type == 505) {
            UserObject effectedUser = feed.getEffectedUser();
            if (effectedUser != null && effectedUser.getLoginType() == 100) {
                return ApplicationDelegate.getString(R.string.feed_relationship_remove_bot, actorName,
                        BinderFeedUtil.getEffectUserName(feed));
            }
            return ApplicationDelegate.getString(R.string.feed_relationship_remove, actorName,
                    BinderFeedUtil.getEffectUserName(feed));
        } else if (type == 506) {
            BinderMember effectedUser = feed.getEffectedUser();
            if (effectedUser != null) {
                if (effectedUser.isViewer()) {
                    return ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorName,
                            BinderFeedUtil.getEffectUserName(feed));
                }
                if (effectedUser.isEditor()) {
                    return ApplicationDelegate.getString(effectedUser.isDelegate()
                                    ? R.string.x_changed_role_to_delegate : R.string.x_changed_role_to_editor, actorName,
                            BinderFeedUtil.getEffectUserName(feed));
                }
            }
            return ApplicationDelegate.getString(R.string.x_changed_role, actorName,
                    BinderFeedUtil.getEffectUserName(feed));
        } else if (type == 250) {
            // Joins the names of the feed's files with " , " for the deleted-pages message.
            List<BinderFile> files = feed.getFiles();
            List<String> fileNames = new ArrayList<>();
            for (BinderFile file : files) {
                fileNames.add(file.getName());
            }
            String names = StringUtils2.join(fileNames, " , ");
            return ApplicationDelegate.getString(R.string.feed_pages_delete, actorName, names);
        } else if (type == 101) {
            return ApplicationDelegate.getString(R.string.renamed_this_binder_to, actorName);
        } else if (type == 100) {
            return ApplicationDelegate.getString(R.string.user_started_this_conversation, actorName);
        } else if (type == 240) {
            // A page count above one uses the counted form; one or zero uses the single-page form.
            if (feed.getPageCount() > 1) {
                return ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
            }
            return ApplicationDelegate.getString(R.string.viewed_a_page);
        } else if (type == 700) {
            return ApplicationDelegate.getString(R.string.created_a_folder_, actorName, feed.getFolderName());
        } else if (type == 701) {
            return ApplicationDelegate.getString(R.string.renamed_a_folder_to, actorName, feed.getFolderName());
        } else if (type == 703) {
            return ApplicationDelegate.getString(R.string.deleted_a_folder_, actorName, feed.getFolderName());
        } else if (type == 270) {
            return ApplicationDelegate.getString(R.string.renamed_a_file_, actorName, feed.getFeedFileName());
        } else if (type == 272) {
            String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                return ApplicationDelegate.getString(R.string.moved_a_file_, fileName);
            }
            return ApplicationDelegate.getString(R.string.moved_a_file);
        } else if (type == 1110) {
            String users = StringUtils2.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            BinderMember delegate = feed.getDelegate();
            String delegateName = null;
            if (delegate != null) {
                delegateName = UserNameUtil.getActorFullName(delegate);
            }
            if (StringUtils2.isEmpty(delegateName)) {
                delegateName = "";
            }
            int status = feed.getStatus();
            if (status == 10) {
                return ApplicationDelegate.getString(R.string.FR_remove_waiting_approval, actorName, users,
                        BinderUtil.getDisplayTitle(binder));
            }
            if (status == 20) {
                return ApplicationDelegate.getString(R.string.FR_remove_approved, actorName, users,
                        BinderUtil.getDisplayTitle(binder), delegateName);
            }
            if (status == 30) {
                return ApplicationDelegate.getString(R.string.FR_remove_rejected, actorName, users,
                        BinderUtil.getDisplayTitle(binder), delegateName);
            }
        } else if (type == 1100) {
            String users = StringUtils2.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            BinderMember delegate = feed.getDelegate();
            String delegateName = null;
            if (delegate != null) {
                delegateName = UserNameUtil.getActorFullName(delegate);
            }
            if (StringUtils2.isEmpty(delegateName)) {
                delegateName = "";
            }
            int status = feed.getStatus();
            if (status == 10) {
                return ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, actorName, users,
                        BinderUtil.getDisplayTitle(binder));
            }
            if (status == 20) {
                return ApplicationDelegate.getString(R.string.FR_invite_approved, actorName, users,
                        BinderUtil.getDisplayTitle(binder), delegateName);
            }
            if (status == 30) {
                return ApplicationDelegate.getString(R.string.FR_invite_rejected, actorName, users,
                        BinderUtil.getDisplayTitle(binder), delegateName);
            }
        } else if (type == 1210) {
            // Types 1210 and 1211 use the bot wording when the bot user has login type 100 and the
            // integration wording otherwise, including when there is no bot user.
            UserObject botUser = feed.getBotUser();
            if (botUser != null && botUser.getLoginType() == 100) {
                return ApplicationDelegate.getString(R.string.feed_bot_create, actorName);
            }
            return ApplicationDelegate.getString(R.string.feed_integration_create, actorName);
        } else if (type == 1211) {
            UserObject botUser = feed.getBotUser();
            if (botUser != null && botUser.getLoginType() == 100) {
                return ApplicationDelegate.getString(R.string.feed_bot_delete, actorName);
            }
            return ApplicationDelegate.getString(R.string.feed_integration_delete, actorName);
        } else if (type == 701) {
            return ApplicationDelegate.getString(R.string.renamed_a_folder_to, actorName, feed.getFolderName());
        } else if (type == 703) {
            return ApplicationDelegate.getString(R.string.deleted_a_folder_, actorName, feed.getFolderName());
        } else if (type == 1201) {
            // Type 1201 names the signature file through SignUtils.
            String signatureFileName = SignUtils.getSignatureFileName(feed);
            return ApplicationDelegate.getString(R.string.deleted, actorName, signatureFileName);
        } else if (type == 1202) {
            return ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorName, feed.getFeedSignatureFileName());
        } else if (type == 104) {
            // Type 104 wording follows the enable_recall flag: the recalled string when on, the
            // deleted string when off.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                return ApplicationDelegate.getString(R.string.recalled_a_message, actorName);
            }
            return ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
        } else if (type == 606) {
            String fileName = BinderReferenceUtil.getFileName(feed.getTodoReference());
            return ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorName, fileName);
        }
        return "";
    }

    @Override
    public String getBinderId() {
        if (binder != null) {
            return binder.getBinderId();
        }
        return null;
    }

    @Override
    public boolean ownerHasDelegate() {
        return hasBoardOwnerDelegate;
    }

    @Override
    public boolean isOwner() {
        if (binder != null) {
            return binder.isOwner();
        }

        return false;
    }

    @Override
    public boolean isDelegateOrOwner() {
        if(binder != null && binder.isOwner()) {
            return true;
        }

        if (binderObject != null) {
            if (binderObject.getMyselfInBinder() != null && binderObject.getMyselfInBinder().isDelegate()) {
                return true;
            }

            if (binderObject.getMyselfInTeam() != null && binderObject.getMyselfInTeam().isDelegate()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isExternal() {
        if (binder != null) {
            return binder.isExternal();
        }
        return false;
    }

    @Override
    public boolean isPublicConversation() {
        if (binder != null) {
            return binder.isOrgPublicBinder();
        }

        return false;
    }

    /**
     * Feature switch read from binderTags: no tags or no key means enabled, the value "1" means
     * enabled, and any other value such as "0" disables. The two checks below apply the same rule
     * to their own tag.
     */
    @Override
    public boolean hasShareOption() {
        if (binderTags == null || !binderTags.containsKey("Show_Share")
            || binderTags.get("Show_Share").equals("1")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        if (binderTags == null || !binderTags.containsKey("Allow_CopyMove_AnotherBinder")
            || binderTags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasAddFile() {
        if (binderTags == null || !binderTags.containsKey("Show_Add_File")
            || binderTags.get("Show_Add_File").equals("1")) {
            return true;
        }
        return false;

    }

    /**
     * Same tag rule, plus a second condition: an org-public binder gets false whatever the tag
     * says.
     */
    @Override
    public boolean hasTodo() {
        if(binderTags == null || !binderTags.containsKey("Show_Todo")
                || binderTags.get("Show_Todo").equals("1")) {
            if(!binder.isOrgPublicBinder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the host registered an add-files listener, points the resource uploader at this binder
     * and returns true; false leaves the click to the caller.
     */
    @Override
    public boolean handleAddButtonClick() {
        if (binder != null && chatController != null && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the content id and resource id to the host's share listener; false when no controller
     * or listener is registered.
     */
    @Override
    public boolean handleShareResource(String contentId, String contentType, String resourceId) {
        if (binder != null && chatController != null && chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(contentId, resourceId));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports a share failure to the globally registered callback; false when none is set.
     */
    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, errorMessage);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes an avatar click to the host listener, wrapped as a UserImpl; false when the member,
     * binder, controller or listener is missing.
     */
    @Override
    public boolean handleUserProfile(BinderMember binderMember) {
        if (binderMember != null && binder != null && chatController != null
                && chatController.getMemberAvatarClickedActionListener() != null) {
            chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(binderMember));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isBinderUpToDate() {
        return binderUpToDate;
    }

    /**
     * True only with write access and a first page that BinderPageUtil reports as annotatable.
     */
    @Override
    public boolean canAnnotate(BinderFeed chatCard) {
        if (binder != null) {
            if (canWrite()) {
                BinderPage page = chatCard.getFirstPage();
                if (page != null) {
                    return BinderPageUtil.isAnnotationAvailable(page);
                }
            }
        }

        return false;
    }

    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }

        return false;
    }

    /**
     * Marks the binder read; onBinderUpToDate calls it, and so do the feed callbacks when server
     * feeds arrive while the app is in the foreground.
     */
    @Override
    public void clearUnreadMessages() {
        if (binder != null && binderInteractor != null) {
            binderInteractor.markAsRead(null);
        }
    }

    @Override
    public boolean isLoadNewest() {
        return loadNewest;
    }

    /**
     * Sends the recorded voice file for a card made by createVoiceMessageFeed; the outcome is only
     * logged.
     */
    @Override
    public void sendVoiceMessage(BinderFeed chatCard, String file, long duration, String format) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(chatCard, file, duration, format, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(LOG_TAG, "sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Strips markup by applying each filter-map entry as a regex replaceAll (key as pattern, value
     * as replacement), then sends both versions. If no entry changed the text, the rich version
     * goes out as an empty string, where createCommentOffline uses null for the same case.
     */
    @Override
    public void updateCommentOffline(BinderFeed chatCard, String text, List<String> atSomeone) {
        if (feedsInteractor != null) {
            Map<String, String> emojMap = BBCodeMaps.getFilterMap();
            Iterator<Map.Entry<String, String>> iterator = emojMap.entrySet().iterator();
            String plainText = text;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                plainText = plainText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            if(plainText.equals(text)) {
                text = "";
            }

            // Plain text comes first and the original, or blanked, rich text second; the mention
            // list is passed through.
            feedsInteractor.updateTextMessage(chatCard, plainText, text, atSomeone, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Same markup stripping as updateCommentOffline, then sends a new text message through
     * feedsInteractor.
     */
    @Override
    public void createCommentOffline(String text, String id, long duration, String format, List<String> atSomeone) {

        if (feedsInteractor != null) {
            Map<String, String> emojMap = BBCodeMaps.getFilterMap();
            Iterator<Map.Entry<String, String>> iterator = emojMap.entrySet().iterator();
            String plainText = text;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                plainText = plainText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            // No change means the text had no markup, so the rich argument becomes null and only
            // the plain text is sent.
            if(plainText.equals(text)) {
                text = null;
            }

            feedsInteractor.sendTextMessage(plainText, text, atSomeone, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Creates a link file from a URL in the given folder (uploadOpenInFiles passes null) through a
     * separate import interactor, with the host's custom content listener when a controller
     * exists; errors are only logged.
     */
    @Override
    public void createUrlFile(String url, BinderFolder folder, String fileName) {
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);
        if (chatController != null) {
            interactor.setCustomChatContentListener(chatController.getCustomChatContentListener());
        }
        interactor.createUrlFile(folder, url, fileName, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Gets a new voice-message feed from the feeds interactor and starts recording against it in
     * the view; sendVoiceMessage later sends the file for that feed.
     */
    @Override
    public void createVoiceMessageFeed(String voiceMessageType) {
        if (feedsInteractor != null) {
            BinderFeed feed = feedsInteractor.createVoiceMessageFeed(voiceMessageType);
            if (mView != null) {
                mView.startRecording(feed);
            }
        }
    }

    @Override
    public void deleteTodoAttachment(BinderFeed chatCard) {
        if (chatCard == null) {
            return;
        }

        BinderTodo todo = chatCard.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        BinderReference todoRef = chatCard.getTodoReference();
        if (todoRef == null || todoRef.isDeleted()) {
            return;
        }

        List<EntityBase> entityBases = todoRef.getFiles();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase entityBase : entityBases) {
            if (entityBase instanceof BinderFile) {
                files.add((BinderFile) entityBase);
            } else if (entityBase instanceof BinderPage) {
                BinderFile file = ((BinderPage) entityBase).getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }

        // A throwaway interactor bound to the loaded binder performs the delete and is cleaned in
        // either callback.
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    /**
     * Flow counterpart of deleteTodoAttachment: the same file collection from the flow reference,
     * without the deleted-state checks.
     */
    @Override
    public void deleteFlowAttachment(BinderFeed chatCard) {
        if (chatCard == null) {
            return;
        }

        BinderFlow flow = chatCard.getFlow();
        if (flow == null) {
            return;
        }

        FlowReference flowRef = chatCard.getFlowReference();
        if (flowRef == null) {
            return;
        }

        List<EntityBase> entityBases = flowRef.getFiles();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase entityBase : entityBases) {
            if (entityBase instanceof BinderFile) {
                files.add((BinderFile) entityBase);
            } else if (entityBase instanceof BinderPage) {
                BinderFile file = ((BinderPage) entityBase).getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    /**
     * Bus handler, chosen by event id, for the second step of copy, forward and share actions and
     * for scroll requests. Several cases read a target stored earlier by a setter and clear it
     * when the request ends.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Email-link request: recipients come from the event source as ContactInfo items, and
            // the link type in the arguments picks the stored target, 1 for publicViewFile and 2
            // for publicViewResource. A missing target ends the case without sending.
            case 112: {
                Bundle bundle = event.getArguments();
                String emailAdressArray = bundle.getString("email_public_link_url");
                int fromType = bundle.getInt("email_public_link_type");
                List<ContactInfo> nameAndEmailList = (List<ContactInfo>) event
                        .getSource();

                List<String> emailAddress = new ArrayList<String>();
                if (nameAndEmailList != null) {
                    for (ContactInfo nameAddr : nameAndEmailList) {
                        emailAddress.add(nameAddr.getEmail());
                    }
                }

                // Type 1 emails the file link through a fresh file interactor built on
                // binderObject; the stored file is cleared however the call ends.
                if (fromType == 1) {
                    if (publicViewFile == null) {
                        return;
                    }
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);
                    List<BinderFile> files = new ArrayList<BinderFile>();
                    files.add(publicViewFile);
                    interactor.emailPublicViewUrl(null,
                            files,
                            null, emailAddress, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                            publicViewFile = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            publicViewFile = null;
                        }
                    });
                } else if (fromType == 2) {
                    if (binderInteractor != null && publicViewResource != null) {
                        binderInteractor.emailPublicViewUrl(publicViewResource, emailAddress, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                                publicViewResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                publicViewResource = null;
                            }
                        });
                    }
                }
                break;
            }
            // Copy-files request, acted on only for action module 2: the target binder is the
            // event source and the optional folder comes from a parcelled BinderFolderVO. A null
            // target drops copiedFiles, otherwise the files are copied with feed suppression set
            // by the enable_suppress_feed_for_copy_file flag.
            case 124: {
                Bundle addArgs = event.getArguments();
                int target = addArgs.getInt("action_module");
                if (target == 2) {
                    BinderFolderVO folderVO = Parcels.unwrap(addArgs.getParcelable("BinderFolderVO"));
                    BinderFolder f = null;
                    if (folderVO != null) {
                        f = folderVO.toBinderFolder();
                    }
                    final UserBinder binder = (UserBinder)event.getSource();
                    if (binder == null) {
                        copiedFiles = null;
                        return;
                    }

                    // The copy runs only while copiedFiles is set; on success the view also learns
                    // whether the target is this same binder.
                    if (fileFolderInteractor != null && copiedFiles != null) {
                        boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                        fileFolderInteractor.copyFiles(copiedFiles, binder, f, suppressFeed, false, null, new Interactor.Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> result) {
                                if (mView != null) {
                                    mView.onCopyFeedResourceSuccess(binder, isSameBinder(binder));
                                }
                                copiedFiles = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(LOG_TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                                if (mView != null) {
                                    mView.onCopyFeedResourceFailed();
                                }
                                copiedFiles = null;
                            }
                        });
                    }
                }
                break;
            }
            // Forward-text request: the text comes from the Bundle tag under the key data and is
            // posted as a new message in the source binder, through a separate feeds interactor
            // built on a BinderObject holding only that binder id. Empty text ends the case.
            case 114: {
                final UserBinder currentBinder = (UserBinder)event.getSource();
                Bundle data = (Bundle) event.getTag();
                String description = null;
                if (data != null) {
                    description = data.getString("data");
                }
                if (TextUtils.isEmpty(description)) {
                    return;
                }
                Log.d(LOG_TAG, "chat copy \"{}\" to binder {}:", description, currentBinder.getName());

                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(currentBinder.getBinderId());
                BinderInteractor interactor = new BinderInteractorImpl();
                interactor.init(null);
                interactor.load(currentBinder.getBinderId(), null);
                BinderFeedsInteractor forwardInteractor = new BinderFeedsInteractorImpl();
                forwardInteractor.init(binderObject, null);
                if (chatController != null) {
                    final OnCustomChatContentListener customChatContentListener = chatController.getCustomChatContentListener();
                    forwardInteractor.setCustomChatContentListener(customChatContentListener);
                }

                showProgress();
                forwardInteractor.forwardTextMessage(description, null, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        hideProgress();
                        forwardInteractor.cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                        forwardInteractor.cleanup();
                    }
                });
                interactor.cleanup();
                break;
            }
            case 115: {
                final UserBinder binder = (UserBinder)event.getSource();
                Log.d(LOG_TAG, "todo copy to binder: {}", binder.getName());

                if (forwardTodo != null) {
                    showProgress();
                    final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(forwardTodo, null);
                    interactor.copyTodo(binder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            forwardTodo = null;
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "copyTodo errorCode = {}, message = {}", errorCode, message);
                            forwardTodo = null;
                            hideProgress();
                        }
                    });
                }
                break;
            }
            // Copy-feed-resource request, only for action module 2 and only while copiedFeed is
            // set; folder and null-target handling match case 124.
            case 119: {
                if (event.getArguments().getInt("action_module") != 2) {
                    return;
                }

                if (feedsInteractor == null || copiedFeed == null) {
                    return;
                }

                BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder f = null;
                if (folderVO != null) {
                    f = folderVO.toBinderFolder();
                }
                final UserBinder binder = (UserBinder) event.getSource();
                if (binder == null) {
                    copiedFeed = null;
                    return;
                }
                feedsInteractor.copyFeedResource(copiedFeed, binder, f, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (mView != null) {
                            mView.onCopyFeedResourceSuccess(binder, isSameBinder(binder));
                        }
                        copiedFeed = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onCopyFeedResourceFailed();
                        }
                        copiedFeed = null;
                    }
                });
                break;
            }
            // Only a request whose REQUEST_FROM is CHAT triggers the add-page action in the view.
            case 120: {
                Bundle args = event.getArguments();
                if (args != null) {
                    String requestFrom = args.getString("REQUEST_FROM");
                    if("CHAT".equals(requestFrom) && mView != null) {
                        mView.addPageButtonClicked();
                    }
                }
                // no break: also scrolls to the event's source feed like case 128
            }
            // Scrolls the view to the feed given as the event source, if there is one.
            case 128: {
                BinderFeed todoFeed = (BinderFeed) event.getSource();
                if (todoFeed != null) {
                    if (mView != null) {
                        mView.scrollToFeed(todoFeed, true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Forward paging stops once the window holds the newest feed; backward paging runs with the
     * default count.
     */
    @Override
    public void loadMoreFeeds(boolean isBackward) {
        if (!isBackward && isLoadNewest()) {
            return;
        }

        loadMoreFeeds(isBackward, null, false);
    }

    /**
     * Pages from the window's edge: backward from the first feed, forward from the last, or from
     * no base when the window is empty. The backward count is 30, or 30 plus numberOfItemsToLoad
     * when that is at least 30 (45 gives 75); the forward count is 30.
     */
    @Override
    public void loadMoreFeeds(final boolean isBackward, Integer numberOfItemsToLoad, final boolean isNewstLoad) {
        Log.d(LOG_TAG, "loadMoreFeeds, isBackward={}", isBackward);

        BinderFeed baseFeed = feeds.isEmpty() ? null : (isBackward ?
            feeds.get(0) :
            (feeds.get(feeds.size() - 1)));

        Integer backwardCount = LOAD_FEED_BACKWARD_COUNT;
        if (numberOfItemsToLoad != null && numberOfItemsToLoad.intValue() >= LOAD_FEED_BACKWARD_COUNT) {
            backwardCount = LOAD_FEED_BACKWARD_COUNT + numberOfItemsToLoad.intValue();
        }
        // Only one direction is requested: backward pages pass null as the forward count and
        // forward pages pass null as the backward count.
        feedsInteractor.retrieveFeeds(baseFeed == null ? null : baseFeed.getSequence(), isBackward ? backwardCount : null, isBackward ? null : LOAD_FEED_BACKWARD_COUNT, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(final Collection<BinderFeed> result) {
                if (result == null) {
                    return;
                }

                Log.d(LOG_TAG, "loadMoreFeeds, isBackward={}, count={}", isBackward, result.size());

                // Backward results go in at indexes 0, 1, 2 and so on, keeping their returned
                // order ahead of the existing feeds; forward results are appended.
                int index = 0;
                for (BinderFeed feed : result) {
                    if (isBackward) {
                        feeds.add(index, feed);
                        index++;
                    } else {
                        feeds.addLast(feed);
                    }
                }
                // An empty forward page means nothing newer came back, so the window is marked as
                // reaching the newest feed and later forward paging is skipped.
                if (!isBackward && result.isEmpty()) {
                    loadNewest = true;
                }

                if(mView != null) {
                    mView.onLoadMoreData(new ArrayList<BinderFeed>(result), isBackward, isNewstLoad);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(LOG_TAG, "loadMoreFeeds, isBackward={}, error={}, message={}", isBackward, errorCode, message);
            }
        });
    }

    /**
     * Starts an element subscription for the page with a throwaway interactor, which stores the
     * result tagged with the page id and is cleaned in either callback.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                pageElementsPageId = page.getId();
                pageElements.set(elements);
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
        // Returns the list the subscription has stored for this page so far: null when its
        // callback has not run yet; a list stored for another page is not returned.
        return TextUtils.equals(pageElementsPageId, page.getId()) ? pageElements.get() : null;
    }

    /**
     * Reloads the newest window only when the window is at the newest end; otherwise the current
     * window stays.
     */
    @Override
    public void onBinderTooManyFeeds() {

        Log.d(LOG_TAG, "onBinderTooManyFeeds()");
        if (isLoadNewest()) {
            reloadFeeds();
        }
    }

    /**
     * A binder change only asks the view to redraw its list.
     */
    @Override
    public void onBinderUpdated() {
        if(mView != null) {
            mView.notifyListDataChanged();
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    /**
     * If the update includes the current user, posts event 153 with that member, refreshes send
     * permission and the pending-invite badge, and stops searching. The list is redrawn for any
     * non-null argument.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
        if (binderMembers != null) {
            for (BinderMember m : binderMembers) {
                if (m.isMyself()) {
                    ActionEvent e = new ActionEvent(153);
                    e.setTag(m);
                    BusProvider.getInstance().post(e);
                    refreshChatUi();
                    updatePendingInvites();
                    break;
                }
            }
            if (mView != null) {
                mView.notifyListDataChanged();
            }
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {

    }

    /**
     * Checks whether the current user is still a member; if not, the host's chat-deleted listener
     * is called.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {
        checkMyselfRemoved();
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if(mView != null) {
            mView.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
        Log.d(LOG_TAG, "ChatPresenter onBinderMemberTyping");
        if (mView != null) {
            mView.updateTypingIndicator(member, timestamp);
        }
    }

    /**
     * Marks the binder as synced, removes the loading footer that onBinderLoadSuccess may have
     * added, and marks messages read.
     */
    @Override
    public void onBinderUpToDate() {
        Log.d(LOG_TAG, "onBinderUpToDate");
        binderUpToDate = true;
        if (mView != null) {
            mView.removeLoadingFootView();
            mView.updateListUI();
        }
        //mark read when view
        clearUnreadMessages();
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderDeleted() {

    }

    /**
     * On load failure only the pending-invite badge is reset to zero.
     */
    @Override
    public void onBinderLoadFailed(int code, String message) {
        if (mView != null) {
            mView.showPendingInvites(0);
        }
    }

    @Override
    public void onBinderLoadError(int code, String message) {

    }

    /**
     * Main startup step after a load: hides the progress shown in onViewCreate, shows a loading
     * footer until onBinderUpToDate when not yet synced, subscribes to all feeds before the first
     * reloadFeeds, then starts the pending-invite, owner-cap, member, privilege, bot,
     * signature-file and transaction requests.
     */
    @Override
    public void onBinderLoadSuccess(boolean upToData) {
        Log.d(LOG_TAG, "onBinderLoadSuccess, upToData={}", upToData);
        hideProgress();
        binderUpToDate = upToData;
        if(!upToData && mView != null) {
            mView.addLoadingFootView();
        }
        if (feedsInteractor != null) {
            feedsInteractor.subscribeAllFeeds(null);
            reloadFeeds();
        }

        subscribePendingInvites();
        if (binderInteractor != null) {
            // This owner-cap request reads only the delegate flag and the tags; until it returns,
            // the tag-based checks fall back to enabled.
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> result) {
                    if(result.containsKey("has_board_owner_delegate")) {
                        hasBoardOwnerDelegate = (Boolean) result.get("has_board_owner_delegate");
                    }

                    if(result.containsKey("tags")) {
                        binderTags = (Map<String, String>)result.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> result) {
                    if(mView != null) {
                        mView.reloadBinderMembers(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
            // Makes its own owner-cap request for the three privilege keys and refreshes the
            // view's privilege display.
            fetchBinderMemberPrivileges();
            binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> result) {
                    if(mView != null) {
                        mView.reloadBots(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            refreshChatUi();
        }

        if (fileFolderInteractor != null) {
            // The first delivery sets signatureFiles and recounts the pending-signature badge; the
            // onSignatureFiles callbacks edit this list afterwards.
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    Log.i(LOG_TAG, "subscribeSignatureFiles onCompleted() called with: size = {}", response == null ? 0 : response.size());
                    signatureFiles = response;
                    updatePendingDocuments();
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(LOG_TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}", code, message);
                }
            });
        }
        // The first delivery sets transactions; the created and deleted callbacks edit this list
        // afterwards.
        binderInteractor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> response) {
                Log.i(LOG_TAG, "subscribeTransactions: size={}", response == null ? 0 : response.size());
                transactions = response;
                updatePendingTransactions();
            }

            @Override
            public void onError(int code, String message) {
                Log.e(LOG_TAG, "subscribeTransactions(): errorCode = {}, message = {}", code, message);
            }
        });
    }

    /**
     * Shows the new-message badge unless the window is at the newest end and the list sits on its
     * last item. New feeds join the in-memory list only when the window is at the newest end,
     * where they follow its last entry.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feedsCreated) {
        Log.d(LOG_TAG, "onBinderFeedsCreated()");
        if (mView != null) {
            if(!loadNewest || !mView.isLastPosition()) {
                mView.showNewMessageBadge(true, feedsCreated.size());
            }
            mView.notifyItemsAdded(feedsCreated, loadNewest);

            if(loadNewest) {
                feeds.addAll(feedsCreated);
            }

            updatePendingInvites();
        }

        // try to mark read if there are server feeds created
        if (ApplicationDelegate.getInstance().isForeground() && feedsCreated != null && feedsCreated.size() > 0) {
            boolean found = false;
            for (BinderFeed feed : feedsCreated) {
                if (feed.isServerFeed()) {
                    found = true;
                    break;
                }
            }
            if (found) {
                clearUnreadMessages();
            }
        }
    }

    /**
     * Updates the view in place and, like creations, marks the binder read when any updated feed
     * is a server feed and the app is in the foreground.
     */
    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> existingFeeds) {
        Log.d(LOG_TAG, "onBinderFeedsUpdated()");
        if (mView != null) {
            mView.notifyItemsUpdated(existingFeeds);
            updatePendingInvites();
        }

        // try to mark read if there are server feeds update
        if (ApplicationDelegate.getInstance().isForeground() && existingFeeds != null && existingFeeds.size() > 0) {
            boolean found = false;
            for (BinderFeed feed : existingFeeds) {
                if (feed.isServerFeed()) {
                    found = true;
                    break;
                }
            }
            if (found) {
                clearUnreadMessages();
            }
        }
    }

    /**
     * Removes deleted feeds from the in-memory list by equality and from the view; skipped while
     * no view is attached.
     */
    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> deletedFeeds) {
        Log.d(LOG_TAG, "onBinderFeedsDeleted()");
        if (mView != null) {
            feeds.removeAll(deletedFeeds);
            mView.notifyItemsDeleted(deletedFeeds);
        }
    }

    /**
     * needDeletePage is passed to the interactor as given; deletePageFeed sets it from the feed's
     * resource name.
     */
    @Override
    public void deleteFeed(BinderFeed feed, boolean needDeletePage) {
        if (feed == null) {
            return;
        }

        if (feedsInteractor != null) {
            feedsInteractor.deleteFeed(feed, needDeletePage, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteFeed errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createTodo(String message, String mdFilePath, List<String> atSomeone) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(message, mdFilePath, atSomeone, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createBinderTodoWithMessage(String message, List<String> someone) {
        createTodo(message, null, someone);
    }

    @Override
    public void addToDoWithFeedResource(final BinderFeed feed, final String name, final List<String> someones) {
        final List<EntityBase> attachments = new ArrayList<>();
        BinderResource resource = feed.getResource();
        if (resource != null) {
            BinderFile file = resource.getFile();
            if (file != null) {
                attachments.add(file);
            }
        }
        if (attachments.isEmpty()) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                attachments.add(page);
            }
        }

        if (attachments.isEmpty()) {
            Log.e(LOG_TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
            return;
        }

        if (feedsInteractor != null) {
            feedsInteractor.createTodo(name, null, someones, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(final BinderTodo todo) {
                    final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(todo, null);
                    interactor.createReferences(attachments, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(LOG_TAG, "onCompleted called with: response = {}", response);
                            interactor.cleanup();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            interactor.cleanup();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * A non-empty resource name asks for the page to be deleted with the feed; a null or empty one
     * deletes only the feed.
     */
    @Override
    public void deletePageFeed(BinderFeed feed) {
        if (feed != null) {
            String resourceName = feed.getResourceName();
            if (resourceName != null && resourceName.length() > 0) {
                deleteFeed(feed, true);
            } else {
                deleteFeed(feed, false);
            }
        }
    }

    /**
     * A position comment is edited on the page it belongs to; any other card uses its page comment
     * and its first page. A missing comment or page ends the call, and the page interactor is
     * cleaned in either callback.
     */
    @Override
    public void updatePageComment(BinderFeed chatCardInfo, String comment, List<String> atSomeone) {
        if (chatCardInfo == null) {
            return;
        }

        BinderComment cmt = null;
        BinderPage page = null;
        if (chatCardInfo.isPositionCommentFeed()) {
            cmt = chatCardInfo.getPositionComment();
            page = cmt.getPage();
        } else {
            cmt = chatCardInfo.getPageComment();
            page = chatCardInfo.getFirstPage();
        }

        if (cmt == null || page == null) {
            return;
        }

        final PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
        pageInteractor.init(page, null);
        pageInteractor.updateComment(cmt, comment, atSomeone, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(LOG_TAG, "PAGE updateComment(), completed.");
                if (pageInteractor != null) {
                    pageInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, message);
                if (pageInteractor != null) {
                    pageInteractor.cleanup();
                }
            }
        });
    }

    @Override
    public void updateDescription(String comment) {
        if (binderInteractor != null) {
            binderInteractor.updateDescription(comment, null);
        }
    }

    /**
     * Finds comment and page the same way as updatePageComment, then deletes the comment through a
     * page interactor cleaned in either callback.
     */
    @Override
    public void deletePageComment(BinderFeed chatCardInfo) {
        if (chatCardInfo == null) {
            return;
        }

        BinderComment cmt = null;
        BinderPage page = null;
        if (chatCardInfo.isPositionCommentFeed()) {
            cmt = chatCardInfo.getPositionComment();
            page = cmt.getPage();
        } else {
            cmt = chatCardInfo.getPageComment();
            page = chatCardInfo.getFirstPage();
        }

        if (cmt == null || page == null) {
            return;
        }

        final PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
        pageInteractor.init(page, null);
        pageInteractor.deleteComment(cmt, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(LOG_TAG, "PAGE deleteComment(), completed.");
                if (pageInteractor != null) {
                    pageInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, message);
                if (pageInteractor != null) {
                    pageInteractor.cleanup();
                }
            }
        });
    }

    /**
     * Same markup stripping as the text-message methods; when nothing was stripped the rich
     * argument becomes null. A throwaway flow interactor is cleaned in either callback.
     */
    @Override
    public void updateFlowComment(BinderFeed chatCardInfo, String comment, List<String> atSomeone) {
        if (chatCardInfo == null) {
            return;
        }

        BinderFlow flow = chatCardInfo.getFlow();
        if (flow == null) {
            return;
        }

        BinderComment flowComment = chatCardInfo.getFlowComment();
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        Map<String, String> emojMap = BBCodeMaps.getFilterMap();
        Iterator<Map.Entry<String, String>> iterator = emojMap.entrySet().iterator();
        String text = comment;
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            text = text.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }
        if(text.equals(comment)) {
            comment = null;
        }
        interactor.updateTextMessage(flowComment, text, comment, atSomeone, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    /**
     * A flow reply is deleted as an ordinary comment through feedsInteractor; other cards delete
     * the flow's own comment through a throwaway flow interactor. A missing flow or comment ends
     * the call.
     */
    @Override
    public void deleteFlowComment(BinderFeed chatCardInfo) {
        if (chatCardInfo == null) {
            return;
        }

        if (chatCardInfo.isFlowReply()) {
            BinderComment cmt = BinderFeedUtil.getComment(chatCardInfo);
            feedsInteractor.deleteComment(cmt, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteComment errorCode = {}, message = {}", errorCode, message);
                }
            });
            return;
        }

        BinderFlow flow = chatCardInfo.getFlow();
        if (flow == null) {
            return;
        }

        BinderComment comment = chatCardInfo.getFlowComment();
        if (comment == null) {
            return;
        }

        final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.deleteTextMessage(comment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFlowComment errorCode = {}, message = {}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void updateTodoComment(BinderFeed chatCardInfo, String comment, List<String> atSomeone) {
        if (chatCardInfo == null) {
            return;
        }

        BinderTodo todo = chatCardInfo.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        final TodoProfileInteractor todoInteractor = new TodoProfileInteractorImpl();
        todoInteractor.init(todo, null);
        todoInteractor.updateComment(chatCardInfo.getTodoComment(),
                comment,
                atSomeone,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(LOG_TAG, "Todo updateTodoComment(), completed.");
                        if (todoInteractor != null) {
                            todoInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
                        if (todoInteractor != null) {
                            todoInteractor.cleanup();
                        }
                    }
                });
    }

    @Override
    public void deleteTodoComment(BinderFeed chatCardInfo) {
        if (chatCardInfo == null) {
            return;
        }

        BinderTodo todo = chatCardInfo.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        final TodoProfileInteractor todoInteractor = new TodoProfileInteractorImpl();
        todoInteractor.init(todo, null);
        todoInteractor.deleteComment(chatCardInfo.getTodoComment(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(LOG_TAG, "Todo deleteComment(), completed.");
                if (todoInteractor != null) {
                    todoInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
                if (todoInteractor != null) {
                    todoInteractor.cleanup();
                }
            }
        });
    }

    /**
     * Cancels an upload in progress for the feed; the outcome is only logged.
     */
    @Override
    public void cancelUploading(final BinderFeed feed) {
        if (feedsInteractor != null) {
            feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(LOG_TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "cancelUploading(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Deletes the flow attached to the feed through the binder interactor; nothing happens without
     * a flow.
     */
    @Override
    public void deletePureTodo(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        if (binderInteractor != null) {
            binderInteractor.deleteTodo(flow, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Deletes the signature file carried by the feed; the outcome is only logged.
     */
    @Override
    public void deleteSignatureFile(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        SignatureFile signatureFile = feed.getSignatureFile();
        if (binderInteractor != null) {
            binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(LOG_TAG, "deleteSignatureFile(), completed.");

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteSignatureFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Posts event 162 carrying the hold flag.
     */
    @Override
    public void setVoiceButtonHold(boolean holding) {
        ActionEvent event = new ActionEvent(holding, 162);
        BusProvider.getInstance().post(event);
    }

    /**
     * Appends to the subscribed list and recounts the pending-signature badge.
     */
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
        this.signatureFiles.addAll(signatureFiles);
        updatePendingDocuments();
    }

    /**
     * Replaces updated files by removing equal entries and adding the new objects, so the recount
     * sees their current state.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
        this.signatureFiles.removeAll(signatureFiles);
        this.signatureFiles.addAll(signatureFiles);
        updatePendingDocuments();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        this.signatureFiles.removeAll(signatureFiles);
        updatePendingDocuments();
    }

    /**
     * Transaction callbacks keep the subscribed list in step and recount the badge; the update
     * callback changes no entries here and only recounts.
     */
    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {
        this.transactions.addAll(transactions);
        updatePendingTransactions();
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
        updatePendingTransactions();
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> binderTransactions) {
        this.transactions.removeAll(binderTransactions);
        updatePendingTransactions();
    }

    /**
     * Requests a token link for the feed and asks the view to open it as a bot link; progress is
     * hidden in both outcomes.
     */
    @Override
    public void createWebAppToken(final BinderFeed feed) {
        showProgress();
        if (feedsInteractor != null) {
            feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String link) {
                    ChatPresenterImpl.this.hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(link);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    ChatPresenterImpl.this.hideProgress();
                }
            });
        }
    }

    /**
     * Shows progress and runs a BotPostBackTask with the feed, method, action id and value,
     * callback URL and the current view.
     */
    @Override
    public void botPostBack(final BinderFeed feed, String method, String actionId, String actionValue, String callbackUrl) {
        showProgress();
        BotPostBackTask task = new BotPostBackTask(feed, method, actionId, actionValue, callbackUrl, mView);
        task.execute();
    }

    @Override
    public void setCopiedFeed(BinderFeed feed) {
        copiedFeed = feed;
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        copiedFiles = files;
    }

    /**
     * Keeps one target: a null entity id makes sequence the base directly; otherwise the base is
     * cleared and the entity is resolved on the next reloadFeeds. Example: (null, 120L) reloads
     * around 120, while ("t1", 5L) first looks up entity t1 at sequence 5.
     */
    @Override
    public void setEntityBase(String entityId, Long sequence) {
        if (entityId == null) {
            baseFeedSequence = sequence;
            this.entityId = null;
            entitySequence = null;
        } else {
            baseFeedSequence = null;
            this.entityId = entityId;
            entitySequence = sequence;
        }
    }

    /**
     * Shows progress while the favorite flag is changed and hides it in both outcomes.
     */
    @Override
    public void setFavorite(BinderFeed feed, boolean favorite) {
        if (feedsInteractor != null) {
            showProgress();
            feedsInteractor.setFavorite(feed, favorite, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "setFavorite errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Changes the bookmark through a throwaway flow interactor that is cleaned in either callback.
     */
    @Override
    public void setFlowBookmark(BinderFlow flow, boolean bookmarked) {
        if (flow == null) {
            return;
        }

        final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.setBookmarked(bookmarked, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "setBookmark errorCode = {}, message = {}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void setForwardTodo(BinderTodo todo) {
        forwardTodo = todo;
    }

    /**
     * Posts event 198 with the member; this presenter does nothing else for the call.
     */
    @Override
    public void initateVoiceCall(final BinderMember member)
    {
        BusProvider.getInstance().post(new ActionEvent(member,
                198));
    }

    /**
     * Refuses while a meet is already running; otherwise starts the binder's scheduled meet and
     * sends the view to the returned meet URL.
     */
    @Override
    public void startScheduledMeet(final UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(LOG_TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {

            @Override
            public void onMeetStartFailed(int code, String message) {
                hideProgress();
            }

            @Override
            public void onMeetStarted(String meetUrl) {
                if(mView != null) {
                    mView.navigateToMeet(meetUrl);
                }
                hideProgress();
            }
        }, null);
    }

    /**
     * Joins by session key; a running meet or an empty key ends the call. Besides a normal join,
     * the callback can report a personal room, and then the waiting-room screen opens.
     */
    @Override
    public void joinMeet(final UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(LOG_TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(LOG_TAG, "joinMeet meetId {}", meet.getSessionKey());

        if (TextUtils.isEmpty(meet.getSessionKey())) {
            return;
        }

        showProgress();
        LiveMeetManager.getInst().joinMeet(meet.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {

            @Override
            public void onMeetJoined(String meetUrl) {
                if (mView != null) {
                    mView.navigateToMeet(meetUrl);
                }
                hideProgress();
            }

            @Override
            public void onMeetJoinFailed(int code, String message) {
                hideProgress();
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
                hideProgress();
                // The room's BinderObject is copied into a parcelable VO so it can travel in the
                // fragment arguments together with the session code.
                BinderObjectVO room = new BinderObjectVO();
                room.copyFrom(LiveMeetManager.getInst().getBinderObject());
                Bundle args = new Bundle();
                args.putParcelable("BinderObjectVO", Parcels.wrap(room));
                args.putString("sessioncode", meet.getSessionKey());
                UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                        AnonymousWaitingRoomFragment.class.getName(), args);
            }
        }, null);
    }

    /**
     * Posts event 123 with the paths as tag and REQUEST_FROM set to CHAT; a null or empty list
     * posts nothing.
     */
    public void uploadFiles(List<String> filePaths) {
        if (filePaths != null && filePaths.size() > 0) {
            ActionEvent e = new ActionEvent(null, 123);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "CHAT");
            e.setArguments(bundle);
            e.setTag(filePaths);
            BusProvider.getInstance().post(e);
        }
    }

    /**
     * Handles URIs shared into the app, but only when the binder opened for them is this binder.
     * Each URI becomes a link file, a text message or a local file path; the paths are uploaded
     * together, and the shared URIs are cleared at the end so they are handled once.
     */
    @Override
    public void uploadOpenInFiles(UserBinder binder) {
        if (binder == null) {
            return;
        }
        UserBinder openBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        List<Uri> openInUris = ApplicationDelegate.getInstance().getOpenInUris();
        if (openInUris == null || openInUris.isEmpty()
                || openBinder == null
                || !BinderUtil.isSameUserBinder(binder, openBinder)) {
            return;
        }
        List<String> filePaths = new ArrayList<String>();
        ContentResolver cr = ApplicationDelegate.getContentResolver();
        if (cr != null) {
            for (Uri uri : openInUris) {
                // Web links become link files named by the URL, and other strings matching the web
                // URL pattern become text messages; the two checks run in that order.
                if (StringUtils.isWeblink(uri.toString())) {
                    createUrlFile(uri.toString(), null,  uri.toString());
                    continue;
                }
                if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                    createCommentOffline(uri.toString(), null, 0, null, null);
                    continue;
                }
                String filePath = null;
                // file URIs are used in place; other schemes are copied into the cache dir so that
                // a path exists to upload.
                if (uri.getScheme().equals("file")) {
                    filePath = uri.getPath();
                } else {
                    try {
                        String name = getDisplayName(cr, uri);
                        File cacheDir = ApplicationDelegate.getContext().getCacheDir();
                        File targetFile = null;
                        if (!TextUtils.isEmpty(name)) {
                            // keep only the last path segment so the file stays inside the cache dir
                            targetFile = new File(cacheDir, new File(name).getName());
                        } else {
                            // With no display name, a temp file named with the share prefix is
                            // created, its extension taken from the MIME type.
                            final String type = cr.getType(uri);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                            targetFile = File.createTempFile("share", "." + extension, cacheDir);
                        }
                        final InputStream is = cr.openInputStream(uri);
                        FileUtilsCompat.copyInputStreamToFile(is, targetFile);
                        filePath = targetFile.getAbsolutePath();

                    } catch (IOException e) {
                        // A copy failure skips only this URI.
                        Log.e(LOG_TAG, "Error when create temp file", e);
                        continue;
                    }
                }
                if (!TextUtils.isEmpty(filePath)) {
                    filePaths.add(filePath);
                }
            }
        }
        if (!filePaths.isEmpty()) {
            uploadFiles(filePaths);
        }
        ApplicationDelegate.getInstance().setOpenInUris(null);
    }

    /**
     * Identity first, then BinderUtil.isSameUserBinder; a null argument gives false.
     */
    private boolean isSameBinder(UserBinder user) {
        if (user != null) {
            if (user == binder) {
                return true;
            } else {
                return BinderUtil.isSameUserBinder(binder, user);
            }
        }
        return false;
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row; returns an empty string when there is
     * no row, no such column or a query error, and closes the cursor in finally.
     */
    private String getDisplayName(ContentResolver contentResolver, Uri uri) {
        String name = "";
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Recounts invites each time the pending-invite subscription completes; the count comes from
     * binderObject rather than from the delivered collection.
     */
    private void subscribePendingInvites() {
        if (feedsInteractor != null) {
            feedsInteractor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> response) {
                    Log.i(LOG_TAG, "subscribePendingInvites(), completed");
                    updatePendingInvites();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(LOG_TAG, "subscribePendingInvites(), errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }

    /**
     * Scans the loaded binder's members for the current user; if none matches, the chat-deleted
     * path runs.
     */
    private void checkMyselfRemoved() {
        if (binderInteractor == null) return;

        boolean myselfFound = false;
        final BinderObject binder = binderInteractor.getBinder();
        List<BinderMember> members = binder.getMembers();
        for (BinderMember m : members) {
            if (m.isMyself()) {
                myselfFound = true;
                break;
            }
        }
        if (!myselfFound) {
            handleChatDeleted();
        }
    }

    /**
     * Calls the host's chat-delete listener, but only while a view is attached.
     */
    private void handleChatDeleted() {
        if(mView != null) {
            if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
                chatController.getOnChatDeleteEventListener().onEvent(null);
            }
        }
    }

    /**
     * Enables or disables sending according to write access and redraws the list.
     */
    private void refreshChatUi() {
        if (mView != null) {
            boolean enableSendChat = binderInteractor.canWrite();
            mView.refreshSendChatUI(enableSendChat);
            mView.notifyListDataChanged();
        }
    }

    /**
     * Counts signature files with sign status 20 whose current signee's actor is the current user
     * and shows that count, or zero.
     */
    private void updatePendingDocuments() {
        List<SignatureFile> pendingDocuments = new ArrayList<>();
        for (SignatureFile file : signatureFiles) {
            if (file.getSignStatus() == 20
                    && file.getCurrentSignee() != null
                    && file.getCurrentSignee().getActor().isMyself()) {
                pendingDocuments.add(file);
            }
        }
        if (pendingDocuments.size() > 0) {
            mView.showPendingDocuments(pendingDocuments.size());
        } else {
            mView.showPendingDocuments(0);
        }
    }

    /**
     * Shows the binder's pending-invite count only when the current member exists and one of three
     * holds: an owner with a delegate, a delegate whose owner has one, or member approval enabled;
     * otherwise zero. && binds tighter than ||, so each pair is tested together.
     */
    private void updatePendingInvites() {
        if (binderObject != null) {
            BinderMember myself = binderObject.getMyselfInBinder();
            if (mView != null) {
                if (myself != null && (myself.isOwner() && MyProfileInteractorImpl.getInstance().hasDelegate() || myself.isDelegate() && ownerHasDelegate() || binderObject.isMemberApproveEnabled())) {
                    mView.showPendingInvites(binderObject.getPendingInvitesCount());
                } else {
                    mView.showPendingInvites(0);
                }
            }
        }
    }

    /**
     * Counts transactions assigned to the current user with status 30 or lower and shows that
     * count; null entries and a null list count as none.
     */
    private void updatePendingTransactions() {
        List<BinderTransaction> tranList = new ArrayList<>();
        if (transactions != null) {
            for (BinderTransaction tran : transactions) {
                if (tran != null && tran.isAssignedToMe()
                        && tran.getStatus() <= 30) {
                    tranList.add(tran);
                }
            }
        }

        if (tranList.size() > 0) {
            mView.showPendingTransactions(tranList.size());
        } else {
            mView.showPendingTransactions(0);
        }
    }

    /**
     * Package-private factories: initialize gets its three interactors only through them, so a
     * subclass in this package can supply other implementations.
     */
    BinderFeedsInteractor createFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }

    BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }
}
