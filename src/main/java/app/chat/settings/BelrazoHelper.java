/*
 * A single shared instance links the app user to the chat SDK and drives chat, push and meeting
 * flows on top of that link. Credentials from CollaborationManager reach linkAccount through
 * initialize or onSuccess. A completed link creates the repos, sets the repo listener and starts
 * push registration, which clears the linking flag and notifies the ChatOpenListener list. Each
 * chat opening passes through configureChatController, which records the chat that file uploads go
 * to. Meeting flows chain Rx observables from finding or creating a conference to a meet id and
 * then openMeet, passing the conference through a field.
 */
package app.chat.settings;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.events.EventsManager;
import app.network.JsonBodyRequest;
import app.participants.MeetingsHelper;
import app.call.ui.DialInDialogHelper;
import app.task.AsyncExecutor;
import app.task.PreparedTask;

import api.model.LinkedOrganisation;

import contacts.ContactUtils;

import app.cache.FileCacheManager;
import files.FileInfo;
import files.FileInfoReader;

import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import push.ProjectLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.ToolKit;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.sdk.notification.NotificationManager;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;
import com.evrizo.mobile.android.belrazo.push.model.ApiKey;
import com.evrizo.mobile.android.belrazo.push.model.Client;
import com.evrizo.mobile.android.belrazo.push.model.ProjectInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Wrapper class for Belrazo SDK that provides convenience functions to manage Belrazo links, Chat
 * and MeetNow
 */
