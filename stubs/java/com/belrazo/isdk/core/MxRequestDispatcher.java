// Stand-in for the embedded SDK's native request handling (the "mxisdkcore" library and the server
// behind it): answers each JsonRequest from the in-memory MxStore and turns the store's changes into
// pushes for the subscriptions.
package com.belrazo.isdk.core;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers requests from the store. Every request addresses an object (setObjectId: a binder, or the
 * signed-in user) and often an item in it (setItemId). Values come as data items; the answer's data
 * is listed with each type. Errors: 400 a value is missing, 401 nobody is signed in, 404 the
 * object or item does not exist.
 *
 * <p>Users and sessions (object id: none, or the signed-in user):
 * <ul>
 * <li>USER_LOGIN: unique_id, org_id, org_name, first_name, last_name, email, phone_number; finds or
 * creates the user (and its org group, whose "member" items are the org's directory) and signs it
 * in. Answer: user_id.</li>
 * <li>USER_LOGOUT: signs out.</li>
 * <li>USER_UPDATE_PROFILE: any of first_name, last_name, email, phone_number, work_phone_number,
 * ext_phone_number, picture, job_title, timezone, initials_text, signature_path (a null value clears
 * it).</li>
 * <li>USER_ADD_CONTACT: user_id. Answer: item_id of the "contact" item.</li>
 * <li>USER_CREATE_CALL_LOG: call_id, call_type, call_status, meet_id, peer_user_id, peer_first_name,
 * peer_last_name, peer_sip_address, peer_client_type, start_time. Answer: item_id.</li>
 * <li>USER_UPDATE_CALL_LOG (item: the call log): any of call_status, meet_id, meet_board_id.</li>
 * <li>GET_ORG_GROUP_CAP: group_id (a group, or a user whose org group is meant). Answer: group_cap,
 * the capabilities stored on the group (a new org has the default board_owner_privileges,
 * board_editor_privileges and board_viewer_privileges).</li>
 * <li>SET_ORG_GROUP_CAP: group_id, group_cap (values merged into the stored capabilities, e.g. tags,
 * a JSON object text of branding tags), as the org's admin console sets them.</li>
 * <li>GET_ORG_HAS_PARTNER: group_id. Answer: has_partner.</li>
 * </ul>
 * <p>Lists (RETRIEVE_LIST): data item property names the list; with setSubscribe(true) and
 * sendLongRequest later changes are pushed to the listener registered under the request id as
 * {property: [{id, object_id, operation: ADD|UPDATE|DELETE}]}. The answer is {property: [{id,
 * object_id, sequence}]}. Binder lists (object id a binder): feeds, members, comments, pages,
 * files, folders, todos, flows, signature_files, transactions, rosters, chat_messages, and with an
 * item id the children of that item: activities (feeds of a flow or a todo), references, checklists,
 * checklist_tasks, comments, files and folders of a folder, page_elements, position_comments,
 * signees; checklist_templates of the binder. Without an item id, files, folders and comments
 * give the top level. Ordered lists take sequence plus backward and/or forward counts (or
 * backward alone for the latest ones). User lists (object id the signed-in user): binders,
 * contacts, teams, call_logs, todos (the todos and todo flows of all the user's binders that are
 * assigned to or created by the user; each entry also says its type, todo or flow), xe_agents
 * (desktop agents) and, with the agent or a folder as item id, xe_entries (the drives, folders and
 * files it offers).
 *
 * <p>Binders: CREATE_BOARD (name, description, is_conversation, is_private, user_ids; answer board_id),
 * BOARD_UPDATE (name, description, is_member_approve_enabled), BOARD_INVITE (user_ids, emails of users,
 * access_type, suppress_feed), BOARD_LEAVE,
 * BOARD_SET_ACCESSED, BOARD_TYPING, SUBSCRIBE_BOARD (pushes {event: [{name: BOARD_UPDATED |
 * BOARD_DELETED | TYPING, user_id}]}).
 *
 * <p>Content, on a binder (object id) and the item named: CREATE_COMMENT (item: none, a page or a
 * todo; text, rich_text, mentioned_user_ids, or path and duration for a voice message; a message
 * (no item) also gets its thread, a flow with the comment as base object; with a message or a
 * file as item the comment is a reply in its thread, as CREATE_FLOW_COMMENT; a page's comment (feed
 * 260) is in the page's thread too; answer item_id and
 * feed_id), UPDATE_COMMENT (item: the comment; text, rich_text), DELETE_COMMENT (item:
 * the comment), DELETE_FEED (item: the feed; delete_content also deletes what it posted),
 * FEED_SET_FAVORITE (item: the feed; is_favorite), CREATE_FILE (page_type, name, path, url,
 * width, height, thumbnail_path, tags, folder_id, content_type, suppress_feed; without page_type
 * the path's or name's extension decides; the immediate PENDING answer and the final one carry
 * file_id and page_id), CREATE_FOLDER (name, folder_id; answer item_id),
 * DELETE_FILES (files, folders), COPY_FILES (files, pages, to_board_id, to_folder_id,
 * suppress_feed; answer files), CREATE_TODO (name, note, due_date, assignee_id, is_marked,
 * mentioned_user_ids; answer item_id), UPDATE_TODO (item: the todo; name, note, due_date,
 * reminder_time, is_completed, is_marked, assignee_id or assignee_team_id, option is_null clears
 * the assignee), DELETE_TODO, COPY_TODO (to_board_id; answer item_id), CREATE_TRANSACTION (as an
 * integration posts one: title, subtitle, content, card, status (default 10), assignee_id, the user
 * its one step waits on; answer item_id).
 *
 * <p>Flows, as BinderFlowInteractorImpl sends them (item: the flow unless told):
 * SUBSCRIBE_BOARD_FLOW (pushes {event: [{name: FLOW_UPDATED | FLOW_DELETED | FLOW_TODO_UPDATED |
 * FLOW_SET_BOOKMARK_UPDATE}]}), UNSUBSCRIBE_BOARD_FLOW, GET_FLOW_FROM_ITEMOBJECT (item_id of the
 * base object; the flow is started when there is none; answer flow_id), BASIC_FLOW_REQUEST_SET_TODO,
 * FLOW_REQUEST_UPDATE_FLOW_INFO, FLOW_SET_DUE_DATE, FLOW_BOOKMARK, FLOW_REQUEST_SET_REMINDER,
 * FLOW_REQUEST_SET_COMPLETE, BOARD_REQUEST_ASSIGN_FLOW, CREATE_FLOW_COMMENT, UPDATE_FLOW_COMMENT
 * (item: the comment), DELETE_FLOW_COMMENT (comment_id), UPLOAD_FLOW_COMMENT (path, duration),
 * FLOW_UPLOAD_ATTACHMENT (path, name, upload_id, upload_file_id; answer item_id of the reference),
 * FLOW_CREATE_REFERENCE (files, pages) and FLOW_DELETE_REFERENCE (references), which also take a
 * todo or a transaction as item, CREATE_FLOW_CHECKLIST (answer item_id), UPDATE_FLOW_CHECKLIST
 * (item: the checklist), DELETE_FLOW_CHECKLIST (checklist_id), CREATE_FLOW_CHECKLIST_TASK (item:
 * the checklist), UPDATE_FLOW_CHECKLIST_TASK (item: the task), DELETE_FLOW_CHECKLIST_TASK (item:
 * the checklist; task_id), CREATE_CHECKLIST_TEMPLATE, UPDATE_CHECKLIST_TEMPLATE and
 * DELETE_CHECKLIST_TEMPLATE (object: the binder; item: the template).
 *
 * <p>E-sign, on a binder and a document (a file or signature file) or its signee:
 * SIGNATURE_FILE_SET_SIGNEES (item: the document; user_ids, emails, sign_by_order; replaces its
 * "signee" items, in that order, the first signing (status 2), the others waiting (1), and sets
 * sign_status 20; a plain file gets a signature_file of its own, with copies of its pages, its
 * sender the creator), UPDATE_SIGNEE (item: the signee; initials_text, signature_path,
 * signature_thumbnail_path), SIGNEE_SUBMIT (item: the signee; it signs (4), the next signs, or the
 * document is completed (30)) and SIGNEE_DECLINE (item: the signee; it declines (3), the document
 * too (40)); the last signing and a decline write a feed 1200 of the document and signee, in the
 * document's thread if any (a signer's step before the last writes none).
 *
 * <p>Annotations: CREATE_PAGE_ELEMENT (item: the page; svg_tag, the element's SVG; stores a
 * "page_element" item of the page; answer item_id), DELETE_PAGE_ELEMENT (item: the element).
 *
 * <p>Meets (a meet is a binder with is_meet; its participants are "roster" items): MEET_START
 * (name, user_ids, is_uc_meet, original_board_id where a started-meet feed also goes; sets the
 * link meet_url, domain/meet/session_key, and its dial-in numbers telephone_numbers, the telephone_numbers of
 * the org's group_cap; answer board_id, session_key, roster_id), MEET_JOIN
 * (session_key, name; in a meet whose binder has is_member_approve_enabled, anyone but its owner
 * waits for the host: is_waiting; answer board_id, roster_id), MEET_LEAVE, MEET_END (its started-meet feeds
 * are pushed as updated), MEET_LOCK (is_locked),
 * MEET_SET_HOST and
 * MEET_SET_PRESENTER (roster_id), MEET_EXPEL (roster_id: it leaves, no longer waiting),
 * MEET_APPROVE (roster_id: lets a roster waiting to enter in), MEET_KNOCK (user_id: that user, on
 * another device, asks to enter; a roster waiting for the host; answer roster_id), MEET_INVITE (user_ids, emails;
 * answer roster_ids), MEET_SEND_CHAT (text; answer item_id), MEET_SET_AUDIO (in_voip,
 * is_voip_muted) and MEET_SET_VIDEO (is_video_on) for the signed-in user's roster,
 * MEET_SET_SCREEN_SHARE (is_sharing, is_paused), MEET_SET_SHARING_PAGE (page_id; null stops),
 * MUTE_V2 and UNMUTE_V2 (roster_ids), MUTE_ALL_V2, ROSTER_SET_TAG (item: the roster; tag),
 * SET_RECORDING_STATE (state). MEET_START with a binder as object starts the meet in it; with
 * is_personal_room, in the user's personal room (made on first use, its id the user's personal_room_id).
 *
 * <p>Binder settings: BOARD_SET_NOTIFICATION_OFF (is_notification_off, on the signed-in member and
 * its user binder), BOARD_CREATE_TAGS (tags: a map merged into the binder's tags). Public links, on
 * a binder: REQUEST_PUBLIC_VIEW_URL (resource_id, or files and/or pages; stores a "public_view"
 * item with a token; answer view_url, picture_url, download_url, all on the SDK's domain),
 * EMAIL_PUBLIC_VIEW_URL (resource_id, folder_id, files, pages, emails, message; stores the view
 * and a "public_view_email" item). CREATE_WEBAPP_TOKEN (item: a bot's feed; stores a
 * "webapp_token" item on the user; answer token, the sign-in link). XE_AGENT_IMPORT_ENTRY (object:
 * the user; item: an xe_entry file; agent_id, to_board_id; the file is created in that binder as
 * CREATE_FILE does; answer file_id, page_id). As a desktop agent signs in for the user and offers
 * its files: XE_AGENT_REGISTER (object: the user; name, is_online; answer item_id) and
 * XE_AGENT_ADD_ENTRY (object: the user; item: the agent or a folder entry; name, entry_type 0
 * drive, 1 folder, 2 file, path, mime_type, size, modified; answer item_id).
 *
 * <p>Feed types written: 100 binder created, 101 binder renamed, 102 comment, 104 comment
 * deleted, 200 file uploaded (pages created), 250 files deleted, 260 page comment, 262 page
 * comment deleted, 272 file copied in, 500 joined, 501 left, 502 invited, 600 todo created, 602
 * todo updated, 603 todo deleted, 604 todo assigned, 605 todo comment, 606 todo attachment
 * removed, 607 todo due date set, 608 todo completed, 609 todo reopened, 610 todo reminder set,
 * 621 todo attachment added, 622 flow due date set, 623 flow reminder set, 624 flow assigned, 625
 * flow completed, 626 flow reopened, 627 flow made a todo, 628 flow no longer a todo, 630 flow
 * comment, 638 flow comment deleted, 640/641/645/646/647 flow attachment added (video, image,
 * audio, link, other), 606 flow attachment removed, 650/651/652 checklist created/renamed/deleted,
 * 656/657/660/661/662 checklist task created/renamed/completed/reopened/deleted, 700 folder
 * created, 703 folder deleted, 740 flow started, 780 flow updated, 800 meet scheduled, 802 meet
 * started, 803 meet ended, 1221 transaction posted.
 */
public final class MxRequestDispatcher {
    /** The answers to one request and the pushes it caused. */
    public static final class Outcome {
        /** Returned at once by sendRequest: PENDING, with the ids the request allocated. */
        public final JsonResponse immediate;
        /** The final answer, SUCCESS or ERROR. */
        public final JsonResponse result;
        /** Listener id (the subscribing request's id) to the pushed change. */
        public final List<Map.Entry<String, JsonResponse>> pushes;

        Outcome(JsonResponse immediate, JsonResponse result, List<Map.Entry<String, JsonResponse>> pushes) {
            this.immediate = immediate;
            this.result = result;
            this.pushes = pushes;
        }
    }

    private static final class RequestError extends Exception {
        final int code;

        RequestError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Subscription {
        final String requestId;
        final String kind;
        final String objectId;
        final String itemId;
        final String property;

        Subscription(String requestId, String kind, String objectId, String itemId, String property) {
            this.requestId = requestId;
            this.kind = kind;
            this.objectId = objectId;
            this.itemId = itemId;
            this.property = property;
        }
    }

    /** List property to the store type of its items and the key naming their parent. */
    private static final Map<String, String[]> LISTS = new HashMap<>();

    static {
        LISTS.put("feeds", new String[] {"feed", null});
        LISTS.put("activities", new String[] {"feed", "flow_id"});
        LISTS.put("members", new String[] {"member", null});
        LISTS.put("comments", new String[] {"comment", "parent_id"});
        LISTS.put("pages", new String[] {"page", null});
        LISTS.put("files", new String[] {"file", "parent_id"});
        LISTS.put("folders", new String[] {"folder", "parent_id"});
        LISTS.put("todos", new String[] {"todo", null});
        LISTS.put("flows", new String[] {"flow", null});
        LISTS.put("signature_files", new String[] {"signature_file", null});
        LISTS.put("transactions", new String[] {"transaction", null});
        LISTS.put("references", new String[] {"reference", "parent_id"});
        LISTS.put("checklists", new String[] {"checklist", "parent_id"});
        LISTS.put("checklist_tasks", new String[] {"checklist_task", "parent_id"});
        LISTS.put("checklist_templates", new String[] {"checklist_template", null});
        LISTS.put("page_elements", new String[] {"page_element", "parent_id"});
        LISTS.put("position_comments", new String[] {"position_comment", "parent_id"});
        LISTS.put("signees", new String[] {"signee", "parent_id"});
        LISTS.put("rosters", new String[] {"roster", null});
        LISTS.put("chat_messages", new String[] {"chat_message", null});
        LISTS.put("binders", new String[] {"user_binder", null});
        LISTS.put("contacts", new String[] {"contact", null});
        LISTS.put("teams", new String[] {"user_team", null});
        LISTS.put("call_logs", new String[] {"call_log", null});
        LISTS.put("xe_agents", new String[] {"xe_agent", null});
        LISTS.put("xe_entries", new String[] {"xe_entry", "parent_id"});
    }

    private final MxStore store = MxStore.getInstance();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private String domainUrl;

    /** Per request: its data, and the values of the immediate and final answers. */
    private static final class Ctx {
        final JsonRequest req;
        final Map<String, Object> result = new LinkedHashMap<>();
        final Map<String, Object> pending = new LinkedHashMap<>();

        Ctx(JsonRequest req) {
            this.req = req;
        }
    }

    public synchronized Outcome dispatch(JsonRequest req) {
        Ctx ctx = new Ctx(req);
        JsonResponse result;
        try {
            handle(ctx);
            result = new JsonResponse(req.getRequestId(), JsonResponse.ResponseCodeType.SUCCESS, 200, null,
                    new JsonResponseData(ctx.result));
        } catch (RequestError e) {
            result = new JsonResponse(req.getRequestId(), JsonResponse.ResponseCodeType.ERROR, e.code,
                    e.getMessage(), null);
        }
        JsonResponse immediate = new JsonResponse(req.getRequestId(), JsonResponse.ResponseCodeType.PENDING, 0, null,
                new JsonResponseData(ctx.pending));
        return new Outcome(immediate, result, pushes(store.drainChanges()));
    }

    /** Forgets a subscription; its listener is gone. */
    public synchronized void unsubscribe(String requestId) {
        subscriptions.remove(requestId);
    }

    private void handle(Ctx c) throws RequestError {
        String type = c.req.getType();
        if (!"USER_LOGIN".equals(type) && store.getCurrentUserId() == null) {
            throw new RequestError(401, "not logged in");
        }
        switch (type) {
            case "USER_LOGIN":
                userLogin(c);
                break;
            case "USER_LOGOUT":
                store.setCurrentUserId(null);
                break;
            case "USER_UPDATE_PROFILE":
                userUpdateProfile(c);
                break;
            case "USER_ADD_CONTACT":
                userAddContact(c);
                break;
            case "USER_CREATE_CALL_LOG":
                userCreateCallLog(c);
                break;
            case "USER_UPDATE_CALL_LOG":
                store.update(me(), item(c, me(), c.req.getItemId(), "call_log"),
                        pick(c, "call_status", "meet_id", "meet_board_id"));
                break;
            case "GET_ORG_GROUP_CAP":
                c.result.put("group_cap", copy(store.value(group(c), null, "group_cap")));
                break;
            case "SET_ORG_GROUP_CAP": {
                String groupId = group(c);
                Map<String, Object> cap = copy(store.value(groupId, null, "group_cap"));
                cap.putAll(copy(data(c, "group_cap")));
                store.update(groupId, null, values("group_cap", cap));
                break;
            }
            case "GET_ORG_HAS_PARTNER":
                c.result.put("has_partner", bool(store.value(group(c), null, "has_partner")));
                break;
            case "RETRIEVE_LIST":
                retrieveList(c);
                break;
            case "CREATE_BOARD":
                createBoard(c);
                break;
            case "BOARD_UPDATE":
                boardUpdate(c);
                break;
            case "BOARD_INVITE":
                boardInvite(c);
                break;
            case "BOARD_ACCEPT":
                boardAccept(c);
                break;
            case "BOARD_REMOVE_MEMBER":
            case "BOARD_UPDATE_MEMBER":
                boardUpdateMember(c);
                break;
            case "BOARD_LEAVE":
                boardLeave(c);
                break;
            case "BOARD_SET_ACCESSED":
                boardSetAccessed(c);
                break;
            case "BOARD_TYPING":
                store.event(binder(c), null, "TYPING");
                break;
            case "BOARD_SET_NOTIFICATION_OFF":
                boardSetNotificationOff(c);
                break;
            case "BOARD_CREATE_TAGS":
                boardCreateTags(c);
                break;
            case "REQUEST_PUBLIC_VIEW_URL":
                publicView(c);
                break;
            case "EMAIL_PUBLIC_VIEW_URL":
                emailPublicView(c);
                break;
            case "CREATE_WEBAPP_TOKEN":
                createWebAppToken(c);
                break;
            case "XE_AGENT_IMPORT_ENTRY":
                importXeEntry(c);
                break;
            case "XE_AGENT_REGISTER": {
                String agentId = store.newId("I");
                Map<String, Object> v = values("created_time", now());
                putIfSet(c, v, "name", "name");
                putIfSet(c, v, "is_online", "is_online");
                store.createItem(me(), agentId, "xe_agent", v);
                c.result.put("item_id", agentId);
                break;
            }
            case "XE_AGENT_ADD_ENTRY": {
                String entryId = store.newId("I");
                Map<String, Object> v = values("parent_id", c.req.getItemId(), "created_time", now());
                for (String key : new String[] {"name", "entry_type", "path", "mime_type", "size", "modified"}) {
                    putIfSet(c, v, key, key);
                }
                store.createItem(me(), entryId, "xe_entry", v);
                c.result.put("item_id", entryId);
                break;
            }
            case "SUBSCRIBE_BOARD":
                subscriptions.put(c.req.getRequestId(),
                        new Subscription(c.req.getRequestId(), "board", binder(c), null, null));
                break;
            case "CREATE_COMMENT":
                createComment(c);
                break;
            case "UPDATE_COMMENT":
            case "UPDATE_FLOW_COMMENT":
                updateComment(c);
                break;
            case "DELETE_COMMENT":
                deleteComment(c, binder(c), item(c, binder(c), c.req.getItemId(), "comment"));
                break;
            case "DELETE_FEED":
                deleteFeed(c);
                break;
            case "FEED_SET_FAVORITE":
                store.update(binder(c), item(c, binder(c), c.req.getItemId(), "feed"),
                        values("is_favorite", bool(data(c, "is_favorite"))));
                break;
            case "CREATE_FILE":
                createFile(c);
                break;
            case "CREATE_FOLDER":
                createFolder(c);
                break;
            case "DELETE_FILES":
                deleteFiles(c);
                break;
            case "COPY_FILES":
                copyFiles(c);
                break;
            case "CREATE_TODO":
                createTodo(c);
                break;
            case "CREATE_TRANSACTION":
                createTransaction(c);
                break;
            case "UPDATE_TODO":
                updateTodo(c);
                break;
            case "DELETE_TODO":
                deleteTodo(c);
                break;
            case "COPY_TODO":
                copyTodo(c);
                break;
            case "SUBSCRIBE_BOARD_FLOW":
                item(c, binder(c), c.req.getItemId(), "flow");
                subscriptions.put(c.req.getRequestId(),
                        new Subscription(c.req.getRequestId(), "flow", binder(c), c.req.getItemId(), null));
                break;
            case "UNSUBSCRIBE_BOARD_FLOW":
                break;
            case "GET_FLOW_FROM_ITEMOBJECT":
                c.result.put("flow_id", flowFor(binder(c), requireStr(c, "item_id")));
                break;
            case "BASIC_FLOW_REQUEST_SET_TODO":
                flowSetTodo(c);
                break;
            case "FLOW_REQUEST_UPDATE_FLOW_INFO":
                flowUpdateInfo(c);
                break;
            case "FLOW_SET_DUE_DATE":
                flowChange(c, "due_date", data(c, "due_time"), 622, "FLOW_UPDATED");
                break;
            case "FLOW_REQUEST_SET_REMINDER":
                flowChange(c, "reminder_time", data(c, "reminder_time"), 623, "FLOW_UPDATED");
                break;
            case "FLOW_REQUEST_SET_COMPLETE":
                boolean completed = bool(data(c, "is_completed"));
                flowChange(c, "is_completed", completed, completed ? 625 : 626, "FLOW_TODO_UPDATED");
                break;
            case "FLOW_BOOKMARK":
                flowBookmark(c);
                break;
            case "BOARD_REQUEST_ASSIGN_FLOW":
                assign(c, "flow", 624, "FLOW_TODO_UPDATED");
                break;
            case "CREATE_FLOW_COMMENT":
            case "UPLOAD_FLOW_COMMENT":
                createFlowComment(c);
                break;
            case "DELETE_FLOW_COMMENT": {
                String binderId = binder(c);
                item(c, binderId, c.req.getItemId(), "flow");
                deleteComment(c, binderId, item(c, binderId, requireStr(c, "comment_id"), "comment"));
                break;
            }
            case "FLOW_UPLOAD_ATTACHMENT":
                flowUploadAttachment(c);
                break;
            case "FLOW_CREATE_REFERENCE":
                createReferences(c);
                break;
            case "FLOW_DELETE_REFERENCE":
                deleteReferences(c);
                break;
            case "CREATE_FLOW_CHECKLIST":
                createChecklist(c);
                break;
            case "UPDATE_FLOW_CHECKLIST":
                updateChecklist(c);
                break;
            case "DELETE_FLOW_CHECKLIST":
                deleteChecklist(c);
                break;
            case "CREATE_FLOW_CHECKLIST_TASK":
                createChecklistTask(c);
                break;
            case "UPDATE_FLOW_CHECKLIST_TASK":
                updateChecklistTask(c);
                break;
            case "DELETE_FLOW_CHECKLIST_TASK":
                deleteChecklistTask(c);
                break;
            case "CREATE_CHECKLIST_TEMPLATE":
                createChecklistTemplate(c);
                break;
            case "UPDATE_CHECKLIST_TEMPLATE":
                updateChecklistTemplate(c);
                break;
            case "DELETE_CHECKLIST_TEMPLATE":
                store.markDeleted(binder(c), item(c, binder(c), c.req.getItemId(), "checklist_template"));
                break;
            case "SIGNATURE_FILE_SET_SIGNEES":
                setSignees(c);
                break;
            case "UPDATE_SIGNEE":
                updateSignee(c);
                break;
            case "SIGNEE_SUBMIT":
            case "SIGNEE_DECLINE":
                submitSignee(c, "SIGNEE_DECLINE".equals(type));
                break;
            case "CREATE_PAGE_ELEMENT":
                createPageElement(c);
                break;
            case "DELETE_PAGE_ELEMENT":
                requireWrite(binder(c));
                store.markDeleted(binder(c), item(c, binder(c), c.req.getItemId(), "page_element"));
                break;
            case "MEET_START":
                meetStart(c);
                break;
            case "MEET_JOIN":
                meetJoin(c);
                break;
            case "MEET_LEAVE":
                meetLeave(c);
                break;
            case "MEET_END":
                meetEnd(c);
                break;
            case "MEET_LOCK":
                store.update(binder(c), null, values("is_locked", bool(data(c, "is_locked"))));
                break;
            case "MEET_SET_HOST":
                meetMoveRole(c, "is_host");
                break;
            case "MEET_SET_PRESENTER":
                meetMoveRole(c, "is_presenter");
                break;
            case "MEET_EXPEL":
                store.update(binder(c), item(c, binder(c), requireStr(c, "roster_id"), "roster"),
                        values("invited_state", "LEFT", "left_time", now(), "is_waiting", false));
                break;
            case "MEET_APPROVE":
                store.update(binder(c), item(c, binder(c), requireStr(c, "roster_id"), "roster"),
                        values("is_waiting", false));
                break;
            case "MEET_KNOCK":
                meetKnock(c);
                break;
            case "MEET_INVITE":
                meetInvite(c);
                break;
            case "MEET_SEND_CHAT":
                meetSendChat(c);
                break;
            case "MEET_SET_AUDIO":
                meetSetState(c, "in_voip", "is_voip_muted");
                break;
            case "MEET_SET_VIDEO":
                meetSetState(c, "is_video_on");
                break;
            case "MEET_SET_SCREEN_SHARE":
                meetSetState(c, "is_sharing", "is_paused");
                break;
            case "MEET_SET_SHARING_PAGE":
                meetSetState(c, "page_id");
                break;
            case "MUTE_V2":
            case "UNMUTE_V2":
                for (String rosterId : strs(data(c, "roster_ids"))) {
                    store.update(binder(c), item(c, binder(c), rosterId, "roster"),
                            values("is_voip_muted", "MUTE_V2".equals(type)));
                }
                break;
            case "MUTE_ALL_V2": {
                String binderId = binder(c);
                for (String rosterId : store.itemIds(binderId, "roster")) {
                    if (!store.getCurrentUserId().equals(str(store.value(binderId, rosterId, "user_id")))) {
                        store.update(binderId, rosterId, values("is_voip_muted", true));
                    }
                }
                break;
            }
            case "ROSTER_SET_TAG":
                store.update(binder(c), item(c, binder(c), c.req.getItemId(), "roster"), values("tag", data(c, "tag")));
                break;
            case "SET_RECORDING_STATE":
                store.update(binder(c), null, values("recording_state", toLong(data(c, "state"))));
                break;
            default:
                throw new RequestError(400, "unknown request type " + type);
        }
    }

    // ---- users ----

    private void userLogin(Ctx c) throws RequestError {
        String uniqueId = requireStr(c, "unique_id");
        String orgId = str(data(c, "org_id"));
        String userId = null;
        for (String id : store.objectIds("user")) {
            if (uniqueId.equals(str(store.value(id, null, "unique_id")))
                    && (orgId == null || orgId.equals(str(store.value(id, null, "org_id"))))) {
                userId = id;
            }
        }
        Map<String, Object> profile = pick(c, "unique_id", "org_id", "first_name", "last_name", "email",
                "phone_number");
        if (userId == null) {
            userId = store.newId("U");
            store.createObject(userId, "user", profile);
        } else {
            store.update(userId, null, profile);
        }
        if (orgId != null && !store.exists(orgId, null)) {
            // A new org starts with the server's default board privileges (owner, editor, viewer).
            Map<String, Object> org = pick(c, "org_name");
            org.put("group_cap", values("board_owner_privileges", 16380L, "board_editor_privileges", 16364L,
                    "board_viewer_privileges", 12288L));
            store.createObject(orgId, "group", org);
        }
        if (orgId != null && store.findItems(orgId, "member", "user_id", userId).isEmpty()) {
            store.createItem(orgId, store.newId("I"), "member", values("user_id", userId));
        }
        store.setCurrentUserId(userId);
        c.result.put("user_id", userId);
    }

    private void userUpdateProfile(Ctx c) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String key : new String[] {"first_name", "last_name", "email", "phone_number", "work_phone_number",
                "ext_phone_number", "picture", "job_title", "timezone", "initials_text", "signature_path"}) {
            if (c.req.getDataItems().containsKey(key)) {
                v.put(key, data(c, key));
            }
        }
        if (v.containsKey("picture")) {
            v.put("picture_sequence", toLong(store.value(me(), null, "picture_sequence")) + 1);
        }
        store.update(me(), null, v);
    }

    private void userAddContact(Ctx c) throws RequestError {
        String userId = requireStr(c, "user_id");
        requireObject(userId);
        List<String> existing = store.findItems(me(), "contact", "user_id", userId);
        String itemId;
        if (existing.isEmpty()) {
            itemId = store.newId("I");
            store.createItem(me(), itemId, "contact", values("user_id", userId, "created_time", now()));
        } else {
            itemId = existing.get(0);
        }
        c.result.put("item_id", itemId);
    }

    private void userCreateCallLog(Ctx c) {
        String itemId = store.newId("I");
        Map<String, Object> v = pick(c, "call_id", "call_type", "call_status", "meet_id", "peer_user_id",
                "peer_first_name", "peer_last_name", "peer_sip_address", "peer_client_type", "start_time");
        v.put("sequence", nextSequence(me()));
        store.createItem(me(), itemId, "call_log", v);
        c.result.put("item_id", itemId);
    }

    /** The group asked for: group_id names a group, or a user whose org group is meant. */
    private String group(Ctx c) throws RequestError {
        String id = requireStr(c, "group_id");
        if ("user".equals(store.value(id, null, "type"))) {
            id = str(store.value(id, null, "org_id"));
        }
        if (id == null || !"group".equals(store.value(id, null, "type"))) {
            throw new RequestError(404, "no such group");
        }
        return id;
    }

    // ---- lists ----

    private void retrieveList(Ctx c) throws RequestError {
        String property = requireStr(c, "property");
        String objectId = c.req.getObjectId();
        requireObject(objectId);
        List<Map<String, Object>> entries = new ArrayList<>();
        if ("todos".equals(property) && "user".equals(store.value(objectId, null, "type"))) {
            for (String[] todo : myTodos(objectId)) {
                Map<String, Object> e = entry(todo[0], todo[1]);
                e.put("type", store.value(todo[0], todo[1], "type"));
                entries.add(e);
            }
        } else {
            String[] list = LISTS.get(property);
            if (list == null) {
                throw new RequestError(400, "unknown list " + property);
            }
            for (String id : listIds(objectId, c.req.getItemId(), parentKey(property, list, objectId, c.req.getItemId()))) {
                Map<String, Object> e = entry(objectId, id);
                Object seq = store.value(objectId, id, "sequence");
                if (seq != null) {
                    e.put("sequence", seq);
                }
                entries.add(e);
            }
            entries = page(c, entries);
        }
        c.result.put(property, entries);
        if (c.req.isSubscribe()) {
            subscriptions.put(c.req.getRequestId(),
                    new Subscription(c.req.getRequestId(), "list", objectId, c.req.getItemId(), property));
        }
    }

    private List<String> listIds(String objectId, String itemId, String[] list) {
        if (list[1] == null) {
            return store.itemIds(objectId, list[0]);
        }
        return store.findItems(objectId, list[0], list[1], itemId);
    }

    /** The list's type and parent key; a todo's activities are the feeds naming it in todo_id. */
    private String[] parentKey(String property, String[] list, String objectId, String itemId) {
        if ("activities".equals(property) && itemId != null && "todo".equals(store.value(objectId, itemId, "type"))) {
            return new String[] {list[0], "todo_id"};
        }
        return list;
    }

    /** sequence with backward/forward counts, or backward alone for the latest entries. */
    private List<Map<String, Object>> page(Ctx c, List<Map<String, Object>> entries) {
        Object backward = data(c, "backward");
        Object forward = data(c, "forward");
        if (backward == null && forward == null) {
            return entries;
        }
        Object anchor = data(c, "sequence");
        long base = anchor == null ? Long.MAX_VALUE : toLong(anchor);
        List<Map<String, Object>> before = new ArrayList<>();
        List<Map<String, Object>> after = new ArrayList<>();
        for (Map<String, Object> e : entries) {
            long seq = toLong(e.get("sequence"));
            if (seq < base) {
                before.add(e);
            } else if (seq > base) {
                after.add(e);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        if (backward != null) {
            int n = (int) toLong(backward);
            result.addAll(before.subList(Math.max(0, before.size() - n), before.size()));
        }
        if (forward != null) {
            int n = (int) toLong(forward);
            result.addAll(after.subList(0, Math.min(n, after.size())));
        }
        return result;
    }

    /** [binder id, item id] of the open todos and todo flows of the user's binders that concern the user. */
    private List<String[]> myTodos(String userId) {
        List<String[]> result = new ArrayList<>();
        for (String ub : store.itemIds(userId, "user_binder")) {
            String binderId = str(store.value(userId, ub, "binder_id"));
            for (String type : new String[] {"todo", "flow"}) {
                for (String id : store.itemIds(binderId, type)) {
                    Map<String, Object> p = store.props(binderId, id);
                    boolean isTodo = "todo".equals(type) || bool(p.get("is_todo"));
                    boolean mine = userId.equals(str(p.get("assignee_id"))) || userId.equals(str(p.get("creator_id")));
                    if (isTodo && mine) {
                        result.add(new String[] {binderId, id});
                    }
                }
            }
        }
        return result;
    }

    // ---- binders ----

    private void createBoard(Ctx c) {
        String binderId = store.newId("B");
        Map<String, Object> v = pick(c, "name", "description", "is_conversation", "is_private");
        v.put("owner_id", me());
        v.put("created_time", now());
        v.put("updated_time", now());
        store.createObject(binderId, "binder", v);
        addMember(binderId, me(), 300, 20);
        for (String userId : strs(data(c, "user_ids"))) {
            if (!userId.equals(me()) && store.exists(userId, null)) {
                addMember(binderId, userId, 200, 20);
            }
        }
        feed(binderId, 100, values());
        c.result.put("board_id", binderId);
        c.pending.put("board_id", binderId);
    }

    private void boardUpdate(Ctx c) throws RequestError {
        String binderId = binder(c);
        Map<String, Object> v = pick(c, "name", "description", "is_member_approve_enabled");
        v.put("updated_time", now());
        store.update(binderId, null, v);
        if (v.containsKey("name")) {
            feed(binderId, 101, values());
        }
    }

    private void boardInvite(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        int access = data(c, "access_type") == null ? 200 : (int) toLong(data(c, "access_type"));
        List<String> invited = new ArrayList<>();
        List<String> userIds = strs(data(c, "user_ids"));
        for (String email : strs(data(c, "emails"))) {
            userIds.add(userByEmail(email));
        }
        for (String userId : userIds) {
            requireObject(userId);
            String memberId = memberItem(binderId, userId);
            if (memberId == null) {
                addMember(binderId, userId, access, 10);
                invited.add(userId);
            } else if (toLong(store.value(binderId, memberId, "status")) == 30) {
                store.update(binderId, memberId, values("status", 10L, "access_type", (long) access));
                addUserBinder(userId, binderId);
                invited.add(userId);
            }
        }
        if (!invited.isEmpty() && !bool(data(c, "suppress_feed"))) {
            feed(binderId, 502, values("effected_user_id", invited.get(0), "effected_user_ids", invited));
        }
    }

    /** The signed-in user's pending invitation accepted: a member from now on. */
    private void boardAccept(Ctx c) throws RequestError {
        String binderId = binder(c);
        String memberId = memberItem(binderId, me());
        if (memberId == null || toLong(store.value(binderId, memberId, "status")) != 10) {
            throw new RequestError(404, "not invited");
        }
        store.update(binderId, memberId, values("status", 20L));
    }

    /** Another member (user_id) removed, or given the access_type, by an editor or the owner; the owner stays. */
    private void boardUpdateMember(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        String userId = requireStr(c, "user_id");
        String memberId = memberItem(binderId, userId);
        if (memberId == null || toLong(store.value(binderId, memberId, "access_type")) == 300) {
            throw new RequestError(403, "not a member to change");
        }
        if ("BOARD_UPDATE_MEMBER".equals(c.req.getType())) {
            store.update(binderId, memberId, values("access_type", toLong(data(c, "access_type"))));
            return;
        }
        store.update(binderId, memberId, values("status", 30L));
        for (String ub : store.findItems(userId, "user_binder", "binder_id", binderId)) {
            store.markDeleted(userId, ub);
        }
    }

    private void boardLeave(Ctx c) throws RequestError {
        String binderId = binder(c);
        String memberId = memberItem(binderId, me());
        if (memberId == null) {
            throw new RequestError(404, "not a member");
        }
        store.update(binderId, memberId, values("status", 30L));
        for (String ub : store.findItems(me(), "user_binder", "binder_id", binderId)) {
            store.markDeleted(me(), ub);
        }
        feed(binderId, 501, values());
    }

    private void boardSetAccessed(Ctx c) throws RequestError {
        String binderId = binder(c);
        String memberId = memberItem(binderId, me());
        if (memberId != null) {
            store.update(binderId, memberId, values("accessed_time", now()));
        }
        for (String ub : store.findItems(me(), "user_binder", "binder_id", binderId)) {
            store.update(me(), ub, values("accessed_time", now()));
        }
    }

    /** Keeps the signed-in member's choice; the server's notifier reads it. */
    private void boardSetNotificationOff(Ctx c) throws RequestError {
        String binderId = binder(c);
        String memberId = memberItem(binderId, me());
        if (memberId == null) {
            throw new RequestError(404, "not a member");
        }
        Map<String, Object> v = values("is_notification_off", bool(data(c, "is_notification_off")));
        store.update(binderId, memberId, v);
        for (String ub : store.findItems(me(), "user_binder", "binder_id", binderId)) {
            store.update(me(), ub, v);
        }
    }

    /** Adds the tags to the binder's tags, replacing those of the same name. */
    private void boardCreateTags(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        Map<String, Object> tags = copy(store.value(binderId, null, "tags"));
        tags.putAll(copy(data(c, "tags")));
        store.update(binderId, null, values("tags", tags, "updated_time", now()));
    }

    // ---- public links and web apps ----

    private static MxRequestDispatcher latest;
    private java.util.function.Consumer<Outcome> onServed;

    public MxRequestDispatcher() {
        synchronized (MxRequestDispatcher.class) {
            latest = this;
        }
    }

    /**
     * A request the company's server makes of the collaboration server for one of its users (the
     * two stand for one backend here): answered from the store as that user would be, in turn
     * with the SDK's own requests; its changes go to the SDK's subscribers through the consumer set
     * with setOnServed (else with the SDK's next request). USER_LOGIN finds or creates the user
     * without signing it in.
     */
    public static JsonResponse serve(String userId, JsonRequest req) {
        MxRequestDispatcher d;
        synchronized (MxRequestDispatcher.class) {
            d = latest != null ? latest : new MxRequestDispatcher();
        }
        synchronized (d) {
            String signedIn = d.store.getCurrentUserId();
            d.store.setCurrentUserId(userId);
            Ctx ctx = new Ctx(req);
            JsonResponse result;
            try {
                d.handle(ctx);
                result = new JsonResponse(req.getRequestId(), JsonResponse.ResponseCodeType.SUCCESS, 200, null,
                        new JsonResponseData(ctx.result));
            } catch (RequestError e) {
                result = new JsonResponse(req.getRequestId(), JsonResponse.ResponseCodeType.ERROR, e.code,
                        e.getMessage(), null);
            } finally {
                d.store.setCurrentUserId(signedIn);
            }
            if (d.onServed != null) {
                d.onServed.accept(new Outcome(null, result, d.pushes(d.store.drainChanges())));
            }
            return result;
        }
    }

    /** Takes the pushes of the requests served for the company's server. */
    public synchronized void setOnServed(java.util.function.Consumer<Outcome> onServed) {
        this.onServed = onServed;
    }

    /** The server address the links are made on (the domain the SDK was started with). */
    public synchronized void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    /** The SDK's domain, or this machine's when it was started without one. */
    private String domain() {
        return domainUrl == null || domainUrl.isEmpty() ? "https://localhost" : domainUrl;
    }

    /**
     * Makes a "public_view" item for the resource (resource_id: a file, page or original) or the
     * files, pages or folder named, with a token that opens it without signing in. Returns its id.
     */
    private String newPublicView(Ctx c, String binderId) throws RequestError {
        Map<String, Object> v = values("creator_id", me(), "created_time", now(),
                "token", java.util.UUID.randomUUID().toString().replace("-", ""));
        List<String> targets = new ArrayList<>();
        String resourceId = str(data(c, "resource_id"));
        if (resourceId != null) {
            v.put("resource_id", item(c, binderId, resourceId, null));
            targets.add(resourceId);
        }
        String folderId = str(data(c, "folder_id"));
        if (folderId != null) {
            v.put("folder_id", item(c, binderId, folderId, "folder"));
            targets.add(folderId);
        }
        for (String key : new String[] {"files", "pages"}) {
            List<String> ids = strs(data(c, key));
            for (String id : ids) {
                item(c, binderId, id, null);
            }
            if (!ids.isEmpty()) {
                v.put(key, ids);
                targets.addAll(ids);
            }
        }
        if (targets.isEmpty()) {
            throw new RequestError(400, "nothing to share");
        }
        Map<String, Object> first = store.props(binderId, targets.get(0));
        Object name = first.get("name");
        if (name == null && first.get("parent_id") != null) {
            name = store.value(binderId, str(first.get("parent_id")), "name");
        }
        v.put("name", name);
        String viewId = store.newId("I");
        store.createItem(binderId, viewId, "public_view", v);
        return viewId;
    }

    /** REQUEST_PUBLIC_VIEW_URL: view_url, picture_url and download_url of a new public view. */
    private void publicView(Ctx c) throws RequestError {
        String binderId = binder(c);
        String viewId = newPublicView(c, binderId);
        String token = str(store.value(binderId, viewId, "token"));
        String base = domain() + "/view/" + token;
        Object name = store.value(binderId, viewId, "name");
        c.result.put("view_url", base);
        c.result.put("picture_url", base + "/picture");
        c.result.put("download_url", base + "/download?name="
                + java.net.URLEncoder.encode(name == null ? "" : String.valueOf(name),
                java.nio.charset.StandardCharsets.UTF_8) + "&t=" + token);
    }

    /** EMAIL_PUBLIC_VIEW_URL: a new public view and a "public_view_email" item the mailer sends. */
    private void emailPublicView(Ctx c) throws RequestError {
        String binderId = binder(c);
        List<String> emails = strs(data(c, "emails"));
        if (emails.isEmpty()) {
            throw new RequestError(400, "emails is required");
        }
        String viewId = newPublicView(c, binderId);
        store.createItem(binderId, store.newId("I"), "public_view_email", values("view_id", viewId,
                "emails", emails, "message", str(data(c, "message")), "creator_id", me(), "created_time", now()));
    }

    /**
     * CREATE_WEBAPP_TOKEN (item: a bot's feed): a "webapp_token" item of the signed-in user for the
     * feed's bot; the answer's token is the link that signs the user in to the bot's web app.
     */
    private void createWebAppToken(Ctx c) throws RequestError {
        String binderId = binder(c);
        String feedId = item(c, binderId, c.req.getItemId(), "feed");
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        store.createItem(me(), store.newId("I"), "webapp_token", values("token", token, "binder_id", binderId,
                "feed_id", feedId, "bot_id", store.value(binderId, feedId, "actor_id"), "created_time", now()));
        c.result.put("token", domain() + "/webapp/" + binderId
                + "?t=" + token);
    }

    /**
     * XE_AGENT_IMPORT_ENTRY (object: the user; item: a file entry of an agent): the agent copies
     * the file into the binder to_board_id, where it arrives as an uploaded file.
     */
    private void importXeEntry(Ctx c) throws RequestError {
        String entryId = item(c, me(), c.req.getItemId(), "xe_entry");
        item(c, me(), requireStr(c, "agent_id"), "xe_agent");
        Map<String, Object> entry = store.props(me(), entryId);
        if (toLong(entry.get("entry_type")) != 2) {
            throw new RequestError(400, "not a file");
        }
        JsonRequest upload = new JsonRequest("CREATE_FILE");
        upload.setObjectId(requireStr(c, "to_board_id"));
        upload.addDataItem("name", entry.get("name"));
        upload.addDataItem("path", entry.get("path"));
        upload.addDataItem("content_type", entry.get("mime_type"));
        Ctx created = new Ctx(upload);
        createFile(created);
        c.result.putAll(created.result);
    }

    private void addMember(String binderId, String userId, int access, int status) {
        store.createItem(binderId, store.newId("I"), "member", values("user_id", userId, "access_type", (long) access,
                "status", (long) status, "created_time", now()));
        addUserBinder(userId, binderId);
    }

    private void addUserBinder(String userId, String binderId) {
        if (store.findItems(userId, "user_binder", "binder_id", binderId).isEmpty()) {
            store.createItem(userId, store.newId("I"), "user_binder", values("binder_id", binderId, "created_time", now()));
        }
    }

    private String memberItem(String binderId, String userId) {
        List<String> ids = store.findItems(binderId, "member", "user_id", userId);
        return ids.isEmpty() ? null : ids.get(0);
    }

    // ---- comments and feeds ----

    private void createComment(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        String parentId = c.req.getItemId();
        int feedType = 102;
        if (parentId != null) {
            Object parentType = store.value(binderId, parentId, "type");
            if ("page".equals(parentType)) {
                feedType = 260;
            } else if ("todo".equals(parentType)) {
                feedType = 605;
            } else if ("comment".equals(parentType) || "file".equals(parentType)) {
                // A reply to a message or a file goes to its thread.
                String flowId = flowFor(binderId, parentId);
                String commentId = newComment(c, binderId, flowId);
                String feedId = feed(binderId, 630, values("flow_id", flowId, "comment_id", commentId,
                        "is_flow_reply", true));
                store.event(binderId, flowId, "FLOW_UPDATED");
                c.result.put("item_id", commentId);
                c.result.put("feed_id", feedId);
                c.pending.put("item_id", commentId);
                c.pending.put("feed_id", feedId);
                return;
            } else {
                throw new RequestError(404, "no page, todo, message or file " + parentId);
            }
        }
        String commentId = newComment(c, binderId, parentId);
        if (parentId == null) {
            // A message is the base of its own thread, which its replies go to.
            store.createItem(binderId, store.newId("I"), "flow", values("base_object_id", commentId, "name",
                    store.value(binderId, commentId, "text"), "creator_id", me(), "created_time", now(),
                    "updated_time", now(), "sequence", nextSequence(binderId)));
        }
        String feedKey = feedType == 605 ? "todo_id" : feedType == 260 ? "page_ids" : null;
        Map<String, Object> f = values("comment_id", commentId);
        if (feedKey != null) {
            f.put(feedKey, feedType == 260 ? Collections.singletonList(parentId) : parentId);
        }
        if (feedType == 260) {
            f.put("flow_id", flowFor(binderId, parentId)); // a page's comment is in the page's thread
        }
        String feedId = feed(binderId, feedType, f);
        c.result.put("item_id", commentId);
        c.result.put("feed_id", feedId);
        c.pending.put("item_id", commentId);
        c.pending.put("feed_id", feedId);
    }

    /** A comment under the parent with the request's text, rich text, voice file and mentions. */
    private String newComment(Ctx c, String binderId, String parentId) {
        String commentId = store.newId("I");
        Map<String, Object> v = values("creator_id", me(), "created_time", now(), "updated_time", now());
        if (parentId != null) {
            v.put("parent_id", parentId);
        }
        putIfSet(c, v, "text", "text");
        putIfSet(c, v, "rich_text", "rich_text");
        putIfSet(c, v, "mentioned_user_ids", "mentioned_user_ids");
        putIfSet(c, v, "path", "media_path");
        putIfSet(c, v, "duration", "media_duration");
        store.createItem(binderId, commentId, "comment", v);
        return commentId;
    }

    private void updateComment(Ctx c) throws RequestError {
        String binderId = binder(c);
        String commentId = item(c, binderId, c.req.getItemId(), "comment");
        requireOwn(binderId, commentId);
        Map<String, Object> v = values("is_modified", true, "updated_time", now());
        putIfSet(c, v, "text", "text");
        putIfSet(c, v, "rich_text", "rich_text");
        putIfSet(c, v, "mentioned_user_ids", "mentioned_user_ids");
        store.update(binderId, commentId, v);
        for (String feedId : store.findItems(binderId, "feed", "comment_id", commentId)) {
            store.update(binderId, feedId, values("updated_time", now()));
        }
        touchFlowOf(binderId, str(store.value(binderId, commentId, "parent_id")));
    }

    private void deleteComment(Ctx c, String binderId, String commentId) throws RequestError {
        requireOwn(binderId, commentId);
        String parentId = str(store.value(binderId, commentId, "parent_id"));
        Object parentType = parentId == null ? null : store.value(binderId, parentId, "type");
        store.markDeleted(binderId, commentId);
        for (String feedId : store.findItems(binderId, "feed", "comment_id", commentId)) {
            store.markDeleted(binderId, feedId);
        }
        int feedType = "flow".equals(parentType) ? 638 : "page".equals(parentType) ? 262 : "todo".equals(parentType) ? 602 : 104;
        Map<String, Object> f = values("comment_id", commentId);
        if ("flow".equals(parentType)) {
            f.put("flow_id", parentId);
        }
        feed(binderId, feedType, f);
        touchFlowOf(binderId, parentId);
    }

    private void deleteFeed(Ctx c) throws RequestError {
        String binderId = binder(c);
        String feedId = item(c, binderId, c.req.getItemId(), "feed");
        if (bool(data(c, "delete_content"))) {
            for (String key : new String[] {"comment_id", "todo_id"}) {
                String id = str(store.value(binderId, feedId, key));
                if (id != null) {
                    store.markDeleted(binderId, id);
                }
            }
            for (String fileId : strs(store.value(binderId, feedId, "file_ids"))) {
                deleteFile(binderId, fileId);
            }
        }
        store.markDeleted(binderId, feedId);
    }

    // ---- files and folders ----

    /** Where the core keeps uploaded bytes (the app's files folder); set by MxBinderSdk.init. */
    private java.io.File filesDir;
    private android.content.ContentResolver resolver;

    public void setContext(android.content.Context context) {
        filesDir = new java.io.File(context.getFilesDir(), "mxcore");
        resolver = context.getContentResolver();
    }

    /** Copies the upload at path (a file or a content:// or file:// uri) into the core's folder; its new path. */
    private String keep(String path, String resourceId, String name) {
        if (filesDir == null || !(filesDir.isDirectory() || filesDir.mkdirs())) {
            return path;
        }
        java.io.File kept = new java.io.File(filesDir, resourceId + "_" + name.replace('/', '_'));
        try (java.io.InputStream in = path.contains("://") ? resolver.openInputStream(android.net.Uri.parse(path))
                : new java.io.FileInputStream(path);
             java.io.OutputStream out = new java.io.FileOutputStream(kept)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return kept.getAbsolutePath();
        } catch (java.io.IOException | RuntimeException e) {
            return path;
        }
    }

    private void createFile(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        String folderId = str(data(c, "folder_id"));
        if (folderId != null) {
            item(c, binderId, folderId, "folder");
        }
        String path = str(data(c, "path"));
        String name = str(data(c, "name"));
        if (name == null || name.isEmpty()) {
            name = path != null ? path.substring(path.lastIndexOf('/') + 1) : str(data(c, "url"));
        }
        if (name == null) {
            throw new RequestError(400, "no name, path or url");
        }
        String fileId = str(data(c, "upload_file_id"));
        if (fileId == null) {
            fileId = store.newId("I");
        }
        Map<String, Object> fv = values("name", name, "creator_id", me(), "created_time", now(), "updated_time", now());
        if (folderId != null) {
            fv.put("parent_id", folderId);
        }
        store.createItem(binderId, fileId, "file", fv);
        String resourceId = null;
        if (path != null) {
            resourceId = store.newId("I");
            // The core keeps the uploaded bytes itself: the client's copy may be a content:// uri or a
            // cache file its upload task deletes.
            path = keep(path, resourceId, name);
            java.io.File f = new java.io.File(path);
            store.createItem(binderId, resourceId, "resource", values("parent_id", fileId, "name",
                    name, "path", path, "content_type", data(c, "content_type"),
                    "content_length", f.length(), "creator_id", me(), "sequence", nextSequence(binderId)));
            store.update(binderId, fileId, values("resource_id", resourceId));
        }
        int pageType = data(c, "page_type") == null ? pageTypeOf(path != null ? path : name)
                : (int) toLong(data(c, "page_type"));
        String pageId = store.newId("I");
        Map<String, Object> pv = values("parent_id", fileId, "page_type", (long) pageType, "creator_id", me(),
                "created_time", now(), "updated_time", now(), "sequence", nextSequence(binderId));
        putIfSet(c, pv, "url", "url");
        putIfSet(c, pv, "width", "width");
        putIfSet(c, pv, "height", "height");
        putIfSet(c, pv, "thumbnail_path", "thumbnail_path");
        putIfSet(c, pv, "tags", "tags");
        putIfSet(c, pv, "description", "description");
        if (path != null) {
            pv.put(pageType == 0 || pageType == 10 ? "background_path" : "vector_path", path);
        }
        store.createItem(binderId, pageId, "page", pv);
        Map<String, Object> f = values("file_ids", list(fileId), "page_ids", list(pageId), "file_name", name);
        if (resourceId != null) {
            f.put("resource_id", resourceId);
        }
        String feedId = data(c, "upload_id") != null ? str(data(c, "upload_id")) : null;
        if (!bool(data(c, "suppress_feed"))) {
            feed(binderId, 200, f, feedId);
        }
        c.result.put("file_id", fileId);
        c.result.put("page_id", pageId);
        c.pending.put("file_id", fileId);
        c.pending.put("page_id", pageId);
    }

    private void createFolder(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        String name = requireStr(c, "name");
        String parentId = str(data(c, "folder_id"));
        if (parentId != null) {
            item(c, binderId, parentId, "folder");
        }
        String folderId = store.newId("I");
        Map<String, Object> v = values("name", name, "creator_id", me(), "created_time", now());
        if (parentId != null) {
            v.put("parent_id", parentId);
        }
        store.createItem(binderId, folderId, "folder", v);
        feed(binderId, 700, values("folder_name", name));
        c.result.put("item_id", folderId);
    }

    private void deleteFiles(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        List<String> deleted = new ArrayList<>();
        for (String fileId : strs(data(c, "files"))) {
            deleteFile(binderId, item(c, binderId, fileId, null));
            deleted.add(fileId);
        }
        if (!deleted.isEmpty()) {
            feed(binderId, 250, values("file_ids", deleted));
        }
        for (String folderId : strs(data(c, "folders"))) {
            String name = str(store.value(binderId, item(c, binderId, folderId, "folder"), "name"));
            deleteFolder(binderId, folderId);
            feed(binderId, 703, values("folder_name", name));
        }
    }

    private void deleteFile(String binderId, String fileId) {
        for (String pageId : store.findItems(binderId, "page", "parent_id", fileId)) {
            store.markDeleted(binderId, pageId);
        }
        store.markDeleted(binderId, fileId);
    }

    private void deleteFolder(String binderId, String folderId) {
        for (String fileId : store.findItems(binderId, "file", "parent_id", folderId)) {
            deleteFile(binderId, fileId);
        }
        for (String sub : store.findItems(binderId, "folder", "parent_id", folderId)) {
            deleteFolder(binderId, sub);
        }
        store.markDeleted(binderId, folderId);
    }

    private void copyFiles(Ctx c) throws RequestError {
        String from = binder(c);
        String to = str(data(c, "to_board_id"));
        if (to == null) {
            to = from;
        }
        requireObject(to);
        requireWrite(to);
        String toFolder = str(data(c, "to_folder_id"));
        List<String> sources = new ArrayList<>(strs(data(c, "files")));
        for (String pageId : strs(data(c, "pages"))) {
            sources.add(item(c, from, pageId, "page"));
        }
        List<Map<String, Object>> copied = new ArrayList<>();
        List<String> copiedIds = new ArrayList<>();
        for (String sourceId : sources) {
            String newFileId = copyFile(c, from, sourceId, to, toFolder);
            copied.add(entry(to, newFileId));
            copiedIds.add(newFileId);
        }
        if (!copiedIds.isEmpty() && !bool(data(c, "suppress_feed"))) {
            feed(to, 272, values("file_ids", copiedIds, "file_name", str(store.value(to, copiedIds.get(0), "name"))));
        }
        c.result.put("files", copied);
    }

    /** Copies a file with its pages and original, or a single page as a new file. */
    private String copyFile(Ctx c, String from, String sourceId, String to, String toFolder) throws RequestError {
        Map<String, Object> source = store.props(from, item(c, from, sourceId, null));
        boolean isPage = "page".equals(source.get("type"));
        String fileId = store.newId("I");
        Map<String, Object> fv = values("name", isPage ? store.value(from, str(source.get("parent_id")), "name")
                : source.get("name"), "creator_id", me(), "created_time", now(), "updated_time", now());
        if (toFolder != null) {
            fv.put("parent_id", toFolder);
        }
        store.createItem(to, fileId, "file", fv);
        String resourceId = str(isPage ? store.value(from, str(source.get("parent_id")), "resource_id")
                : source.get("resource_id"));
        if (resourceId != null) {
            Map<String, Object> r = store.props(from, resourceId);
            if (r != null) {
                String newResourceId = store.newId("I");
                r.remove("type");
                r.put("parent_id", fileId);
                store.createItem(to, newResourceId, "resource", r);
                store.update(to, fileId, values("resource_id", newResourceId));
            }
        }
        List<String> pages = isPage ? list(sourceId) : store.findItems(from, "page", "parent_id", sourceId);
        for (String pageId : pages) {
            Map<String, Object> p = store.props(from, pageId);
            p.remove("type");
            p.put("parent_id", fileId);
            p.put("sequence", nextSequence(to));
            p.put("creator_id", me());
            store.createItem(to, store.newId("I"), "page", p);
        }
        return fileId;
    }

    // ---- e-sign ----

    /** Replaces the signers of a document and starts its signing (sign status 20). */
    private void setSignees(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        String fileId = item(c, binderId, c.req.getItemId(), null);
        if ("file".equals(store.value(binderId, fileId, "type"))) {
            fileId = newSignatureFile(binderId, fileId);
        }
        for (String signeeId : store.findItems(binderId, "signee", "parent_id", fileId)) {
            store.markDeleted(binderId, signeeId);
        }
        long order = 1;
        for (String userId : strs(data(c, "user_ids"))) {
            store.createItem(binderId, store.newId("I"), "signee", values("parent_id", fileId, "user_id", userId,
                    "status", order == 1 ? 2L : 1L, "order_number", order++, "updated_time", now()));
        }
        for (String email : strs(data(c, "emails"))) {
            store.createItem(binderId, store.newId("I"), "signee", values("parent_id", fileId, "email", email,
                    "status", order == 1 ? 2L : 1L, "order_number", order++, "updated_time", now()));
        }
        store.update(binderId, fileId, values("sign_status", 20L, "sign_by_order", bool(data(c, "sign_by_order")),
                "updated_time", now()));
    }

    /** A plain file sent for signing: a signature file of its own, with copies of its pages. */
    private String newSignatureFile(String binderId, String fileId) {
        Map<String, Object> f = store.props(binderId, fileId);
        f.remove("type");
        f.putAll(values("creator_id", me(), "created_time", now(), "updated_time", now()));
        String documentId = store.newId("I");
        store.createItem(binderId, documentId, "signature_file", f);
        for (String pageId : store.findItems(binderId, "page", "parent_id", fileId)) {
            Map<String, Object> p = store.props(binderId, pageId);
            p.remove("type");
            p.put("parent_id", documentId);
            p.put("sequence", nextSequence(binderId));
            store.createItem(binderId, store.newId("I"), "page", p);
        }
        return documentId;
    }

    /** The initials and signature a signer signs with. */
    private void updateSignee(Ctx c) throws RequestError {
        String binderId = binder(c);
        String signeeId = item(c, binderId, c.req.getItemId(), "signee");
        Map<String, Object> v = pick(c, "initials_text", "signature_path", "signature_thumbnail_path");
        v.put("updated_time", now());
        store.update(binderId, signeeId, v);
    }

    /** The signee signs (the next one's turn, or the document completed) or declines (the document declined). */
    private void submitSignee(Ctx c, boolean decline) throws RequestError {
        String binderId = binder(c);
        String signeeId = item(c, binderId, c.req.getItemId(), "signee");
        String fileId = str(store.value(binderId, signeeId, "parent_id"));
        store.update(binderId, signeeId, values("status", decline ? 3L : 4L, "updated_time", now()));
        String next = null;
        for (String id : store.findItems(binderId, "signee", "parent_id", fileId)) {
            next = next == null && Long.valueOf(1L).equals(store.value(binderId, id, "status")) ? id : next;
        }
        if (!decline && next != null) {
            store.update(binderId, next, values("status", 2L, "updated_time", now()));
        }
        store.update(binderId, fileId, values("sign_status", decline ? 40L : next == null ? 30L : 20L, "updated_time", now()));
        if (!decline && next != null) {
            return; // the app words a 1200 as the document completed or declined, and no feed as a signer's step
        }
        List<String> flows = store.findItems(binderId, "flow", "base_object_id", fileId);
        feed(binderId, 1200, values("signature_file_id", fileId, "signee_id", signeeId,
                "flow_id", flows.isEmpty() ? null : flows.get(0)));
    }

    private void createPageElement(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        String pageId = item(c, binderId, c.req.getItemId(), "page");
        String elementId = store.newId("I");
        store.createItem(binderId, elementId, "page_element", values("parent_id", pageId,
                "svg_tag", requireStr(c, "svg_tag"), "creator_id", me(), "created_time", now()));
        c.result.put("item_id", elementId);
    }

    // ---- todos ----

    private void createTodo(Ctx c) throws RequestError {
        String binderId = binder(c);
        requireWrite(binderId);
        String todoId = store.newId("I");
        Map<String, Object> v = values("name", requireStr(c, "name"), "creator_id", me(), "created_time", now(),
                "updated_time", now(), "sequence", nextSequence(binderId));
        for (String key : new String[] {"note", "due_date", "assignee_id", "is_marked", "mentioned_user_ids"}) {
            putIfSet(c, v, key, key);
        }
        store.createItem(binderId, todoId, "todo", v);
        String feedId = feed(binderId, 600, values("todo_id", todoId));
        store.update(binderId, todoId, values("feed_id", feedId));
        c.result.put("item_id", todoId);
        c.pending.put("item_id", todoId);
    }

    private void createTransaction(Ctx c) throws RequestError {
        String binderId = binder(c);
        String transactionId = store.newId("I");
        Map<String, Object> v = values("status", 10L, "creator_id", me(), "created_time", now(),
                "updated_time", now(), "sequence", nextSequence(binderId));
        for (String key : new String[] {"title", "subtitle", "content", "card", "status"}) {
            putIfSet(c, v, key, key);
        }
        store.createItem(binderId, transactionId, "transaction", v);
        store.createItem(binderId, store.newId("I"), "transaction_step", values("parent_id", transactionId,
                "order_number", 0L, "status", 0L, "assignee_id", requireStr(c, "assignee_id")));
        feed(binderId, 1221, values("transaction_id", transactionId));
        c.result.put("item_id", transactionId);
    }

    private void updateTodo(Ctx c) throws RequestError {
        String binderId = binder(c);
        String todoId = item(c, binderId, c.req.getItemId(), "todo");
        requireWrite(binderId);
        Map<String, Object> v = pick(c, "name", "note", "due_date", "reminder_time", "is_completed", "is_marked");
        int feedType = 602;
        if (v.containsKey("is_completed")) {
            feedType = bool(v.get("is_completed")) ? 608 : 609;
        } else if (v.containsKey("due_date")) {
            feedType = 607;
        } else if (v.containsKey("reminder_time")) {
            feedType = 610;
        }
        if (bool(c.req.getOptionItems().get("is_null"))) {
            v.put("assignee_id", null);
            v.put("assignee_team_id", null);
            feedType = 604;
        } else if (data(c, "assignee_id") != null || data(c, "assignee_team_id") != null) {
            v.put("assignee_id", data(c, "assignee_id"));
            v.put("assignee_team_id", data(c, "assignee_team_id"));
            feedType = 604;
        }
        v.put("updated_time", now());
        store.update(binderId, todoId, v);
        Map<String, Object> f = values("todo_id", todoId);
        if (feedType == 607) {
            f.put("due_date", v.get("due_date"));
        }
        feed(binderId, feedType, f);
    }

    private void deleteTodo(Ctx c) throws RequestError {
        String binderId = binder(c);
        String todoId = item(c, binderId, c.req.getItemId(), "todo");
        requireWrite(binderId);
        store.markDeleted(binderId, todoId);
        feed(binderId, 603, values("todo_id", todoId));
    }

    private void copyTodo(Ctx c) throws RequestError {
        String from = binder(c);
        Map<String, Object> todo = store.props(from, item(c, from, c.req.getItemId(), "todo"));
        String to = requireStr(c, "to_board_id");
        requireObject(to);
        requireWrite(to);
        String todoId = store.newId("I");
        Map<String, Object> v = values("name", todo.get("name"), "note", todo.get("note"), "due_date",
                todo.get("due_date"), "is_marked", todo.get("is_marked"), "creator_id", me(), "created_time", now(),
                "updated_time", now(), "sequence", nextSequence(to));
        v.values().removeIf(o -> o == null);
        store.createItem(to, todoId, "todo", v);
        String feedId = feed(to, 600, values("todo_id", todoId));
        store.update(to, todoId, values("feed_id", feedId));
        c.result.put("item_id", todoId);
    }

    /** Sets or clears the assignee of a todo or flow (assignee_id, or assignee_team_id for a team). */
    private void assign(Ctx c, String type, int feedType, String event) throws RequestError {
        String binderId = binder(c);
        String itemId = item(c, binderId, c.req.getItemId(), type);
        Map<String, Object> v = values();
        if (bool(c.req.getOptionItems().get("is_null"))) {
            v.put("assignee_id", null);
            v.put("assignee_team_id", null);
        } else {
            v.put("assignee_id", data(c, "assignee_id"));
            v.put("assignee_team_id", data(c, "assignee_team_id"));
        }
        v.put("updated_time", now());
        store.update(binderId, itemId, v);
        store.event(binderId, itemId, event);
        feed(binderId, feedType, values("flow_id", itemId, "effected_user_id", data(c, "assignee_id")));
    }

    // ---- flows ----

    /** The live flow on the base object, started (feed 740) when there is none, named as its base (a transaction by its title, a page as its file). */
    private String flowFor(String binderId, String baseId) throws RequestError {
        if (!store.exists(binderId, baseId)) {
            throw new RequestError(404, "no item " + baseId);
        }
        if ("flow".equals(store.value(binderId, baseId, "type"))) {
            return baseId;
        }
        List<String> flows = store.findItems(binderId, "flow", "base_object_id", baseId);
        if (!flows.isEmpty()) {
            return flows.get(0);
        }
        String flowId = store.newId("I");
        Map<String, Object> base = store.props(binderId, baseId);
        Object name = base.get("name") != null ? base.get("name") : base.get("text") != null ? base.get("text") : base.get("title");
        if (name == null && base.get("parent_id") != null) {
            name = store.value(binderId, str(base.get("parent_id")), "name"); // a page's flow: its file's name
        }
        Map<String, Object> v = values("base_object_id", baseId, "creator_id", me(), "created_time", now(),
                "updated_time", now(), "sequence", nextSequence(binderId));
        if (name != null) {
            v.put("name", name);
        }
        store.createItem(binderId, flowId, "flow", v);
        feed(binderId, 740, values("flow_id", flowId));
        return flowId;
    }

    private String flow(Ctx c) throws RequestError {
        return item(c, binder(c), c.req.getItemId(), "flow");
    }

    private void flowSetTodo(Ctx c) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        boolean todo = bool(data(c, "is_todo"));
        Map<String, Object> v = values("is_todo", todo, "updated_time", now());
        putIfSet(c, v, "name", "name");
        putIfSet(c, v, "mentioned_user_ids", "mentioned_user_ids");
        store.update(binderId, flowId, v);
        store.event(binderId, flowId, "FLOW_TODO_UPDATED");
        feed(binderId, todo ? 627 : 628, values("flow_id", flowId));
    }

    private void flowUpdateInfo(Ctx c) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        Map<String, Object> v = pick(c, "name", "note", "is_marked", "mentioned_user_ids");
        v.put("updated_time", now());
        store.update(binderId, flowId, v);
        store.event(binderId, flowId, "FLOW_UPDATED");
        if (v.containsKey("name") || v.containsKey("note") || v.containsKey("is_marked")) {
            feed(binderId, 780, values("flow_id", flowId));
        }
    }

    private void flowChange(Ctx c, String key, Object value, int feedType, String event) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        store.update(binderId, flowId, values(key, value, "updated_time", now()));
        store.event(binderId, flowId, event);
        Map<String, Object> f = values("flow_id", flowId);
        if ("due_date".equals(key)) {
            f.put("due_date", value);
        }
        feed(binderId, feedType, f);
    }

    private void flowBookmark(Ctx c) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        Set<String> by = new LinkedHashSet<>(strs(store.value(binderId, flowId, "bookmarked_by")));
        if (bool(data(c, "is_bookmarked"))) {
            by.add(me());
        } else {
            by.remove(me());
        }
        store.update(binderId, flowId, values("bookmarked_by", new ArrayList<>(by)));
        store.event(binderId, flowId, "FLOW_SET_BOOKMARK_UPDATE");
    }

    private void createFlowComment(Ctx c) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        requireWrite(binderId);
        if (data(c, "text") == null && data(c, "rich_text") == null && data(c, "path") == null) {
            throw new RequestError(400, "empty comment");
        }
        String commentId = newComment(c, binderId, flowId);
        feed(binderId, 630, values("flow_id", flowId, "comment_id", commentId, "is_flow_reply", true));
        store.event(binderId, flowId, "FLOW_UPDATED");
        c.result.put("item_id", commentId);
    }

    private void touchFlowOf(String binderId, String parentId) {
        if (parentId != null && "flow".equals(store.value(binderId, parentId, "type"))) {
            store.event(binderId, parentId, "FLOW_UPDATED");
        }
    }

    private void flowUploadAttachment(Ctx c) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        String path = requireStr(c, "path");
        JsonRequest file = new JsonRequest("CREATE_FILE");
        file.setObjectId(binderId);
        file.addDataItem("path", path);
        file.addDataItem("name", data(c, "name"));
        file.addDataItem("page_type", (long) pageTypeOf(path));
        file.addDataItem("upload_file_id", data(c, "upload_file_id"));
        file.addDataItem("upload_id", data(c, "upload_id"));
        Ctx fc = new Ctx(file);
        createFile(fc);
        String fileId = str(fc.result.get("file_id"));
        c.result.put("item_id", addReference(binderId, flowId, list(fileId)));
    }

    /** Page type for an uploaded path: 10 image, 70 video, 30 audio, 40 any other document. */
    private static int pageTypeOf(String path) {
        String p = path.toLowerCase();
        if (p.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp|heic)$")) {
            return 10;
        }
        if (p.matches(".*\\.(mp4|mov|3gp|mkv|webm)$")) {
            return 70;
        }
        if (p.matches(".*\\.(mp3|m4a|aac|amr|wav|ogg)$")) {
            return 30;
        }
        return 40;
    }

    private void createReferences(Ctx c) throws RequestError {
        String binderId = binder(c);
        String parentId = item(c, binderId, c.req.getItemId(), null);
        List<String> ids = new ArrayList<>();
        for (String id : strs(data(c, "files"))) {
            ids.add(item(c, binderId, id, null));
        }
        for (String id : strs(data(c, "pages"))) {
            ids.add(item(c, binderId, id, "page"));
        }
        if (ids.isEmpty()) {
            throw new RequestError(400, "no files or pages");
        }
        c.result.put("item_id", addReference(binderId, parentId, ids));
    }

    /** A reference from the parent (flow, todo, transaction) to the files or pages, with its feed. */
    private String addReference(String binderId, String parentId, List<String> refIds) {
        String refId = store.newId("I");
        store.createItem(binderId, refId, "reference", values("parent_id", parentId, "ref_ids", refIds,
                "creator_id", me(), "created_time", now()));
        Object parentType = store.value(binderId, parentId, "type");
        if ("flow".equals(parentType)) {
            int type = 647;
            Object pageType = store.value(binderId, refIds.get(0), "page_type");
            if (pageType == null) {
                List<String> pages = store.findItems(binderId, "page", "parent_id", refIds.get(0));
                pageType = pages.isEmpty() ? null : store.value(binderId, pages.get(0), "page_type");
            }
            long pt = toLong(pageType);
            if (pt == 70) {
                type = 640;
            } else if (pt == 0 || pt == 10) {
                type = 641;
            } else if (pt == 30) {
                type = 645;
            } else if (pt == 60) {
                type = 646;
            }
            feed(binderId, type, values("flow_id", parentId, "reference_id", refId, "file_ids", refIds));
            store.event(binderId, parentId, "FLOW_UPDATED");
        } else if ("todo".equals(parentType)) {
            feed(binderId, 621, values("todo_id", parentId, "reference_id", refId, "file_ids", refIds));
        }
        return refId;
    }

    private void deleteReferences(Ctx c) throws RequestError {
        String binderId = binder(c);
        String parentId = item(c, binderId, c.req.getItemId(), null);
        for (String refId : strs(data(c, "references"))) {
            item(c, binderId, refId, "reference");
            store.markDeleted(binderId, refId);
            String key = "flow".equals(store.value(binderId, parentId, "type")) ? "flow_id" : "todo_id";
            feed(binderId, 606, values(key, parentId, "reference_id", refId));
        }
        touchFlowOf(binderId, parentId);
    }

    private void createChecklist(Ctx c) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        String id = store.newId("I");
        store.createItem(binderId, id, "checklist", values("parent_id", flowId, "name", requireStr(c, "name"),
                "creator_id", me(), "created_time", now()));
        feed(binderId, 650, values("flow_id", flowId, "checklist_id", id));
        store.event(binderId, flowId, "FLOW_UPDATED");
        c.result.put("item_id", id);
    }

    private void updateChecklist(Ctx c) throws RequestError {
        String binderId = binder(c);
        String id = item(c, binderId, c.req.getItemId(), "checklist");
        store.update(binderId, id, values("name", requireStr(c, "name")));
        String flowId = str(store.value(binderId, id, "parent_id"));
        feed(binderId, 651, values("flow_id", flowId, "checklist_id", id));
        touchFlowOf(binderId, flowId);
    }

    private void deleteChecklist(Ctx c) throws RequestError {
        String binderId = binder(c);
        String flowId = flow(c);
        String id = item(c, binderId, requireStr(c, "checklist_id"), "checklist");
        for (String task : store.findItems(binderId, "checklist_task", "parent_id", id)) {
            store.markDeleted(binderId, task);
        }
        store.markDeleted(binderId, id);
        feed(binderId, 652, values("flow_id", flowId, "checklist_id", id));
        store.event(binderId, flowId, "FLOW_UPDATED");
    }

    private void createChecklistTask(Ctx c) throws RequestError {
        String binderId = binder(c);
        String checklistId = item(c, binderId, c.req.getItemId(), "checklist");
        String id = store.newId("I");
        store.createItem(binderId, id, "checklist_task", values("parent_id", checklistId, "name",
                requireStr(c, "name"), "is_completed", false, "creator_id", me(), "created_time", now()));
        String flowId = str(store.value(binderId, checklistId, "parent_id"));
        feed(binderId, 656, values("flow_id", flowId, "checklist_id", checklistId));
        touchFlowOf(binderId, flowId);
        c.result.put("item_id", id);
    }

    private void updateChecklistTask(Ctx c) throws RequestError {
        String binderId = binder(c);
        String id = item(c, binderId, c.req.getItemId(), "checklist_task");
        boolean wasCompleted = bool(store.value(binderId, id, "is_completed"));
        Map<String, Object> v = pick(c, "name", "is_completed", "mentioned_user_ids");
        store.update(binderId, id, v);
        String checklistId = str(store.value(binderId, id, "parent_id"));
        String flowId = str(store.value(binderId, checklistId, "parent_id"));
        boolean completed = bool(store.value(binderId, id, "is_completed"));
        int type = completed != wasCompleted ? (completed ? 660 : 661) : 657;
        feed(binderId, type, values("flow_id", flowId, "checklist_id", checklistId));
        touchFlowOf(binderId, flowId);
    }

    private void deleteChecklistTask(Ctx c) throws RequestError {
        String binderId = binder(c);
        String checklistId = item(c, binderId, c.req.getItemId(), "checklist");
        String id = item(c, binderId, requireStr(c, "task_id"), "checklist_task");
        store.markDeleted(binderId, id);
        String flowId = str(store.value(binderId, checklistId, "parent_id"));
        feed(binderId, 662, values("flow_id", flowId, "checklist_id", checklistId));
        touchFlowOf(binderId, flowId);
    }

    private void createChecklistTemplate(Ctx c) throws RequestError {
        String binderId = binder(c);
        String id = store.newId("I");
        Map<String, Object> v = values("creator_id", me(), "created_time", now(), "subtasks",
                strs(data(c, "subtasks")));
        putIfSet(c, v, "name", "name");
        putIfSet(c, v, "flow_item_id", "flow_item_id");
        store.createItem(binderId, id, "checklist_template", v);
        c.result.put("item_id", id);
    }

    private void updateChecklistTemplate(Ctx c) throws RequestError {
        String binderId = binder(c);
        String id = item(c, binderId, c.req.getItemId(), "checklist_template");
        Map<String, Object> v = pick(c, "name");
        if (data(c, "subtasks") != null) {
            v.put("subtasks", strs(data(c, "subtasks")));
        }
        store.update(binderId, id, v);
    }

    // ---- meets ----

    private void meetStart(Ctx c) throws RequestError {
        String binderId = c.req.getObjectId();
        String sessionKey;
        Object name = data(c, "name");
        boolean personal = binderId == null && bool(data(c, "is_personal_room"));
        if (personal) {
            binderId = str(store.value(me(), null, "personal_room_id"));
        }
        if (binderId != null) {
            requireObject(binderId);
            requireWrite(binderId);
            sessionKey = str(store.value(binderId, null, "session_key"));
            if (sessionKey == null) {
                sessionKey = String.valueOf(100000000L + toLong(binderId.substring(1)));
            }
            store.update(binderId, null, values("is_meet", true, "session_key", sessionKey, "meet_started_time", now(),
                    "meet_ended_time", null, "updated_time", now(), "recording_state", 0L));
        } else {
            binderId = store.newId("B");
            sessionKey = String.valueOf(100000000L + toLong(binderId.substring(1)));
            store.createObject(binderId, "binder", values("name", name != null ? name : userName(me()), "is_meet",
                    true, "is_uc_meet", bool(data(c, "is_uc_meet")), "session_key", sessionKey, "owner_id", me(),
                    "created_time", now(), "updated_time", now(), "meet_started_time", now(), "recording_state", 0L,
                    "is_personal_room", personal));
            addMember(binderId, me(), 300, 20);
            if (personal) {
                store.update(me(), null, values("personal_room_id", binderId));
            }
        }
        Object orgId = store.value(me(), null, "org_id");
        store.update(binderId, null, values("meet_url", domain() + "/meet/" + sessionKey, "telephone_numbers",
                orgId == null ? null : copy(store.value(str(orgId), null, "group_cap")).get("telephone_numbers")));
        List<String> mine = store.findItems(binderId, "roster", "user_id", me());
        String rosterId;
        if (mine.isEmpty()) {
            rosterId = addRoster(binderId, me(), "JOINED", true);
        } else {
            rosterId = mine.get(0);
            store.update(binderId, rosterId, values("invited_state", "JOINED", "is_host", true, "is_presenter", true));
        }
        List<String> invited = new ArrayList<>();
        for (String userId : strs(data(c, "user_ids"))) {
            if (store.exists(userId, null) && !userId.equals(me())) {
                addMember(binderId, userId, 200, 20);
                addRoster(binderId, userId, "WAIT_FOR_RESPONSE", false);
                invited.add(userId);
            }
        }
        feed(binderId, 802, values("meet_binder_id", binderId, "status", 20L));
        String original = str(data(c, "original_board_id"));
        if (original != null && store.exists(original, null) && !original.equals(binderId)) {
            feed(original, 802, values("meet_binder_id", binderId, "status", 20L));
        }
        c.result.put("board_id", binderId);
        c.result.put("session_key", sessionKey);
        c.result.put("roster_id", rosterId);
    }

    private String meetBySessionKey(String sessionKey) throws RequestError {
        for (String id : store.objectIds("binder")) {
            if (sessionKey.equals(str(store.value(id, null, "session_key")))) {
                return id;
            }
        }
        throw new RequestError(404, "no meet " + sessionKey);
    }

    private void meetJoin(Ctx c) throws RequestError {
        String binderId = meetBySessionKey(requireStr(c, "session_key"));
        if (toLong(store.value(binderId, null, "meet_ended_time")) > 0) {
            throw new RequestError(410, "meet ended");
        }
        if (bool(store.value(binderId, null, "is_locked")) && memberItem(binderId, me()) == null) {
            throw new RequestError(403, "meet locked");
        }
        if (memberItem(binderId, me()) == null) {
            addMember(binderId, me(), 200, 20);
        }
        List<String> rosters = store.findItems(binderId, "roster", "user_id", me());
        String rosterId;
        if (rosters.isEmpty()) {
            rosterId = addRoster(binderId, me(), "JOINED", false);
        } else {
            rosterId = rosters.get(0);
            store.update(binderId, rosterId, values("invited_state", "JOINED", "joined_time", now()));
        }
        if (bool(store.value(binderId, null, "is_member_approve_enabled")) && !me().equals(str(store.value(binderId, null, "owner_id")))) {
            store.update(binderId, rosterId, values("is_waiting", true));
        }
        c.result.put("board_id", binderId);
        c.result.put("roster_id", rosterId);
    }

    private void meetKnock(Ctx c) throws RequestError {
        String binderId = binder(c);
        String userId = requireStr(c, "user_id");
        requireObject(userId);
        String rosterId = store.newId("I");
        store.createItem(binderId, rosterId, "roster", values("user_id", userId, "invited_state", "JOINED",
                "is_waiting", true, "ssrc", toLong(rosterId.substring(1)), "participant_num",
                toLong(rosterId.substring(1)), "joined_time", now()));
        c.result.put("roster_id", rosterId);
    }

    private String addRoster(String binderId, String userId, String state, boolean host) {
        String rosterId = store.newId("I");
        store.createItem(binderId, rosterId, "roster", values("user_id", userId, "invited_state", state,
                "is_host", host, "is_presenter", host, "ssrc", toLong(rosterId.substring(1)),
                "participant_num", toLong(rosterId.substring(1)), "joined_time", now()));
        return rosterId;
    }

    private void meetLeave(Ctx c) throws RequestError {
        String binderId = binder(c);
        for (String rosterId : store.findItems(binderId, "roster", "user_id", me())) {
            store.update(binderId, rosterId, values("invited_state", "LEFT", "left_time", now(), "is_host", false,
                    "is_presenter", false));
        }
    }

    private void meetEnd(Ctx c) throws RequestError {
        String binderId = binder(c);
        if (!me().equals(str(store.value(binderId, null, "owner_id")))
                && store.findItems(binderId, "roster", "is_host", true).stream()
                        .noneMatch(r -> me().equals(str(store.value(binderId, r, "user_id"))))) {
            throw new RequestError(403, "only the host ends the meet");
        }
        for (String rosterId : store.itemIds(binderId, "roster")) {
            store.update(binderId, rosterId, values("invited_state", "LEFT", "left_time", now()));
        }
        store.update(binderId, null, values("meet_ended_time", now(), "updated_time", now()));
        for (String id : store.objectIds("binder")) {
            for (String feedId : store.findItems(id, "feed", "meet_binder_id", binderId)) {
                if (toLong(store.value(id, feedId, "feed_type")) == 802) {
                    store.update(id, feedId, values("updated_time", now()));
                }
            }
        }
        feed(binderId, 803, values("meet_binder_id", binderId, "status", 30L));
    }

    /** Moves the host or presenter role to the roster named by roster_id. */
    private void meetMoveRole(Ctx c, String role) throws RequestError {
        String binderId = binder(c);
        String target = item(c, binderId, requireStr(c, "roster_id"), "roster");
        for (String rosterId : store.findItems(binderId, "roster", role, true)) {
            store.update(binderId, rosterId, values(role, false));
        }
        store.update(binderId, target, values(role, true));
    }

    private void meetInvite(Ctx c) throws RequestError {
        String binderId = binder(c);
        List<String> rosterIds = new ArrayList<>();
        for (String userId : strs(data(c, "user_ids"))) {
            requireObject(userId);
            if (memberItem(binderId, userId) == null) {
                addMember(binderId, userId, 200, 20);
            }
            if (store.findItems(binderId, "roster", "user_id", userId).isEmpty()) {
                rosterIds.add(addRoster(binderId, userId, "WAIT_FOR_RESPONSE", false));
            }
        }
        for (String email : strs(data(c, "emails"))) {
            String userId = userByEmail(email);
            if (userId != null) {
                if (memberItem(binderId, userId) == null) {
                    addMember(binderId, userId, 200, 20);
                }
                if (store.findItems(binderId, "roster", "user_id", userId).isEmpty()) {
                    rosterIds.add(addRoster(binderId, userId, "WAIT_FOR_RESPONSE", false));
                }
                continue;
            }
            String rosterId = store.newId("I");
            store.createItem(binderId, rosterId, "roster", values("email", email, "invited_state", "WAIT_FOR_RESPONSE",
                    "ssrc", toLong(rosterId.substring(1))));
            rosterIds.add(rosterId);
        }
        c.result.put("roster_ids", rosterIds);
    }

    private String userByEmail(String email) {
        for (String id : store.objectIds("user")) {
            if (email.equalsIgnoreCase(str(store.value(id, null, "email")))) {
                return id;
            }
        }
        return null;
    }

    /** Sets the media state of the signed-in user's roster (audio, video) or of the meet (sharing). */
    private void meetSetState(Ctx c, String... keys) throws RequestError {
        String binderId = binder(c);
        Map<String, Object> v = new LinkedHashMap<>();
        for (String key : keys) {
            if (c.req.getDataItems().containsKey(key)) {
                v.put(key, data(c, key));
            }
        }
        if ("MEET_SET_SCREEN_SHARE".equals(c.req.getType()) || "MEET_SET_SHARING_PAGE".equals(c.req.getType())) {
            if (v.containsKey("page_id") && v.get("page_id") != null) {
                item(c, binderId, str(v.get("page_id")), "page");
            }
            if (bool(v.get("is_sharing"))) {
                v.put("screen_share_user_id", me());
            } else if (v.containsKey("is_sharing")) {
                v.put("screen_share_user_id", null);
                v.put("is_screen_share_paused", null);
            }
            v.remove("is_sharing");
            store.update(binderId, null, rename(v, "page_id", "sharing_page_id", "is_paused", "is_screen_share_paused"));
            return;
        }
        List<String> mine = store.findItems(binderId, "roster", "user_id", me());
        if (mine.isEmpty()) {
            throw new RequestError(404, "not in the meet");
        }
        store.update(binderId, mine.get(0), v);
    }

    private static Map<String, Object> rename(Map<String, Object> v, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (v.containsKey(pairs[i])) {
                v.put(pairs[i + 1], v.remove(pairs[i]));
            }
        }
        return v;
    }

    private void meetSendChat(Ctx c) throws RequestError {
        String binderId = binder(c);
        String id = store.newId("I");
        store.createItem(binderId, id, "chat_message", values("text", requireStr(c, "text"), "sender_id", me(),
                "created_time", now(), "sequence", nextSequence(binderId)));
        c.result.put("item_id", id);
    }

    private String userName(String userId) {
        String first = str(store.value(userId, null, "first_name"));
        String last = str(store.value(userId, null, "last_name"));
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    // ---- feeds ----

    private String feed(String binderId, int feedType, Map<String, Object> props) {
        return feed(binderId, feedType, props, null);
    }

    /** Writes a feed of the type by the signed-in user and moves the binder's last activity. */
    private String feed(String binderId, int feedType, Map<String, Object> props, String feedId) {
        if (feedId == null) {
            feedId = store.newId("I");
        }
        Map<String, Object> v = new LinkedHashMap<>(props);
        v.values().removeIf(o -> o == null);
        v.put("feed_type", (long) feedType);
        v.put("actor_id", me());
        v.put("created_time", now());
        v.put("sequence", nextSequence(binderId));
        store.createItem(binderId, feedId, "feed", v);
        store.update(binderId, null, values("last_feed_timestamp", now(), "updated_time", now()));
        return feedId;
    }

    private long nextSequence(String objectId) {
        long seq = sequences.getOrDefault(objectId, 0L) + 1;
        sequences.put(objectId, seq);
        return seq;
    }

    // ---- pushes ----

    private List<Map.Entry<String, JsonResponse>> pushes(List<MxStore.Change> changes) {
        List<Map.Entry<String, JsonResponse>> pushes = new ArrayList<>();
        for (Subscription s : subscriptions.values()) {
            Map<String, Object> data = null;
            if ("list".equals(s.kind)) {
                List<Map<String, Object>> batch = listBatch(s, changes);
                if (!batch.isEmpty()) {
                    data = values(s.property, batch);
                }
            } else {
                List<Map<String, Object>> events = eventBatch(s, changes);
                if (!events.isEmpty()) {
                    data = values("event", events);
                }
            }
            if (data != null) {
                pushes.add(new java.util.AbstractMap.SimpleEntry<>(s.requestId, new JsonResponse(s.requestId,
                        JsonResponse.ResponseCodeType.SUCCESS, 200, null, new JsonResponseData(data))));
            }
        }
        return pushes;
    }

    /** The list entries the changes touched, one per item: ADD, UPDATE or DELETE. */
    private List<Map<String, Object>> listBatch(Subscription s, List<MxStore.Change> changes) {
        Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
        for (MxStore.Change ch : changes) {
            if (ch.itemId == null || "EVENT".equals(ch.operation) || !matches(s, ch)) {
                continue;
            }
            String key = ch.objectId + "/" + ch.itemId;
            Map<String, Object> prev = byId.get(key);
            String op = ch.operation;
            if (prev != null) {
                String prevOp = (String) prev.get("operation");
                if ("ADD".equals(prevOp) && "DELETE".equals(op)) {
                    byId.remove(key);
                    continue;
                }
                if ("ADD".equals(prevOp)) {
                    op = "ADD";
                }
            }
            Map<String, Object> e = entry(ch.objectId, ch.itemId);
            e.put("operation", op);
            byId.put(key, e);
        }
        return new ArrayList<>(byId.values());
    }

    private boolean matches(Subscription s, MxStore.Change ch) {
        if ("todos".equals(s.property) && "user".equals(store.value(s.objectId, null, "type"))) {
            Object type = ch.props.get("type");
            boolean todo = "todo".equals(type) || "flow".equals(type) && bool(ch.props.get("is_todo"));
            boolean mine = s.objectId.equals(str(ch.props.get("assignee_id")))
                    || s.objectId.equals(str(ch.props.get("creator_id")));
            return todo && mine && !store.findItems(s.objectId, "user_binder", "binder_id", ch.objectId).isEmpty();
        }
        String[] list = parentKey(s.property, LISTS.get(s.property), s.objectId, s.itemId);
        if (!ch.objectId.equals(s.objectId) || !list[0].equals(ch.props.get("type"))) {
            return false;
        }
        if (list[1] == null) {
            return true;
        }
        Object parent = ch.props.get(list[1]);
        return s.itemId == null ? parent == null : s.itemId.equals(str(parent));
    }

    private List<Map<String, Object>> eventBatch(Subscription s, List<MxStore.Change> changes) {
        Set<String> names = new LinkedHashSet<>();
        List<Map<String, Object>> events = new ArrayList<>();
        for (MxStore.Change ch : changes) {
            if (!ch.objectId.equals(s.objectId)) {
                continue;
            }
            if ("flow".equals(s.kind)) {
                if (!s.itemId.equals(ch.itemId)) {
                    continue;
                }
                String name = "EVENT".equals(ch.operation) ? str(ch.props.get("name"))
                        : "DELETE".equals(ch.operation) ? "FLOW_DELETED" : null;
                if (name != null && names.add(name)) {
                    events.add(values("name", name));
                }
            } else if (ch.itemId == null) {
                String name = "EVENT".equals(ch.operation) ? str(ch.props.get("name"))
                        : "DELETE".equals(ch.operation) ? "BOARD_DELETED" : "BOARD_UPDATED";
                if (names.add(name)) {
                    events.add(values("name", name, "user_id", me()));
                }
            }
        }
        return events;
    }

    // ---- request values ----

    private String me() {
        return store.getCurrentUserId();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Object data(Ctx c, String key) {
        return c.req.getDataItems().get(key);
    }

    private static String requireStr(Ctx c, String key) throws RequestError {
        String v = str(data(c, key));
        if (v == null || v.isEmpty()) {
            throw new RequestError(400, key + " is required");
        }
        return v;
    }

    /** The binder (or other object) the request addresses. */
    private String binder(Ctx c) throws RequestError {
        String objectId = c.req.getObjectId();
        requireObject(objectId);
        return objectId;
    }

    private void requireObject(String objectId) throws RequestError {
        if (objectId == null || !store.exists(objectId, null)) {
            throw new RequestError(404, "no object " + objectId);
        }
    }

    /** The item's id when it exists, is not deleted and (when given) has the type. */
    private String item(Ctx c, String objectId, String itemId, String type) throws RequestError {
        Map<String, Object> p = itemId == null ? null : store.props(objectId, itemId);
        if (p == null || bool(p.get("is_deleted")) || type != null && !type.equals(p.get("type"))) {
            throw new RequestError(404, "no " + (type != null ? type : "item") + " " + itemId);
        }
        return itemId;
    }

    /** Editors and owners write to a binder; viewers only read. */
    private void requireWrite(String binderId) throws RequestError {
        String memberId = memberItem(binderId, me());
        if (memberId == null || toLong(store.value(binderId, memberId, "status")) == 30
                || toLong(store.value(binderId, memberId, "access_type")) < 200) {
            throw new RequestError(403, "no write access");
        }
    }

    /** Only the author changes or deletes a comment. */
    private void requireOwn(String binderId, String itemId) throws RequestError {
        if (!me().equals(str(store.value(binderId, itemId, "creator_id")))) {
            throw new RequestError(403, "not the author");
        }
    }

    private static void putIfSet(Ctx c, Map<String, Object> target, String dataKey, String storeKey) {
        Object v = data(c, dataKey);
        if (v != null) {
            target.put(storeKey, normalize(v));
        }
    }

    /** The data items present in the request, under the same keys. */
    private static Map<String, Object> pick(Ctx c, String... keys) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String key : keys) {
            if (c.req.getDataItems().containsKey(key)) {
                v.put(key, normalize(data(c, key)));
            }
        }
        return v;
    }

    /** Arrays become lists, so the store holds only maps, lists and plain values. */
    private static Object normalize(Object v) {
        if (v != null && v.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                l.add(Array.get(v, i));
            }
            return l;
        }
        return v;
    }

    private static Map<String, Object> values(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> entry(String objectId, String itemId) {
        return values("id", itemId, "object_id", objectId);
    }

    private static List<String> list(String... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Object map) {
        return map instanceof Map ? new LinkedHashMap<>((Map<String, Object>) map) : new LinkedHashMap<>();
    }

    private static String str(Object v) {
        return v == null ? null : String.valueOf(v);
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : v != null && "true".equals(String.valueOf(v));
    }

    private static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? 0 : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> strs(Object v) {
        List<String> result = new ArrayList<>();
        Object n = normalize(v);
        if (n instanceof List) {
            for (Object o : (List<?>) n) {
                result.add(String.valueOf(o));
            }
        } else if (n != null) {
            result.add(String.valueOf(n));
        }
        return result;
    }
}
