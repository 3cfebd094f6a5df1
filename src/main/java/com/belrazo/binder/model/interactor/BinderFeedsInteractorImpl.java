/*
 * Drives one binder's timeline and messaging through the SDK request layer. Each action builds a
 * JsonRequest named for the operation and aims it at the binder, or at a feed's or comment's own
 * object and item id. It adds data items and hands the request to SdkCalls.send with the caller's
 * callback, plus a parser where the response becomes entities. Two list subscriptions follow the
 * binder's feeds: one forwards created, updated and deleted feeds to the OnBinderFeedCallback, and
 * the other recomputes pending invitations on every push. init must come first, and cleanup stops
 * both subscriptions and drops the callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * BinderFeedsInteractor over the SDK core: the timeline is the binder's "feeds" list, messages
 * are CREATE_COMMENT / UPDATE_COMMENT, to-dos CREATE_TODO.
 */
public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {
    private static final String TAG = "BinderFeedsInteractorImpl";
    /** More created feeds than this in one push are reported as onBinderTooManyFeeds. */
    private static final int MAX_FEEDS_PER_PUSH = 200;
    /** Feed type of "invited". */
    private static final int FEED_INVITED = 502;

    /**
     * Set by init. Every request built on the binder dereferences it, so those calls throw
     * NullPointerException before init.
     */
    private BinderObject binder;
    /**
     * Nulled by cleanup. The change listener tests it first, so pushes arriving after cleanup are
     * dropped.
     */
    private OnBinderFeedCallback callback;
    /**
     * Optional. addCustomData asks it only when a caller passes no custom data.
     */
    private OnCustomChatContentListener customChatContentListener;
    /**
     * Follows every feed and routes its changes to callback. It starts in subscribeAllFeeds and is
     * stopped by cleanup.
     */
    private final SdkCalls.ListSubscription<BinderFeed> feeds =
            new SdkCalls.ListSubscription<>("feeds", SdkCalls.of(BinderFeed::new));
    /**
     * A second subscription on the same "feeds" list, used only by subscribePendingInvites. Its
     * current() snapshot is re-filtered on each push, apart from the main feeds subscription.
     */
    private final SdkCalls.ListSubscription<BinderFeed> invites =
            new SdkCalls.ListSubscription<>("feeds", SdkCalls.of(BinderFeed::new));

    @Override
    public void init(BinderObject binder, OnBinderFeedCallback callback) {
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        feeds.stop();
        invites.stop();
        callback = null;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        this.customChatContentListener = listener;
    }

    private void addCustomData(JsonRequest req, String contentType, String customData) {
        String data = customData;
        if (data == null && customChatContentListener != null) {
            data = customChatContentListener.onCreateCustomData(contentType);
        }
        if (data != null) {
            req.addDataItem("custom_data", data);
        }
    }

    @Override
    public void retrieveFeeds(Long sequence, Integer backwardCount, Integer forwardCount,
            Interactor.Callback<Collection<BinderFeed>> callback) {
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", binder.getObjectId(), null);
        req.addDataItem("property", "feeds");
        // A null, zero or negative sequence adds no anchor item. The backward and forward counts
        // are each added only when given.
        if (sequence != null && sequence > 0) {
            req.addDataItem("sequence", sequence);
        }
        if (backwardCount != null) {
            req.addDataItem("backward", backwardCount);
        }
        if (forwardCount != null) {
            req.addDataItem("forward", forwardCount);
        }
        SdkCalls.send(req, callback, new SdkCalls.Parser<Collection<BinderFeed>>() {
            @Override
            public Collection<BinderFeed> parse(JsonResponseData data) {
                // The parsed feeds are copied into a fresh ArrayList before they reach the
                // callback.
                return new ArrayList<BinderFeed>(SdkCalls.entities(data, "feeds", SdkCalls.of(BinderFeed::new)));
            }
        });
    }

    @Override
    public void subscribeAllFeeds(final Interactor.Callback<Collection<BinderFeed>> first) {
        // A null first callback is passed as null rather than wrapped, because the wrapper would
        // dereference it. When present, the wrapper only widens List to Collection.
        feeds.start(binder.getObjectId(), null, null, first == null ? null : new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                first.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                first.onError(errorCode, message);
            }
        }, new SdkCalls.ChangeListener<BinderFeed>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderFeed> changes) {
                if (callback == null) {
                    return;
                }
                // A push with more than 200 created feeds raises onBinderTooManyFeeds instead of
                // listing them. For example, 201 created gives only that signal, while exactly 200
                // are delivered. Updated and deleted lists are still reported either way, each
                // only when non-empty.
                if (changes.created.size() > MAX_FEEDS_PER_PUSH) {
                    callback.onBinderTooManyFeeds();
                } else if (!changes.created.isEmpty()) {
                    callback.onBinderFeedsCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    callback.onBinderFeedsUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    callback.onBinderFeedsDeleted(changes.deleted);
                }
            }
        });
    }

    @Override
    public void subscribePendingInvites(final Interactor.Callback<Collection<BinderFeed>> result) {
        // The initial list is filtered through pending before it reaches result. A null result
        // still lets the subscription start; nothing is reported.
        final Interactor.Callback<List<BinderFeed>> all = new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> list) {
                if (result != null) {
                    result.onCompleted(pending(list));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (result != null) {
                    result.onError(errorCode, message);
                }
            }
        };
        invites.start(binder.getObjectId(), null, null, all, new SdkCalls.ChangeListener<BinderFeed>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderFeed> changes) {
                if (result != null) {
                    // Each push re-filters the whole current snapshot rather than the delta. So
                    // result.onCompleted can fire many times, each time with the complete set of
                    // still-pending invitations.
                    result.onCompleted(pending(new ArrayList<>(invites.current())));
                }
            }
        });
    }

    /** Invited feeds whose invited person is still only invited. */
    private static List<BinderFeed> pending(Collection<BinderFeed> list) {
        List<BinderFeed> pending = new ArrayList<>();
        // A feed is kept only if its type is the invited type and its affected member exists with
        // STATUS_INVITED. An invite whose member's status has changed drops out at the next
        // recompute.
        for (BinderFeed f : list) {
            if (f.getType() != FEED_INVITED) {
                continue;
            }
            BinderMember invited = f.getEffectedUser();
            if (invited != null && invited.getStatus() == BinderMember.STATUS_INVITED) {
                pending.add(f);
            }
        }
        return pending;
    }

    @Override
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds,
            Interactor.Callback<Void> callback) {
        // Delegates with no parent and no custom data, so custom_data can only come from the
        // listener.
        sendTextMessage(text, richText, mentionedUserIds, null, null, callback);
    }

    @Override
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds, EntityBase parent,
            String customData, Interactor.Callback<Void> callback) {
        // A non-null parent supplies the request's item id. Without a parent the request carries
        // no item id.
        JsonRequest req = SdkCalls.request("CREATE_COMMENT", binder.getObjectId(),
                parent != null ? parent.getId() : null);
        req.addDataItem("text", text);
        if (richText != null) {
            req.addDataItem("rich_text", richText);
        }
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        addCustomData(req, "text", customData);
        SdkCalls.send(req, callback);
    }

    @Override
    public void updateTextMessage(BinderFeed feed, String text, String richText, List<String> mentionedUserIds,
            String customData, Interactor.Callback<Void> callback) {
        // Uses the binder comment and falls back to the flow comment. A feed with neither gets
        // error 404 and no request is sent.
        BinderComment comment = feed.getBinderComment();
        if (comment == null) {
            comment = feed.getFlowComment();
        }
        if (comment == null) {
            if (callback != null) {
                callback.onError(404, "the feed has no message");
            }
            return;
        }
        // Targets the comment's own object and id, not the bound binder.
        JsonRequest req = SdkCalls.request("UPDATE_COMMENT", comment.getObjectId(), comment.getId());
        req.addDataItem("text", text);
        if (richText != null) {
            req.addDataItem("rich_text", richText);
        }
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // Unlike sendTextMessage, only an explicit customData is sent here; the listener is not
        // asked.
        if (customData != null) {
            req.addDataItem("custom_data", customData);
        }
        SdkCalls.send(req, callback);
    }

    @Override
    public void forwardTextMessage(String text, String richText, List<String> mentionedUserIds,
            Interactor.Callback<Void> callback) {
        // Sends the same request as a plain send: no parent, and custom data only from the
        // listener.
        sendTextMessage(text, richText, mentionedUserIds, null, null, callback);
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String voiceMessageType) {
        // Builds a local feed carrying only the binder's object id. No request is sent.
        BinderFeed feed = new BinderFeed();
        feed.setObjectId(binder.getObjectId());
        return feed;
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String path, long duration, String format,
            Interactor.Callback<Void> callback) {
        sendVoiceMessage(feed, path, duration, format, null, null, callback);
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String path, long duration, String format, EntityBase parent,
            String customData, Interactor.Callback<Void> callback) {
        JsonRequest req = SdkCalls.request("CREATE_COMMENT", binder.getObjectId(),
                parent != null ? parent.getId() : null);
        // The voice message is a CREATE_COMMENT carrying the path and duration. A non-null format
        // travels in the "text" item.
        req.addDataItem("path", path);
        req.addDataItem("duration", duration);
        if (format != null) {
            req.addDataItem("text", format);
        }
        addCustomData(req, "voice", customData);
        SdkCalls.send(req, callback);
    }

    @Override
    public void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        // A feed with no id completes at once with null and sends nothing. Otherwise it is deleted
        // along with its content.
        if (feed.getId() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        JsonRequest req = SdkCalls.request("DELETE_FEED", feed.getObjectId(), feed.getId());
        req.addDataItem("delete_content", true);
        SdkCalls.send(req, callback);
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder,
            Interactor.Callback<Void> callback) {
        // Collects the id of each file on the feed. target must be non-null because its binder id
        // is read unconditionally; a null folder only omits to_folder_id.
        List<String> fileIds = new ArrayList<>();
        for (BinderFile f : feed.getFiles()) {
            fileIds.add(f.getId());
        }
        JsonRequest req = SdkCalls.request("COPY_FILES", feed.getObjectId(), null);
        req.addDataItem("files", fileIds);
        req.addDataItem("to_board_id", target.getBinderId());
        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }
        SdkCalls.send(req, callback);
    }

    @Override
    public void createTodo(String name, String noteFilePath, List<String> mentionedUserIds,
            Interactor.Callback<BinderTodo> callback) {
        JsonRequest req = SdkCalls.request("CREATE_TODO", binder.getObjectId(), null);
        req.addDataItem("name", name);
        // The note file is read whole as UTF-8 text. If reading fails, the error is logged and the
        // to-do is still created without a note.
        if (noteFilePath != null) {
            try {
                req.addDataItem("note", new String(Files.readAllBytes(new File(noteFilePath).toPath()),
                        StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(TAG, "createTodo: cannot read the note {}", noteFilePath, e);
            }
        }
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // No explicit custom data is passed, so only the listener can supply it.
        addCustomData(req, "todo", null);
        SdkCalls.send(req, callback, new SdkCalls.Parser<BinderTodo>() {
            @Override
            public BinderTodo parse(JsonResponseData data) {
                // The result is a minimal to-do holding just the binder's object id and the
                // response's item_id.
                BinderTodo todo = new BinderTodo();
                todo.setObjectId(binder.getObjectId());
                todo.setId(data.stringValueWithKey("item_id"));
                return todo;
            }
        });
    }

    @Override
    public void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback) {
        JsonRequest req = SdkCalls.request("CREATE_WEBAPP_TOKEN", feed.getObjectId(), feed.getId());
        // The callback receives the response's "token" string.
        SdkCalls.send(req, callback, SdkCalls.stringOf("token"));
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> callback) {
        SdkCalls.send(SdkCalls.request("DELETE_COMMENT", comment.getObjectId(), comment.getId()), callback);
    }

    @Override
    public void deleteFeed(BinderFeed feed, boolean deleteContent, Interactor.Callback<Void> callback) {
        // deleteContent is sent as given, whereas cancelUploadingFeed always sends true.
        JsonRequest req = SdkCalls.request("DELETE_FEED", feed.getObjectId(), feed.getId());
        req.addDataItem("delete_content", deleteContent);
        SdkCalls.send(req, callback);
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback) {
        JsonRequest req = SdkCalls.request("FEED_SET_FAVORITE", feed.getObjectId(), feed.getId());
        // The flag is sent as given, so the same call both sets and clears a favorite.
        req.addDataItem("is_favorite", favorite);
        SdkCalls.send(req, callback);
    }
}