public class BelrazoHelper
        implements CollaborationManager.CollaborationListener, BaseRepo.OnRepoChangedListener<Chat> {


    /**
     * Reports whether openMeet found and launched the meet with the requested id, or whether
     * startWebMeetSession got a successful schedule response. onFailure covers a missing meet, a
     * failed fetch or a stream error.
     */
    public interface MeetResultListener {
        void onFailure();

        void onSuccess();
    }

    /**
     * Outcome callback for startMeetFlow: onSuccess when the meet id stream completes, onFailure
     * when it ends in an error such as the 30-second timeout.
     */
    public interface ConferenceResultListener {
        void onFailure();

        void onSuccess();
    }

    /**
     * Receives the result of a link attempt. Every registered listener gets onSuccess or onFailure
     * through notifySuccess or notifyFailure, once push registration reports or linking fails.
     */
    public interface ChatOpenListener {
        void onFailure();

        void onSuccess();
    }

    /**
     * Matched against the whole id with matches(), so a hit inside a longer string does not count.
     * Either the long form applies (an optional plus-prefixed country code, an optional bracketed
     * area code, then at least four digits or separators that start and end with a digit) or the
     * short form of two or three digits alone. For example "+251 11231111" matches through the
     * country code and number groups and "123" through the short form, while "1234" fits only the
     * long form.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            "((\\+[0-9]+[\\- \\.]*)?"           //country code, e.g. +263, +25 or +251
                    + "(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?" //area code with/without brackets, e.g. 345 or (345)
                    + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))"   //phone number , e.g. 11231111
                    + "|([0-9]{2,3})"                   //short phone number
    );

    /**
     * Requires a local part of letters, digits, underscore, hyphen or plus, optionally in
     * dot-separated pieces, then "@", a domain label and a final dot with two or more letters,
     * anchored at both ends. toParticipants tries it only after the phone pattern fails.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile
            ("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Created lazily by getInstance. Callbacks also reach it through getInstance, so they share
     * this same state.
     */
    private static BelrazoHelper instance;
    /**
     * Listener created by handleBelrazoNotification while the client is not linked.
     * removeOpenListener clears it, so the next notification builds a fresh one.
     */
    private ChatOpenListener pendingOpenListener;
    private static final String TAG = "BelrazoHelper";
    /**
     * Shared by showProgress. startWebMeetSession and startMeetFlow assign a new dialog bound to
     * the given activity before their first showProgress call, so showProgress must not run before
     * one of them.
     */
    private ProgressDialog progressDialog;
    /**
     * Controller for the most recently opened chat. It is replaced on each open and released
     * through cleanup.
     */
    private ChatController chatController;

    /**
     * Chat that uploadFile sends files to. configureChatController sets it, and it is null until a
     * chat has been opened.
     */
    private Chat currentChat = null;

    /**
     * Conference chosen by joinOrStartMeet. joinWebMeet and startMeetFlow read it after that step
     * has emitted, so it reflects the last meet flow started.
     */
    private Conference conference;


    /**
     * Created on the first group chat removal and reused afterwards.
     */
    private MeetingsHelper removedChats = null;
    /**
     * Created lazily by getChatRepo or replaced by linkAccount when a link completes; once set it
     * is kept.
     */
    private ChatRepo chatRepo = null;
    private MeetRepo meetRepo = null;
    /**
     * Built once by getSessionConfig and then shared by every caller.
     */
    private MeetSessionConfig sessionConfig = null;
    /**
     * True from the start of a link attempt until push registration reports or the link fails.
     * initialize and onSuccess check it so that a second link is not started while one is running.
     */
    private boolean linking = false;
    /**
     * Copy-on-write, so notifySuccess and notifyFailure iterate a snapshot while listeners remove
     * themselves. addOpenListener keeps entries unique.
     */
    private final CopyOnWriteArrayList<ChatOpenListener> openListeners = new CopyOnWriteArrayList<>();
    /**
     * Domains set by initialize. linkAccount compares new credentials against them to decide
     * whether ChatClient.setupDomain must run again.
     */
    private String httpsDomain = null;
    private String wssDomain = null;

    /**
     * Credentials last loaded or accepted. onSuccess compares incoming credentials with them to
     * decide whether the linked user changed.
     */
    private BelrazoCredentialsDTO credentials = null;

    // map of domain -> orgId
    private HashMap<String, String> orgIds = new HashMap<>();
    /**
     * Receivers of repo change events forwarded by onCreated, onDeleted and onUpdated. Being a
     * HashSet, adding the same listener twice keeps one entry.
     */
    private HashSet<ChangeListener<Chat>> chatListeners = new HashSet<>();

    // Handler and runnable used to throttle chat refresh processing
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only individual chats are accepted here; the scheduled refresh does not touch group chats.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            acceptChats(getIndividualChats());
        }
    };

    /**
     * Request a Chat refresh to occur one time
     * This is throttled to avoid multiple refresh calls
     */
    private void scheduleRefresh() {
        // Cancelling first makes this a debounce: calls at 0 s and 3 s leave one pending run at 8
        // s, five seconds after the last call.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 5000L);
    }

    /**
     * Initializes the chat SDK with the application. Construction happens only through
     * getInstance, so this runs once per process.
     */
    private BelrazoHelper(Application application) {
        ChatClient.initialize(application);
    }

    /**
     * Create a new Chat with the uniqueId and orgId specified
     *
     * @param uniqueId unique id of destination person
     * @param orgId    orgid of destination person
     * @param activity {@link MainFragmentActivity} to start the chat screen
     * @param contact  {@link ContactDTO} to add chat details to
     */
    private void startChatWith(final String uniqueId, final String orgId,
                               final MainFragmentActivity activity, final ContactDTO contact) {
        // startIndividualChat needs both ids. A missing one returns silently, with no callback and
        // no message.
        if (TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(orgId)) {
            return;
        }
        chatRepo.startIndividualChat(uniqueId, orgId, new ApiCallback<Chat>() {
            @Override
            public void onCompleted(final Chat chat) {
                Logger2.debug(TAG, "1st Chat! : " + chat.getTopic());

                // The chat is read back from the repo by id before opening, so the fragment gets
                // the repo's copy rather than the object handed to the callback.
                final Chat refreshedChat = chatRepo.getChatById(chat.getId());
                Logger2.debug(TAG, "2nd Chat! : " + refreshedChat.getTopic());
                openChat(refreshedChat, activity, contact);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Failures are only logged; the user sees no chat and no error.
                Logger2.debug(TAG, "chat fail: " + message);
            }
        });
    }

    /**
     * Handle FCM messages of type Belrazo. This is called when
     * the user clicks on a FCM notification outside of the app.
     *
     * @param intent   the intent which contains the message
     * @param activity the main activity to show progress and snackbars
     */
    private void handleNotificationIntent(Intent intent, final MainFragmentActivity activity) {
        // Linked state is checked again here because this also runs from the pending listener
        // after linking. When the client is unlinked or there is no intent, only clearIntent runs.
        if (intent != null && BelrazoHelper.getInstance(EvrizoApplication.getInstance())
                .isLinked()) {
            final int notificationType = NotificationHelper.getValidNotificationType(intent);
            NotificationManager notificationManager = new NotificationManagerImpl();
            // Only notifications of this type are handled. Any other valid type falls through to
            // clearIntent without opening anything.
            if (notificationType == 100) {
                final String boardId = intent.getStringExtra("board_id");
                // First tries to resolve the chat from the notification itself. The board id read
                // above is the fallback key if that fails.
                notificationManager.fetchChatFromChatNotification(intent, new ApiCallback<Chat>() {
                    @Override
                    public void onCompleted(Chat chat) {
                        if (chat != null) {
                            openChatById(chat.getId(), activity, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // The board id goes to getChatById2, which looks it up as a chat id in the
                        // repo. Without a board id the failure is dropped.
                        if (!TextUtils.isEmpty(boardId)) {
                            // apply a small delay and look the chat up by its board id,
                            // since the chat list may not have been updated to include the chatId
                            EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Chat chat = BelrazoHelper.getInstance(EvrizoApplication.getInstance())
                                            .getChatById2(boardId);
                                    if (chat != null) {
                                        openChatById(chat.getId(), activity, null);
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }
        // Runs right after the asynchronous fetch is requested, not after it finishes. The
        // callbacks already hold the notification data and board id they need.
        activity.clearIntent();
    }

    /**
     * After successfully linking this user with Belrazo, find the list of domains (orgIds)
     * that can be used for creating individual chats
     *
     * @param dto {@link BelrazoCredentialsDTO} received from API server
     */
    private void loadOrgIds(BelrazoCredentialsDTO dto) {
        // A null dto or a null organisation list leaves the existing map as it is. A non-null
        // list, even an empty one, replaces it.
        List<LinkedOrganisation> organisations = dto != null ? dto.getLinkedOrganisations() : null;
        if (organisations != null) {
            orgIds.clear();
            for (LinkedOrganisation organisation : organisations) {
                if (!TextUtils.isEmpty(organisation.getDomain())) {
                    // Keys are lowercased with Locale.ROOT so that lookups ignore case: a domain
                    // "Sales.Local" is stored as "sales.local". Organisations with an empty domain
                    // are skipped, and when two share a domain the later one wins.
                    orgIds.put(organisation.getDomain().toLowerCase(Locale.ROOT), organisation.getCollaborationOrgId());
                }
            }
        }
    }

    /**
     * Creates the singleton on the first call. Later calls return it and ignore the application
     * argument.
     */
    public static BelrazoHelper getInstance(Application application) {
        if (instance == null) {
            instance = new BelrazoHelper(application);
        }
        return instance;
    }

    /**
     * Find the owner of a Chat
     *
     * @param list of participants to search
     * @return {@link ChatMember} that is the owner
     */
    private ChatMember findOwner(List<ChatMember> list) {
        // Returns the first member whose access type is OWNER, or null when there is none.
        // toParticipants treats null as no participants at all.
        for (ChatMember chatMember : list) {
            if (chatMember.getAccessType() == Chat.MemberAccessType.OWNER) {
                return chatMember;
            }
        }
        return null;
    }

    /**
     * Find what organization information for the input domain.
     *
     * @param domain domain to lookup
     * @return orgId for that domain
     */
    private String lookupOrgId(String domain) {
        // Lowercases with Locale.ROOT like loadOrgIds, so "SALES.local" finds the entry stored for
        // "Sales.Local". A null or unknown domain gives null.
        return orgIds != null && domain != null ? orgIds.get(domain.toLowerCase(Locale.ROOT)) : null;
    }

    /**
     * Returns true if the current user matches the user id for the logged in user
     *
     * @return true if they match
     */
    private boolean isCurrentUserMatched() {
        // Compares the app's user address with the unique id of the SDK's current profile. An
        // empty value on either side counts as no match, so a client with no profile does not
        // match.
        String userId = AppSettings.getInstance().getUserAddress();
        User currentUserProfile = ChatClient.getMyProfile();
        Logger2.info(TAG, "currentUserProfile : " + currentUserProfile);
        String belrazoUserId = null;
        if (currentUserProfile != null) {
            belrazoUserId = currentUserProfile.getUniqueId();
        }
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(belrazoUserId) && TextUtils
                .equals(userId, belrazoUserId);
    }


    /**
     * Test whether the input string is one of our domains (orgId)
     *
     * @param domain domain to test
     * @return true if that domain is one of ours
     */
    private boolean isKnownOrg(String domain) {
        // Searches the map values (the org ids), not the domain keys, so the argument must be an
        // org id such as ChatMember.getOrgId returns. The comparison is exact and case-sensitive.
        return orgIds != null && !TextUtils.isEmpty(domain) && orgIds.values().contains(domain);
    }

    /**
     * Use the credentials received from belrazo to log in the user
     *
     * @param credentials credentials to sign in with
     */
    private void linkAccount(BelrazoCredentialsDTO credentials) {
        // Null credentials end here without touching the linking flag or notifying listeners.
        if (credentials == null) {
            return;
        }
        Logger2.info(TAG, "linkBelrazoAccount");
        String uniqueId = AppSettings.getInstance().getUserAddress();
        String clientId = credentials.getClientId();
        String clientSecret = credentials.getClientSecret();
        String orgId = credentials.getOrgId();

        String httpsDomain = credentials.getAppUrl();
        String wssDomain = credentials.getWssUrl();

        // only set setupDomain if needed
        if (!TextUtils.equals(httpsDomain, this.httpsDomain)
                || !TextUtils.equals(wssDomain, this.wssDomain)) {
            ChatClient.setupDomain(null, httpsDomain, wssDomain, null);
        }

        // The client secret is masked in the log: an empty secret prints as empty, any other as
        // three asterisks.
        Logger2.info(TAG, "uniqueId : " + uniqueId + " , clientId : " + clientId + " , clientSecret : "
                + (TextUtils.isEmpty(clientSecret) ? "" : "***") + " , orgId : " + orgId +
                " , httpsDomain : "+httpsDomain + " , wssDomain : " + wssDomain);

        // All four values must be non-empty. Otherwise no link is attempted, linking keeps its
        // prior value and listeners get no notification.
        if (!TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(clientId) && !TextUtils
                .isEmpty(clientSecret) && !TextUtils.isEmpty(orgId)) {
            // This is set before the async link so onSuccess and initialize do not start a second
            // link. It is cleared on link error, or once push registration reaches its success
            // notification.
            linking = true;

            Logger2.info(TAG, "ChatClient.linkWithUniqueId");
            ChatClientDelegateImpl.getInstance().getHttpsDomain();
            ChatClient.linkWithUniqueId(uniqueId, clientId, clientSecret,
                    orgId, new ApiCallback<ChatClientDelegate>() {
                        @Override
                        public void onCompleted(ChatClientDelegate chatClientDelegate) {
                            Logger2.info(TAG, "linked!");
                            if (chatClientDelegate != null) {
                                // Repos are taken from the new delegate so that getChatRepo and
                                // getMeetRepo return repos of the freshly linked client.
                                chatRepo = chatClientDelegate.createChatRepo();
                                meetRepo = chatClientDelegate.createMeetRepo();
                            }
                            // The listener and push registration come before accepting chats. Push
                            // registration is what eventually clears linking and notifies the open
                            // listeners.
                            registerRepoListener();
                            registerPushSender();

                            // Pending individual chats are accepted straight after linking,
                            // without the five-second delay of scheduleRefresh.
                            acceptChats(getIndividualChats());
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Logger2.debug(TAG, "failed to link belrazo: " + message);
                            linking = false;
                            notifyFailure();
                        }
                    });
        }
    }

    /**
     * notify all callback handlers that this class has failed to link the user
     */
    private void notifyFailure() {
        // Iterates a snapshot of the copy-on-write list, so a listener removed during the loop is
        // still called in this round.
        for (ChatOpenListener listener : openListeners) {
            listener.onFailure();
        }
    }

    /**
     * notify all callback handlers that this class has linked the user
     */
    private void notifySuccess() {
        for (ChatOpenListener listener : openListeners) {
            listener.onSuccess();
        }
    }

    /**
     * Opens a Chat fragment
     *
     * @param chat     containing target id
     * @param activity the activity to use for displaying
     * @param contact  the contact to use for chat information
     */
    private void openChat(final Chat chat, final MainFragmentActivity activity,
                          ContactDTO contact) {
        // Accepts the chat first, so an invitation not yet accepted is accepted when the user
        // opens it.
        acceptChat2(chat);
        // The new controller becomes the one that cleanup releases.
        chatController = ChatClient.getClientDelegate().createChatController(chat);
        configureChatController(chatController,activity,chat);
        Fragment chatFragment = chatController.createChatFragment();
        // Arguments the SDK fragment already carries are kept and extended rather than replaced.
        Bundle arguments = chatFragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Adds the chat, its id, its topic and the contact under fixed keys; the contact may be
        // null.
        arguments.putParcelable("chatObj", chat);
        arguments.putString("chatId", chat.getId());
        arguments.putString("chatTitle", chat.getTopic());
        arguments.putParcelable("contactDTO", contact);
        chatFragment.setArguments(arguments);
        activity.addChatFragment(chatFragment);
    }

    /**
     * Applies one ChatConfig to the controller: emoji, favorites and file adding switched on, plus
     * one extra add-file entry that opens the system file picker through pickFile on the given
     * activity.
     */
    private void configureChatController(ChatController controller,
                                         final MainFragmentActivity activity,
                                         Chat chat) {
        // currentChat is the target of uploadFile. Each flow passes the chat it opens.
        this.currentChat = chat;
        ChatConfig config = new ChatConfig();
        config.setEmojiEnabled(true);
        config.setFavoriteEnabled(true);
        config.setAddFileEnabled(true);
        ChatConfig.AddFileEntry driveEntry = new ChatConfig.AddFileEntry();
        driveEntry.setIconDrawableRes(R.drawable.ic_content_share_cloud);
        driveEntry.setLabelStringRes(R.string.file_label);
        // Clicking opens the system picker. The picked files are uploaded later to currentChat,
        // which this method sets above.
        driveEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.info("File", "Google drive clicked");
                pickFile(activity);
            }
        });
        ArrayList<ChatConfig.AddFileEntry> extraAddFileEntries = new ArrayList<>();
        extraAddFileEntries.add(driveEntry);
        config.setExtraAddFileEntries(extraAddFileEntries);
        controller.setChatConfig(config);

    }

    /**
     * Register the device token of the Firebase project described by the client and project info
     *
     * @param client {@link Client} holding the application id and api key
     * @param info   {@link ProjectInfo} holding the project details
     */
    private void registerPushToken(final Client client, final ProjectInfo info) {

        // Register the deviceToken
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Secondary app to override the firebase projectID
                String appId = client.getClientInfo().getMobilesdkAppId();
                // Uses the first API key in the client's list together with the client's app id.
                String apiKey = ((ApiKey) client.getApiKeys().get(0)).getCurrentKey();
                String databaseUrl = info.getFirebaseUrl();
                Logger2.info(TAG, "ApplicationId : " + appId + " , ProjectId : " +
                        info.getProjectId() + " , Database URL : " + databaseUrl + " , ApiKey : "
                        + apiKey + " , GcmSenderId : " + info.getProjectNumber());

                // Points the Firebase SDK at the project described by the loaded client and
                // project info, not at the app's default project.
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(appId)
                        .setApiKey(apiKey)
                        .setDatabaseUrl(databaseUrl)
                        .setProjectId(info.getProjectId())
                        .setGcmSenderId(info.getProjectNumber())
                        .build();

                FirebaseApp app;
                // FirebaseApp.getInstance throws IllegalStateException when no app of that name
                // exists yet. The catch turns that into null, so the named app is initialized once
                // and reused on later registrations.
                try {
                    app = FirebaseApp.getInstance("secondary");
                } catch (IllegalStateException e) {
                    app = null;
                }
                // Initialize the secondary app
                if (app == null) {
                    app = FirebaseApp.initializeApp(EvrizoApplication.getInstance(), options, "secondary");
                }
                // Retrieve an instance of FirebaseMessaging for the secondary app
                app.get(FirebaseMessaging.class).getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        if (task.getResult() != null) {
                            String token = task.getResult();
                            Logger2.info(TAG, "Other deviceToken : "+token);
                            setPushToken(token);
                        }
                    }
                });
                // Linking is cleared and success is notified as soon as the token request is
                // issued, whether or not the token later arrives.
                linking = false;
                notifySuccess();
            }
        });
    }


    /**
     * Display the progress dialogue
     *
     * @param state   true = display, false = hide
     * @param delay   time in milliseconds to wait before showing
     * @param message to display or empty string
     */
    private void showProgress(final boolean state, int delay, final String message) {
        // Posts to the main thread after delay milliseconds, and sets the message on both show and
        // hide. progressDialog must already be assigned, as both callers do before the first call.
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                if (state) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        }, delay);
    }

    public void acceptChats(List<Chat> list) {
        // Null or empty lists are ignored. Each chat goes through acceptChat2, which skips chats
        // already accepted.
        if (list != null && list.size() > 0) {
            for (Chat chat : list) {
                acceptChat2(chat);
            }
        }
    }

    /**
     * Attempt to join a current Belrazo meeting
     *
     * @param key   room key from the room details
     * @param title user visible name for display
     */
    public Observable<String> joinWebMeet(String key, String title,
                                           List<Participant> participants) {
        // Turns the meet response into a meet id. An id in the response is emitted directly;
        // otherwise the id is loaded from the conference that joinOrStartMeet stored in the
        // conference field.
        return joinOrStartMeet(key, title, participants).flatMap(
                new Function<WebMeetResponse, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final WebMeetResponse webMeetResponse)
                            throws Exception {
                        final MeetData data = webMeetResponse.data;
                        if (data != null && data.meetId != null) {
                            return Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> e) throws Exception {
                                    Logger2.info(TAG, "joinWebMeet meetid : "+data.meetId);
                                    e.onNext(data.meetId);
                                    e.onComplete();
                                }
                            });
                        } else {
                            // Relies on the conference field set in joinOrStartMeet's flatMap,
                            // which has already run for this response.
                            return getMeetIdFromConference(conference.getId());
                        }
                    }
                });
    }

    /**
     * Releases only the controller of the most recently opened chat; nothing happens when no chat
     * was opened.
     */
    public void cleanup() {
        if (chatController != null) {
            chatController.cleanup();
        }
    }

    /**
     * Upload files returned by the file picker
     *
     * @param data    contain list of Uris or Clip data
     * @param context used for the progress dialog and file access
     */
    public void uploadFiles(Intent data, Context context) {
        // The task reads the picked Uris into FileInfo objects and uploads each one to currentChat
        // in deliver.
        FileUploadTask task = new FileUploadTask(data, context);
        AsyncExecutor.submit(task);
    }

    /**
     * Opens a Chat with userId
     *
     * @param userId   User's id
     * @param activity the activity to use for displaying
     * @param contact  the contact to use for chat information
     */
    public void openChatWithUser(final String userId, final MainFragmentActivity activity,
                                 final ContactDTO contact) {
        // Does nothing unless a chat repo exists, which getChatRepo only provides for a linked
        // client.
        if (getChatRepo() != null) {
            // A user in the app user's own domain uses the stored CollaborationOrgId. An empty
            // setting makes startChatWith return without a chat.
            if (ContactUtils.isSameDomain(userId,
                    AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, ""))) {
                startChatWith(userId, AppSettings.getInstance()
                        .getString(AppSettings.SettingKey.CollaborationOrgId, ""), activity,
                        contact);
            } else {
                // Users in other domains are resolved through the org id map filled by loadOrgIds.
                final String domain = ContactUtils.extractDomain(userId);
                String orgId = lookupOrgId(domain);
                if (!TextUtils.isEmpty(orgId)) {
                    startChatWith(userId, orgId, activity, contact);
                } else {
                    // When the domain is unknown, waits for a credentials result, reloads the map
                    // and tries the lookup again. If the domain is still unknown, or an error is
                    // reported, nothing happens.
                    CollaborationManager.registerListener(new CollaborationManager.CollaborationListener() {
                        @Override
                        public void onSuccess(BelrazoCredentialsDTO result) {
                            loadOrgIds(result);
                            String orgId = lookupOrgId(domain);
                            if (!TextUtils.isEmpty(orgId)) {
                                startChatWith(userId, orgId, activity, contact);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    }, activity);
                }
            }
        }
    }

    /**
     * Create a conference starting in five minutes with the participants from the Chat
     *
     * @param list   of participants to add to the meet
     * @param binder unique id of the Chat
     * @param title  to display for the meet now
     */
    public Observable<Conference> startNewConference(final List<Participant> list, final String binder, final String title) {
        // The conference is built and created on subscription, so nothing is sent until someone
        // subscribes. getOrCreateConference subscribes only when no existing conference was found.
        Observable<Conference> observable2 = Observable.create(new ObservableOnSubscribe<Conference>() {
            @Override
            public void subscribe(final ObservableEmitter<Conference> emitter) throws Exception {
                Logger2.debug("startNewConference2", "Sub"+list.size()+" , binderId : "+binder);
                // Starts five minutes from now and lasts one hour: created at time t, it runs from
                // t plus 5 minutes to t plus 65 minutes.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, 5);

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(cal.getTime());
                endCal.add(Calendar.HOUR, 1);

                cal.setTime(cal.getTime());
                endCal.setTime(endCal.getTime());

                // Get an empty conference instance
                Conference conf = ConferenceFactory.getNewConference();
                conf.setEndTime(endCal.getTime());
                conf.setStartTime(cal.getTime());
                // Uses the device's default time zone id.
                conf.setTimezone(TimeZone.getDefault().getID());
                // Without a binder id the conference is not tied to a chat, so
                // findExistingConference cannot match it later.
                if (!TextUtils.isEmpty(binder)) {
                    conf.setBinderId(binder);
                }
                conf.setName(title);
                conf.setSMSTimeout(5L);
                conf.setReminderTimeout(0L);
                conf.setFrequency(Frequency.Never);


                // Participants are appended to the conference's own list; list must not be null.
                for (Participant participant : list) {
                    Logger2.debug("Parts", participant.toString());
                    conf.getParticipants().add(participant);
                }

                // The engine's callback completes the emitter. The 30-second timeout below turns a
                // callback that never comes into a TimeoutException.
                EvrizoApplication.getInstance().getMainController().getEngine()
                        .getConferenceService().createConference(conf,
                        new AsyncCompletion<Conference>() {
                            @Override
                            public void onSuccess(AsyncResult<Conference> asyncResult) {
                                Logger2.info(TAG,"startNewConference2 conference created : " + asyncResult.getResult().getMeetId());
                                emitter.onNext(asyncResult.getResult());
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Logger2.info(TAG,"startNewConference2 conference creation failed : "+throwable.getMessage());
                                emitter.onError(throwable);
                            }
                        });
            }
        }).timeout(30L, TimeUnit.SECONDS);
        return observable2;
    }

    public void createGroupChat(String title, final List<String> ids,
                                final MainFragmentActivity activity) {
        // Nothing happens without a linked repo.
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            chatRepo.createGroupChat(title, new ApiCallback<Chat>() {
                // After the chat is created it is tagged as a stream and its members are invited
                // with this user's CollaborationOrgId. The chat screen opens only after a
                // successful invite; either failure leaves the user with no screen and no message.
                @Override
                public void onCompleted(final Chat chat) {
                    // tag chat as for stream
                    chat.getTags().put("MITEL_BINDER_TYPE", "MITEL_STREAM");

                    // invite the members, then show the chat
                    chat.getChatDetail().inviteMembers(AppSettings.getInstance()
                            .getString(AppSettings.SettingKey.CollaborationOrgId, ""), ids,
                            new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    // Same fragment setup as openChat, but the chat is not
                                    // accepted and no contact argument is added.
                                    chatController = ChatClient.getClientDelegate().createChatController(
                                            chat);
                                    configureChatController(chatController, activity, chat);
                                    Fragment chatFragment = chatController.createChatFragment();
                                    Bundle arguments = chatFragment.getArguments();
                                    if (arguments == null) {
                                        arguments = new Bundle();
                                    }
                                    arguments.putParcelable("chatObj", chat);
                                    arguments.putString("chatId", chat.getId());
                                    arguments.putString("chatTitle", chat.getTopic());
                                    chatFragment.setArguments(arguments);
                                    activity.addChatFragment(chatFragment);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    // do nothing
                                }
                            });
                }

                @Override
                public void onError(int errorCode, String message) {
                    // do nothing
                }
            });
        }
    }

    /**
     * Start an immediate MeetNow using our API
     *
     * @param key conference id
     */
    public Observable<WebMeetResponse> startWebMeet(final String key) {
        // The request is sent on subscription. With no conference Uri, subscribe returns without
        // emitting, so the 30-second timeout ends the stream with a TimeoutException.
        Observable<WebMeetResponse> observable2 = Observable.create(
                new ObservableOnSubscribe<WebMeetResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<WebMeetResponse> e) throws Exception {
                        Uri conferenceUri = ApiUrls.getConferenceUri();
                        if (conferenceUri == null) {
                            return;
                        }
                        // Builds the path conference uri, then key, then "webmeet"; appendPath
                        // encodes key as one path segment.
                        Uri.Builder builder = conferenceUri.buildUpon();
                        builder.appendPath(key);
                        builder.appendPath("webmeet");
                        Logger2.debug("startWebMeet", builder.toString());

                        // The request body argument is null. Gson maps the JSON response onto
                        // WebMeetResponse through the serialized names code and data, and data's
                        // meet_id field.
                        JsonBodyRequest jsonBodyRequest = new JsonBodyRequest(builder.toString(),
                                null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Logger2.debug("Json", jsonObject.toString());
                                Gson gson = new Gson();
                                WebMeetResponse response = gson
                                        .fromJson(jsonObject.toString(), WebMeetResponse.class);
                                e.onNext(response);
                                e.onComplete();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Emits the cause of the Volley error rather than the error
                                // itself.
                                e.onError(volleyError.getCause());
                            }
                        });
                        // Queued on the app's shared Volley request queue.
                        EvrizoApplication.getInstance().getServiceHub().getRequestQueue()
                                .add(jsonBodyRequest);
                    }
                }).timeout(30L, TimeUnit.SECONDS);
        return observable2;
    }

    public void unlinkBelrazo() {
        Logger2.info(TAG, "unlinkBelrazo()");
        // Unlinking is skipped when the client is not linked. Both outcomes of the call are
        // ignored, so callers get no confirmation.
        if (ChatClient.isLinked()) {
            ChatClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * Retrieve the Chat object using the chat id
     *
     * @param chatId unique id for the chat object
     * @return Chat object or null if no such id
     */
    public Chat getChatById2(String chatId) {
        // Returns null for an empty id, when no repo exists, or when the repo has no chat with
        // that id.
        Chat chat = null;
        if (!TextUtils.isEmpty(chatId)) {
            ChatRepo chatRepo = getChatRepo();
            if (chatRepo != null) {
                chat = chatRepo.getChatById(chatId);
            }
        }
        return chat;
    }

    /**
     * Convert from a Chat list of users to a conference model list of participants.
     * Since the user's IDs and orgID is known, we can compare any user's orgid with ours
     * and if matched, only pass the unique id of the user
     *
     * @param list of {@link ChatMember} to convert
     * @return {@link List} of {@link Participant} based on the same members
     */

    public List<Participant> toParticipants(List<ChatMember> list) {
        List<Participant> participants = new ArrayList<>();
        if (list != null) {
            // Members are compared with the owner's org id. Without an owner the method returns an
            // empty list, even when members exist.
            User owner = findOwner(list);

            if (owner != null) {
                String domain = owner.getOrgId();
                for (ChatMember user : list) {
                    Participant participant = new Participant();
                    participant.setFirstName(user.getFirstName());
                    participant.setLastName(user.getLastName());
                    // Members of the owner's org, or of any org in the org id map, are passed by
                    // unique id. Other members are sorted by their unique id: a phone-like id such
                    // as "+251 11231111" becomes a mobile number after stripPhoneFormatting, an
                    // email-like id becomes the email, and any other id leaves only the name.
                    if (TextUtils.equals(user.getOrgId(), domain)
                            || isKnownOrg(user.getOrgId())) {
                        participant.setId(user.getUniqueId());
                    } else {
                        String id = user.getUniqueId();
                        Matcher matcher = PHONE_PATTERN.matcher(id);
                        Matcher emailMatcher = EMAIL_PATTERN.matcher(id);
                        if (matcher.matches()) {
                            participant.setMobilePhone(AppUtils.stripPhoneFormatting(id));
                        } else if (emailMatcher.matches()) {
                            participant.setEmail(id);
                        }
                    }
                    // Every member, the owner included, yields one participant, so with an owner
                    // the result has as many entries as the input.
                    participants.add(participant);
                }
            }
        }
        return participants;
    }

    public ChatRepo getChatRepo() {
        // Created on demand once the client is linked and then cached. It stays cached, and
        // linkAccount replaces it on a new link.
        if (chatRepo == null && ChatClient.isLinked()) {
            chatRepo = ChatClient.getClientDelegate().createChatRepo();
        }
        return chatRepo;
    }

    public String getChatTopic(String boardId) {
        // Null for an empty id, a missing repo or an unknown chat.
        String topic = null;
        if (!TextUtils.isEmpty(boardId)) {
            ChatRepo chatRepo = getChatRepo();
            if (chatRepo != null) {
                Chat chat = chatRepo.getChatById(boardId);
                if (chat != null) {
                    topic = chat.getTopic();
                }
            }
        }
        return topic;
    }


    /**
     * Find the list of individual Chat objects currently in the Repository
     *
     * @return List of individual Chat objects, or empty list if none
     */
    public List<Chat> getIndividualChats() {
        // Filters the repo list by isIndividualChat. getGroupChats keeps the complement, so each
        // chat lands in exactly one of the two lists.
        List<Chat> individualChats = new ArrayList<>();
        BaseRepo<Chat> chatRepo = getChatRepo();
        if (chatRepo != null) {
            for (Chat chat : chatRepo.getList()) {
                if (chat.isIndividualChat()) {
                    individualChats.add(chat);
                }
            }
        }
        return individualChats;
    }


    public List<Chat> getAllChats() {
        List<Chat> chats = new ArrayList<>();
        BaseRepo<Chat> chatsRepo = getChatRepo();
        if (chatsRepo != null) {
            // Copies the repo list into a new list, so callers may change the result without
            // touching the repo.
            chats.addAll(chatsRepo.getList());
        }
        return chats;
    }

    /**
     * Get a list of conferences for the current user
     */
    public Observable<AsyncResult<List<Conference>>> getConferences2() {
        // fromFuture blocks the subscribing thread until the engine's future completes, so
        // subscribe on a background scheduler; startMeetFlow does this with Schedulers.io().
        return Observable.fromFuture(
                EvrizoApplication.getInstance().getMainController().getEngine()
                        .getConferenceService().getConferences(null));
    }

    /**
     * Generate a MeetNow event by using our API
     *
     * @param binderId collaboration channel id
     * @param title    Display name for the event
     * @param sub      {@link List} of participants for the event
     * @return {@link WebMeetResponse}
     */
    public Observable<WebMeetResponse> joinOrStartMeet(String binderId, String title,
                                                        List<Participant> sub) {
        // Stores the conference in a field for later steps, then reuses its meet id when it has
        // one. Otherwise it asks the API to start a web meet for the conference id.
        return getOrCreateConference(binderId,title,sub).flatMap(
                new Function<Conference, ObservableSource<WebMeetResponse>>() {
                    @Override
                    public ObservableSource<WebMeetResponse> apply(Conference conference)
                            throws Exception {
                        BelrazoHelper.this.conference = conference;
                        if (TextUtils.isEmpty(conference.getMeetId())) {
                            return startWebMeet(conference.getId());
                        }
                        return Observable.just(new WebMeetResponse(new MeetData(conference.getMeetId())));
                    }
                });
    }

    public int getRoomsFeatureFlag() {
        // Both settings default to false, so when neither is stored the result is 0.
        boolean featureFlagRooms = AppSettings.getInstance()
                .getBoolean(AppSettings.SettingKey.FeatureRooms, false);
        boolean featureFlagCollaboration = AppSettings.getInstance()
                .getBoolean(AppSettings.SettingKey.FeatureCollaboration, false);


        return (featureFlagRooms || featureFlagCollaboration) ? 49 : 0;
    }

    /**
     * Load the conference after a short delay and emit its meet id
     *
     * @param conferenceId id of the conference to load
     * @return Meet ID of the conference, nothing if the conference is not found
     */
    public Observable<String> getMeetIdFromConference(final String conferenceId) {
        // Subscribing posts a two-second delayed lookup to the main thread before asking the
        // engine for the conference.
        Observable<String> observable2 = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EvrizoApplication.getInstance().getMainController().getEngine()
                                .getConferenceService().getConference(conferenceId,
                                new AsyncCompletion<Conference>() {
                                    @Override
                                    public void onSuccess(AsyncResult<Conference> result) {
                                        Conference loadedConference = result.getResult();
                                        // When the engine returns no conference, nothing is
                                        // emitted, and the stream ends only through the 30-second
                                        // timeout with a TimeoutException.
                                        if (loadedConference != null) {
                                            Logger2.info(TAG, "Meet id from conf : "+loadedConference.getMeetId());
                                            emitter.onNext(
                                                    loadedConference.getMeetId());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        // Engine failures end the stream with the engine's
                                        // throwable.
                                        emitter.onError(throwable);
                                    }

                                });

                    }
                }, 2000);
            }
        }).timeout(30L, TimeUnit.SECONDS);
        return observable2;
    }

    public MeetRepo getMeetRepo() {
        // Created lazily like getChatRepo once the client is linked, then cached.
        if (meetRepo == null && ChatClient.isLinked()) {
            meetRepo = ChatClient.getClientDelegate().createMeetRepo();
        }
        return meetRepo;
    }

    public MeetSessionConfig getSessionConfig() {
        // Built once and cached, so changes a caller makes to the returned object carry over to
        // later meets. Video and annotation are on; telephony, VoIP, auto-join, inviting, meet
        // links and meet ids are off.
        if (sessionConfig == null) {
            sessionConfig = new MeetSessionConfig();
            sessionConfig.setTelephonyEnabled(false);
            sessionConfig.setVoIPEnabled(false);
            sessionConfig.setVideoEnabled(true);
            sessionConfig.setAutoJoinVoIPEnabled(false);
            sessionConfig.setInviteParticipantEnabled(false);
            sessionConfig.setMeetLinkEnabled(false);
            sessionConfig.setAnnotationEnabled(true);
            sessionConfig.setMeetIDEnabled(false);
        }
        return sessionConfig;
    }

    /**
     * Determine whether an existing conference event exists for the chat
     *
     * @param binderId chat binder id to search with
     * @return Conference or empty if doesn't exist
     */
    public Observable<Conference> findExistingConference(final String binderId) {

        Observable<Conference> observable = getConferences2().flatMap(
                new Function<AsyncResult<List<Conference>>, ObservableSource<Conference>>() {
                    @Override
                    public ObservableSource<Conference> apply(
                            AsyncResult<List<Conference>> listAsyncResult) throws Exception {
                        List<Conference> conferences = listAsyncResult.getResult();
                        // A null list or an empty binder id gives an empty result, which makes
                        // getOrCreateConference go on to startNewConference.
                        if(conferences != null && !TextUtils.isEmpty(binderId)) {
                            for (Conference conference : conferences) {
                                // A conference qualifies when its binder id matches and it starts
                                // no more than ten minutes from now. Starting eight minutes from
                                // now, its start minus ten minutes lies before now, so it matches;
                                // starting fifteen minutes from now, it does not. The end time is
                                // not read, so conferences that started earlier also qualify, and
                                // the first match in list order wins.
                                if (TextUtils.equals(conference.getBinderId(), binderId) &&
                                        conference.getStartTime().getTime() - (10 *
                                                60 * 1000) <= System.currentTimeMillis()) {
                                    Logger2.debug("MeetNow", "has meet");
                                    return Observable.just(conference);
                                }
                            }
                        }
                        return Observable.empty();
                    }
                });
        return observable;
    }

    public Observable<Conference> getOrCreateConference(String binderId, String title,
                                                         List<Participant> sub) {
        // concat subscribes to startNewConference only after findExistingConference completes
        // empty, and take(1) stops after the first conference, so an existing match prevents
        // creation. An error in the search ends the stream without creating a conference.
        return Observable.concat(
                findExistingConference(binderId),
                startNewConference(sub,binderId,title)).take(1L);
    }

    public List<Chat> getGroupChats() {
        List<Chat> groupChats = new ArrayList<>();
        BaseRepo<Chat> chatRepo = getChatRepo();
        if (chatRepo != null) {
            for (Chat chat : chatRepo.getList()) {
                if (!chat.isIndividualChat()) {
                    groupChats.add(chat);
                }
            }
        }
        return groupChats;
    }

    public int getUnreadCount() {
        // Counts chats with at least one unread feed, not unread items: chats with 5, 0 and 2
        // unread give 2.
        int unreadCount = 0;
        BaseRepo<Chat> chatRepo = getChatRepo();
        if (chatRepo != null) {
            for (Chat chat : chatRepo.getList()) {
                if (chat.getUnreadFeedCount() > 0) {
                    unreadCount++;
                }
            }
        }
        return unreadCount;
    }

    public void handleBelrazoNotification(final Intent intent, final MainFragmentActivity activity) {
        // Null intents, intents without extras, non-Belrazo messages and a null activity are
        // ignored.
        if (intent == null || intent.getExtras() == null || NotificationHelper
                .isBelrazoMessage(intent) == false || activity == null) {
            return;
        }
        // When the client is not linked, a listener holds the notification until a link outcome
        // arrives, and the progress indicator stays visible until then.
        if (isLinked()) {
            handleNotificationIntent(intent, activity);
        } else {
            activity.setProgressVisible(true);
            // The pending listener is created once and reused until it is removed. The intent and
            // activity it handles are the ones captured when it was created.
            if (pendingOpenListener == null) {
                pendingOpenListener = new ChatOpenListener() {
                    private void resetAndExit(MainFragmentActivity activity) {
                        activity.setProgressVisible(false);
                        activity.clearIntent();
                        removeOpenListener(this);
                    }

                    private void resetAndHandle(MainFragmentActivity activity, Intent intent) {
                        activity.setProgressVisible(false);
                        // Handles the captured intent now that linking succeeded;
                        // handleNotificationIntent checks the linked state again.
                        handleNotificationIntent(intent, activity);
                        removeOpenListener(this);
                    }


                    @Override
                    public void onFailure() {
                        // Both callbacks post to the main thread, since notifySuccess and
                        // notifyFailure can be called from the thread running registerPushToken's
                        // task or from SDK callbacks.
                        EvrizoApplication.runOnMainThread(() -> resetAndExit(activity));
                    }

                    @Override
                    public void onSuccess() {
                        EvrizoApplication
                                .runOnMainThread(() -> resetAndHandle(activity, intent));
                    }
                };
            }
            // addOpenListener ignores a listener already present, so repeated notifications before
            // linking completes register the pending listener once.
            addOpenListener(pendingOpenListener);
        }
    }

    /**
     * Credential errors from CollaborationManager are ignored, and the link state stays as it was.
     */
    @Override
    public void onError(int errorCode, String statusMessage) {
    }

    public void initialize(Context appContext) {
        Logger2.info(TAG, "initializing Belrazo : " + ChatClient.isLinked());

        // Credentials stored by CollaborationManager; the branch below reads their URLs and client
        // id.
        credentials = CollaborationManager.getInstance().loadCredentials();

        // Setup runs only when the SDK profile does not belong to the app user. When it does, only
        // the collaboration listener is registered below.
        if (!isCurrentUserMatched()) {
            // Set the Belrazo domains if they are known
            httpsDomain = credentials.getAppUrl();
            wssDomain = credentials.getWssUrl();
            // setupDomain runs only when both URLs are known. The stored fields are updated either
            // way, and linkAccount later compares against them.
            if(!TextUtils.isEmpty(httpsDomain) && !TextUtils.isEmpty(wssDomain)) {
                Logger2.info(TAG,"ChatClient.setupDomain");
                ChatClient.setupDomain(null, httpsDomain, wssDomain, null);
            }
            Logger2.info(TAG,"after ChatClient.setupDomain");
            // An already linked or currently linking client, or credentials without a client id,
            // skip linking and only redo push registration, the repo listener and a scheduled chat
            // acceptance. Otherwise a new link starts.
            if (ChatClient.isLinked() || linking || TextUtils
                    .isEmpty(credentials.getClientId())) {
                registerPushSender();
                registerRepoListener();
                scheduleRefresh();
            } else {
                linkAccount(credentials);
            }
        }
        // Registers this helper for credential results, which arrive through onSuccess and
        // onError.
        CollaborationManager.registerListener(this, appContext);
    }

    @Override
    public void onSuccess(final BelrazoCredentialsDTO dto) {
        // Org ids are refreshed from every credentials result before the link decision.
        loadOrgIds(dto);
        if (ChatClient.isLinked()) {
            String previousUserId = null;
            if (ChatClient.getMyProfile() != null) {
                previousUserId = ChatClient.getMyProfile().getUniqueId();
            }
            // Counts as the same user only when the stored credentials equal the new ones and the
            // SDK profile id equals the app's user address. Null stored credentials always count
            // as a different user.
            boolean isSameBelrazoUser = (credentials != null && credentials.equals(dto) &&
                    TextUtils.equals(previousUserId, AppSettings.getInstance().getUserAddress()));

            Logger2.info(TAG, "isSameBelrazoUser : " + isSameBelrazoUser);
            if (!isSameBelrazoUser) {
                if (credentials != null) {
                    Logger2.info(TAG, "storedBelrazoCredentials : "+credentials.toString());
                }
                Logger2.info(TAG, "belrazoCredentialsDTO : "+  dto.toString());
            }

            // The account is relinked only when the user changed and the new credentials have a
            // client id. Otherwise an already linked client is left as it is.
            if (!isSameBelrazoUser && dto.hasClientId()) {
                // Stored before unlinking so that later comparisons use the new credentials.
                credentials = dto;
                // Unlink and then link to new account
                ChatClient.unlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Logger2.info(TAG, "Unlink successful");
                        // Links after a 100 ms delay on the main thread, skipping it when another
                        // link has started in the meantime. An unlink failure is only logged and
                        // no link follows.
                        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!linking) {
                                    linkAccount(dto);
                                }
                            }
                        }, 100);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Logger2.info(TAG, "Unlink failed : " + message);
                    }
                });
            }
        } else if (!linking) {
            // Not linked and no link running: the new credentials are used directly, and
            // linkAccount returns early if any required value is missing.
            linkAccount(dto);
        }
    }


    /**
     * Registers the Belrazo API to receive Push notifications
     */
    public void registerPushSender() {
        String appId = "com.evrizo.mobile.android.tele2latvia";
        // Two paths. If the client configuration cannot be loaded, the default Firebase project
        // supplies the token and the stored sender id is cleared. If it loads, the project info
        // sets the sender id and registerPushToken fetches the token from that project.
        ProjectLoader.getInstance().loadClient(appId, new ProjectLoader.Callback<Client>() {
            @Override
            public void onUnavailable() {
                // fall back to the token of the default Firebase project
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Logger2.warn("BelrazoHelper", "getInstanceId failed", task.getException());
                            linking = false;
                            notifyFailure();
                            return;
                        }

                        // On the default-project path, success is notified and linking cleared
                        // only when a token arrives. A failed task clears linking and notifies
                        // failure.
                        if (task.getResult() != null) {
                            // An empty sender id is stored because the token comes from the
                            // default project rather than from a loaded one.
                            AppSettings.getInstance().setPendingString(AppSettings.SettingKey.BelrazoPushSenderId,"");
                            AppSettings.getInstance().commitPendingChanges();
                            String token = task.getResult();
                            Logger2.info(TAG, "Setting Belrazo Push From Default Firebase project : "+token);
                            setPushToken(token);
                            linking = false;
                            notifySuccess();
                        }
                    }
                });
            }

            @Override
            public void onLoaded(Client client) {
                // If the project info is unavailable, no token is registered and listeners are
                // notified of failure.
                ProjectLoader.getInstance().loadProjectInfo(new ProjectLoader.Callback<ProjectInfo>() {
                    @Override
                    public void onUnavailable() {
                        linking = false;
                        notifyFailure();
                    }

                    @Override
                    public void onLoaded(ProjectInfo info) {
                        Logger2.info(TAG, info.getProjectNumber());
                        // The project number is saved as the push sender id before the token is
                        // requested.
                        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.BelrazoPushSenderId,info.getProjectNumber());
                        AppSettings.getInstance().commitPendingChanges();

                        /*
                        Get the Firebase token from the specific Firebase Project
                         */
                        Logger2.info(TAG, "Setting Belrazo Push From Assets : ");
                        registerPushToken(client, info);
                    }
                });
            }
        });
    }

    /**
     * Sync invite a list of users to a Chat
     *
     * @param boardId      unique id of the chat
     * @param inviteeIds   contains unique ids of users
     * @param needRefresh  specifies whether the screen needs to be refreshed afterwards
     * @param mainActivity used to show progress
     */
    public void inviteMembers2(String boardId, final List<String> inviteeIds,
                               final boolean needRefresh, final MainFragmentActivity mainActivity) {
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            // The board id is looked up as a chat id. An unknown id or a missing repo does
            // nothing, not even the progress display.
            final Chat chat = chatRepo.getChatById(boardId);
            if (chat != null) {
                if (mainActivity != null) {
                    mainActivity.setProgressVisible(true);
                }
                // Invitations use this user's CollaborationOrgId for every invitee.
                chat.getChatDetail()
                        .inviteMembers(AppSettings
                                .getInstance()
                                .getString(
                                        AppSettings.SettingKey.CollaborationOrgId, ""), inviteeIds,
                                new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void result) {
                                        Logger2.debug(TAG, "invite ok");
                                        // Success and failure do the same: hide progress and, when
                                        // needRefresh is set, reopen the chat. Without an activity
                                        // the result is only logged.
                                        if (mainActivity != null) {
                                            mainActivity.setProgressVisible(false);
                                            if (needRefresh) {
                                                openChat(chat, mainActivity, null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        Logger2.debug(TAG, "invite fail");
                                        if (mainActivity != null) {
                                            mainActivity.setProgressVisible(false);
                                            if (needRefresh) {
                                                openChat(chat, mainActivity, null);
                                            }
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * Open the system file picker; the picked files are uploaded via FileUploadTask
     *
     * @param activity that receives the callback
     */
    public void pickFile(final MainFragmentActivity activity) {
        // Opens the chooser for any openable content type, with multiple selection allowed.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");
        // 42 is the request code the activity receives in onActivityResult for this pick.
        activity.startActivityForResult(Intent.createChooser(intent, "Kittens!"), 42);
    }

    /**
     * Delete the internal meetings of the chat object before deleting it
     *
     * @param chat chat to remove
     */
    public void removeChat(Chat chat) {
        // Group chats have their meetings cleaned up through MeetingsHelper before removal;
        // individual chats go straight to deletion.
        if (!chat.isIndividualChat()) {
            if (removedChats == null) {
                removedChats = new MeetingsHelper();
            }
            removedChats.cleanUpChatMeetings(chat);
        }
        // Uses a fresh repo from the client delegate rather than the cached chatRepo; the result
        // is only logged.
        ChatClient.getClientDelegate().createChatRepo().deleteOrLeaveChat(chat,
                new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Logger2.info("BelrazoHelper", "removeChat completed ");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Logger2.debug("BelrazoHelper", "removeChat error "+message +" "+errorCode);
                    }
                });
    }

    public void removeOpenListener(ChatOpenListener listener) {
        openListeners.remove(listener);
        // Clearing the pending reference lets the next notification while unlinked create a
        // listener that captures its own intent and activity.
        if (listener == pendingOpenListener) {
            pendingOpenListener = null;
        }
    }

    /**
     * Remove a change listener
     *
     * @param chatListener to remove
     */
    public void removeChatListener(ChangeListener<Chat> chatListener) {
        chatListeners.remove(chatListener);
    }

    /**
     * Remove global repo change listener
     */

    public void clearRepoListener() {
        BaseRepo<Chat> chatRepo1 = getChatRepo();
        if (chatRepo1 != null) {
            // Setting null detaches this helper, so change events stop reaching chatListeners
            // until registerRepoListener runs again.
            chatRepo1.setOnChangedListener(null);
            Logger2.info("BelrazoHelper", "removed setOnChangedListener");
        }
    }

    /**
     * Set FCM token to belrazo
     *
     * @param token FCM device token
     */
    public void setPushToken(String token) {
        ChatClientDelegate chatClientDelegate = ChatClient.getClientDelegate();
        // Without a client delegate the token is dropped without any log.
        if (chatClientDelegate != null) {
            chatClientDelegate.getNotificationManager().setNotificationDeviceToken(token);
            Logger2.info("BelrazoHelper", "After setting token : "+token);
        }
    }

    /**
     * Register global repo change listener
     */
    public void registerRepoListener() {
        BaseRepo<Chat> chatRepo1 = getChatRepo();
        if (chatRepo1 != null) {
            // Routes repo changes to onCreated, onDeleted and onUpdated, which accept new chats
            // and forward events to chatListeners.
            chatRepo1.setOnChangedListener(this);
            Logger2.info("BelrazoHelper", "added setOnChangedListener");
        }
    }

    public void addOpenListener(ChatOpenListener listener) {
        // Keeps entries unique, so a listener is notified at most once per outcome.
        if (!openListeners.contains(listener)) {
            openListeners.add(listener);
        }
    }

    /**
     * Add a change listener
     *
     * @param chatListener to register
     */
    public void addChatListener(ChangeListener<Chat> chatListener) {
        chatListeners.add(chatListener);
    }


    public void uploadFile(String filePath, String filename, ApiCallback<Void> callback) {
        // Without an opened chat the upload is skipped and the callback is not called.
        if (currentChat != null) {
            ToolKit.saveFileToChat(currentChat, filePath, filename, callback);
        }
    }

    /**
     * Accept the chat if it has not been accepted yet
     *
     * @param chat to accept
     */
    public void acceptChat2(Chat chat) {
        // Already accepted chats are skipped. Acceptance goes through the singleton's repo, so the
        // client must be linked, and the result is ignored.
        if (!chat.isAccepted()) {
            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getChatRepo()
                    .acceptChat(chat, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
        }
    }


    /**
     * Find the database representation of the meet
     *
     * @param belrazoId          belrazo meet id
     * @param conf              to start the meet from
     * @param mainController    the main activity
     * @param meetResultHandler notified about the result, may be null
     */
    public void openMeet(final String belrazoId, final Conference conf,
                         final MainFragmentActivity mainController, final MeetResultListener meetResultHandler) {

        // The handler is optional; with null, no result is reported.
        final boolean postResult = (meetResultHandler != null);
        MeetRepo meetRepo1 = getMeetRepo();
        // Without a meet repo nothing happens and the handler is not called.
        if (meetRepo1 != null) {
            meetRepo1.fetchMeets(new ApiCallback<List<Meet>>() {
                @Override
                public void onCompleted(List<Meet> meetList) {
                    boolean success = false;
                    if (meetList == null) {
                        Logger2.debug(TAG, "meets list is null");
                    } else {
                        // Starts the first fetched meet whose id equals belrazoId. No match, a
                        // null list or a fetch error reports failure.
                        for (Meet meet : meetList) {
                            if (TextUtils.equals(meet.getID(), belrazoId)) {
                                MeetActivity.startMeetActivity(mainController, meet, conf);
                                success = true;
                                break;
                            }
                        }
                    }
                    if (postResult) {
                        if (success) {
                            meetResultHandler.onSuccess();
                        } else {
                            meetResultHandler.onFailure();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (postResult) {
                        meetResultHandler.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Opens the Chat with the given id
     *
     * @param chatId   unique id of the chat
     * @param activity the activity to use for displaying
     * @param contact  the contact to use for chat information
     */
    public void openChatById(String chatId, MainFragmentActivity activity, ContactDTO contact) {
        // Same fragment setup as openChat, but the chat is found by id. An unknown id or a missing
        // repo does nothing.
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            Chat chat = chatRepo.getChatById(chatId);
            if (chat != null) {
                acceptChat2(chat);
                chatController = ChatClient.getClientDelegate().createChatController(chat);
                configureChatController(chatController, activity, chat);
                Fragment chatFragment = chatController.createChatFragment();
                Bundle arguments = chatFragment.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putParcelable("chatObj", chat);
                arguments.putString("chatId", chat.getId());
                arguments.putString("chatTitle", chat.getTopic());
                arguments.putParcelable("contactDTO", contact);
                chatFragment.setArguments(arguments);
                activity.addChatFragment(chatFragment);
            }
        }
    }


    public boolean isLinked() {
        return ChatClient.isLinked();
    }

    public boolean isLinkingFlag() {
        return linking;
    }

    /**
     * Set by startWebMeetSession when a successful schedule response starts the meet activity. It
     * is reset at the start of each session and read in onComplete.
     */
    boolean meetStarted = false;


    public void startWebMeetSession(final EventView eventView, final MainFragmentActivity activity,
                                    final MeetResultListener listener) {
        boolean postResult = (listener != null);

        // Either flag enables the session. With neither, nothing happens and the listener is not
        // called.
        boolean hasFeatureFlag =
                AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration,
                        false) || AppSettings.getInstance().getBoolean(
                        AppSettings.SettingKey.FeatureRooms, false);

        if (hasFeatureFlag) {
            progressDialog = new ProgressDialog(activity);
            showProgress(true, 0, activity.getString(R.string.starting_meet));
            meetStarted = false;
            EventsManager em = EventsManager.getInstance(EvrizoApplication.getInstance());
            // Schedules the meet on the io scheduler and handles results on the main thread, where
            // the meet activity is started.
            em.scheduleWebMeet(eventView.getEventId()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<WebMeet>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(WebMeet webMeet) {
                            Logger2.info("WebMeet", "startWebMeet onNext() : "+webMeet.code);
                            // Only a RESPONSE_SUCCESS code starts the meet, and its meet id is
                            // stored on the event view before the activity opens.
                            if (TextUtils.equals(webMeet.code, "RESPONSE_SUCCESS")) {
                               String meetId = webMeet.data.getMeetId();
                                eventView.setBelrazoMeetId(meetId);
                                MeetActivity.startWebMeetActivity(activity, meetId, eventView);
                                meetStarted = true;
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Success is reported only when some response in the stream started a
                            // meet; otherwise completion counts as failure.
                            showProgress(false, 0, "");
                            if (postResult) {
                                if (meetStarted) {
                                    listener.onSuccess();
                                } else {
                                    listener.onFailure();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger2.info("WebMeet", "startWebMeet onNext() : "+e.getLocalizedMessage());
                            showProgress(false, 0, "");
                            if (postResult) listener.onFailure();
                        }
                    });
        }
    }

    public void startMeetFlow(final String key, final String title, final List<Participant> sub,
                              final MainFragmentActivity activity,
                              final ConferenceResultListener listener) {
        progressDialog = new ProgressDialog(activity);
        showProgress(true, 0, activity.getString(R.string.starting_meet));

        // joinWebMeet chains find-or-create conference, meet id lookup and, for each id, openMeet.
        // The io scheduler keeps the blocking getConferences2 off the main thread.
        joinWebMeet(key,title,sub).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger2.debug("Conbined", "Sub");
                    }

                    @Override
                    public void onComplete() {
                        showProgress(false, 0, "");
                        Logger2.debug("Conbined", "Complete");
                        // Completion reports success for the meet id stream. Whether openMeet
                        // found the meet is handled by its own listener, which shows the dial-in
                        // dialog on failure.
                        listener.onSuccess();
                    }

                    @Override
                    public void onNext(String webMeetResponse) {
                        Logger2.debug("Conbined", "Next: "+webMeetResponse);
                        // Uses the conference field set by joinOrStartMeet earlier in this stream.
                        openMeet(webMeetResponse, conference, activity, new MeetResultListener() {
                            @Override
                            public void onFailure() {
                                DialInDialogHelper.getInstance().showJoinDialog(activity, conference);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.debug("Conbined", "Err "+e.toString());
                        showProgress(false, 0, "");
                        listener.onFailure();
                    }
                });
    }

    /**
     * Reads the Uris of a file picker result into FileInfo objects in call and uploads them in
     * deliver. A non-cancelable progress dialog is shown from prepare until deliver.
     */
    private class FileUploadTask extends PreparedTask<ArrayList<FileInfo>> {
        private Intent intent;
        private ProgressDialog dialog;
        private Context context;

        public FileUploadTask(Intent intent, Context context) {
            this.intent = intent;
            this.context = context;
            this.dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }

        private FileInfo toFileInfo(Uri contentUri) {
            return FileInfoReader.read(contentUri, context);
        }

        @Override
        public void prepare() {
            dialog.setMessage(context.getString(com.belrazo.sdk.R.string.please_wait));
            dialog.show();
        }

        @Override
        public ArrayList<FileInfo> call() {
            ArrayList<FileInfo> list = new ArrayList<>();
            // Multiple selections arrive as clip data and are read item by item, while a single
            // pick comes through getData. With neither, the list is empty and deliver uploads
            // nothing.
            if (intent.getClipData() != null) {
                int count = intent.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    FileInfo info = toFileInfo(intent.getClipData().getItemAt(i).getUri());
                    list.add(info);
                }
            } else if (intent.getData() != null) {
                list.add(toFileInfo(intent.getData()));
            }
            return list;
        }

        @Override
        public void deliver(ArrayList<FileInfo> result) {
            // The dialog is dismissed before any upload starts.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Null when reading the picked files failed: nothing is uploaded.
            if (result == null) {
                return;
            }
            for (final FileInfo fileInfo : result) {

                // Files with both a name and a path are uploaded. The cached copy, keyed by file
                // name, is removed whether the upload succeeds or fails.
                if (!TextUtils.isEmpty(fileInfo.getName()) && !TextUtils.isEmpty(
                        fileInfo.getPath())) {

                    uploadFile(fileInfo.getPath(), fileInfo.getName(), new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    FileCacheManager.getInstance(context).remove(fileInfo.getName());
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Logger2.info("fileCode", "Error code is : "+errorCode+" Message is : "+message);
                                    FileCacheManager.getInstance(context).remove(fileInfo.getName());
                                }
                            });
                } else {
                    // A file without a name or path shows the size-limit message, one snackbar per
                    // such file. context must be a MainFragmentActivity with a rootView for this
                    // cast and lookup.
                    MainFragmentActivity activity = (MainFragmentActivity) context;
                    View view = activity.findViewById(R.id.rootView);

                    final Snackbar snackbar = Snackbar.make(view,
                            R.string.client_max_body_size, Snackbar.LENGTH_INDEFINITE);
                    // Add multi-line support
                    TextView textView = snackbar.getView()
                            .findViewById(com.belrazo.sdk.R.id.snackbar_text);
                    textView.setMaxLines(5);
                    // The empty action gives the snackbar an OK button; clicking a snackbar action
                    // dismisses it.
                    snackbar.setAction(R.string.button_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Holds the meet id parsed from meet_id in the API response, or wrapped directly by
     * joinOrStartMeet for an existing conference.
     */
    public class MeetData {
        @SerializedName("meet_id")
        public String meetId;

        public MeetData(String meetId) {
            this.meetId = meetId;
        }
    }

    /**
     * Gson target for the web meet API response. When joinOrStartMeet builds one through the
     * constructor, code stays null.
     */
    public class WebMeetResponse {
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public MeetData data;

        public WebMeetResponse(MeetData data) {
            this.data = data;
        }

        @Override
        public String toString() {
            // Prints the code and the meet id, with "null" when data is missing.
            return code+" : "+(data != null ? data.meetId : "null");
        }
    }

    /**
     * Chat object has been added
     *
     * @param items the added Chat
     */
    @Override
    public void onCreated(List<Chat> items) {
        Logger2.info(TAG, "onCreated");
        // New chats are accepted through the singleton before the listeners hear about them.
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).acceptChats(items);
        for (ChangeListener<Chat> handler : chatListeners) {
            handler.onCreated(items);
        }
    }

    /**
     * Chat object has been deleted
     *
     * @param items the deleted Chat
     */
    @Override
    public void onDeleted(List<Chat> items) {
        Logger2.info(TAG, "onDeleted");
        // Deletions are forwarded without any acceptance step.
        for (ChangeListener<Chat> handler : chatListeners) {
            handler.onDeleted(items);
        }
    }

    /**
     * Chat object has been updated
     *
     * @param items the updated Chat
     */
    @Override
    public void onUpdated(List<Chat> items) {
        Logger2.info(TAG, "onUpdated");
        // Updates are forwarded as they come, without accepting the updated chats.
        for (ChangeListener<Chat> handler : chatListeners) {
            handler.onUpdated(items);
        }
    }

}
