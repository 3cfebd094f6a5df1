/*
 * Works on one binder page through SDK core requests. init stores the page and the element
 * callback, and the element and comment-creation calls build their requests from that page's
 * object id and item id. subscribeElements opens a list subscription on the page's
 * "page_elements": its first answer goes to the caller, and later pushes are split into created,
 * updated and deleted lists for the stored callback. Comment edits and signee updates are
 * addressed by those objects' own ids instead. cleanup ends the subscription and drops the
 * callback, so late pushes are ignored.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.List;

/**
 * Page comments are CREATE/UPDATE/DELETE_COMMENT with the page (or the comment) as item; the
 * elements are the page's "page_elements" list, added with CREATE_PAGE_ELEMENT; a signee is
 * changed with UPDATE_SIGNEE.
 */
public class PageProfileInteractorImpl implements PageProfileInteractor {
    /**
     * Null until init; subscribeElements, createElement, deleteElement and createComment
     * dereference it, so calling them before init throws a NullPointerException.
     */
    private BinderPage page;
    /**
     * Cleared by cleanup; the change listener checks it on each push, so pushes that arrive after
     * cleanup are dropped.
     */
    private OnPageProfileCallback callback;
    private OnCustomChatContentListener customChatContentListener;

    /**
     * Elements are cached by id, so a pushed update hands the callback the same BinderPageElement
     * instance that the first list held.
     */
    private final SdkCalls.ListSubscription<BinderPageElement> elements =
            new SdkCalls.ListSubscription<>("page_elements", SdkCalls.of(BinderPageElement::new));

    @Override
    public void init(BinderPage page, OnPageProfileCallback callback) {
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        elements.stop();
        callback = null;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        customChatContentListener = listener;
    }

    @Override
    public void subscribeElements(Interactor.Callback<List<BinderPageElement>> responseCallback) {
        // start first stops any earlier subscription of this instance, so only one page_elements
        // subscription is live; with the page as item id, the list asked for is this page's
        // elements.
        elements.start(page.getObjectId(), page.getId(), null, responseCallback,
                new SdkCalls.ChangeListener<BinderPageElement>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderPageElement> changes) {
                        if (callback == null) {
                            return;
                        }
                        // Each non-empty group goes out in its own call, in the order created,
                        // updated, deleted; a push with no entries for the property calls nothing.
                        if (!changes.created.isEmpty()) {
                            callback.onElementsCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            callback.onElementsUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            callback.onElementsDeleted(changes.deleted);
                        }
                    }
                });
    }

    @Override
    public void createElement(String svgTag, Interactor.Callback<BinderPageElement> responseCallback) {
        JsonRequest req = SdkCalls.request("CREATE_PAGE_ELEMENT", page.getObjectId(), page.getId());
        req.addDataItem("svg_tag", svgTag);
        // The binder id is read now because the parser runs only when the answer arrives, by which
        // time init may have rebound the page.
        final String binderId = page.getObjectId();
        SdkCalls.send(req, responseCallback, new SdkCalls.Parser<BinderPageElement>() {
            @Override
            public BinderPageElement parse(JsonResponseData data) {
                BinderPageElement element = new BinderPageElement();
                element.setObjectId(binderId);
                // Only the new item id comes back, so the element handle carries no SVG or other
                // fields.
                element.setId(data.stringValueWithKey("item_id"));
                return element;
            }
        });
    }

    @Override
    public void deleteElement(String elementId, Interactor.Callback<Void> callback) {
        // The element is named by its item id under the page's binder; the page's own id is not
        // sent.
        SdkCalls.send(SdkCalls.request("DELETE_PAGE_ELEMENT", page.getObjectId(), elementId), callback);
    }

    @Override
    public void createComment(String text, List<String> mentionedUserIds, String voicePath, long duration,
            Interactor.Callback<BinderComment> responseCallback) {
        JsonRequest req = SdkCalls.request("CREATE_COMMENT", page.getObjectId(), page.getId());
        // Each part is added only when given, so a voice comment can go without text; duration is
        // sent only together with a path.
        if (text != null) {
            req.addDataItem("text", text);
        }
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        if (voicePath != null) {
            req.addDataItem("path", voicePath);
            req.addDataItem("duration", duration);
        }
        if (customChatContentListener != null) {
            // The listener is asked for extra data by comment kind: "voice" when a path is given,
            // "text" otherwise. A null answer adds nothing.
            String customData = customChatContentListener.onCreateCustomData(voicePath != null ? "voice" : "text");
            if (customData != null) {
                req.addDataItem("custom_data", customData);
            }
        }
        final String binderId = page.getObjectId();
        SdkCalls.send(req, responseCallback, new SdkCalls.Parser<BinderComment>() {
            @Override
            public BinderComment parse(JsonResponseData data) {
                BinderComment comment = new BinderComment();
                comment.setObjectId(binderId);
                comment.setId(data.stringValueWithKey("item_id"));
                return comment;
            }
        });
    }

    @Override
    public void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
            Interactor.Callback<Void> responseCallback) {
        JsonRequest req = SdkCalls.request("UPDATE_COMMENT", comment.getObjectId(), comment.getId());
        // Unlike createComment, the text is always added here, even when null.
        req.addDataItem("text", text);
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> responseCallback) {
        SdkCalls.send(SdkCalls.request("DELETE_COMMENT", comment.getObjectId(), comment.getId()),
                responseCallback);
    }

    @Override
    public void updateSigneeInitials(BinderSignee signee, String initials, boolean fillFields,
            Interactor.Callback<Void> responseCallback) {
        JsonRequest req = SdkCalls.request("UPDATE_SIGNEE", signee.getObjectId(), signee.getId());
        req.addDataItem("initials_text", initials);
        // fill_fields goes into the request's options, not its data.
        req.addOptionItem("fill_fields", fillFields);
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void updateSigneeSignature(BinderSignee signee, String signaturePath, String thumbnailPath,
            Interactor.Callback<Void> responseCallback) {
        // Same request type as the initials update, but carrying the two picture paths as data;
        // both are added even when null.
        JsonRequest req = SdkCalls.request("UPDATE_SIGNEE", signee.getObjectId(), signee.getId());
        req.addDataItem("signature_path", signaturePath);
        req.addDataItem("signature_thumbnail_path", thumbnailPath);
        SdkCalls.send(req, responseCallback);
    }
}
