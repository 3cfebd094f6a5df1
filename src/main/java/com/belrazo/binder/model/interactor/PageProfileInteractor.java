package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.List;

/**
 * One page of a binder: its comments, its elements (annotations and sign fields) and the signing
 * of a signature file's page. init binds it to the page; the callback, when given, hears the
 * element changes once subscribeElements has run.
 */
public interface PageProfileInteractor extends Interactor {
    void init(BinderPage page, OnPageProfileCallback callback);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    void subscribeElements(Interactor.Callback<List<BinderPageElement>> callback);

    /** Adds an annotation to the page: the element's SVG. */
    void createElement(String svgTag, Interactor.Callback<BinderPageElement> callback);

    /** Takes the annotation with that item id off the page. */
    void deleteElement(String elementId, Interactor.Callback<Void> callback);

    /** A text comment on the page, or with a path a voice comment of the given duration. */
    void createComment(String text, List<String> mentionedUserIds, String voicePath, long duration,
            Interactor.Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
            Interactor.Callback<Void> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    /** The signee's initials; with fillFields, its initials fields on the page take them too. */
    void updateSigneeInitials(BinderSignee signee, String initials, boolean fillFields,
            Interactor.Callback<Void> callback);

    /** The signee's signature picture, and the smaller copy shown in lists. */
    void updateSigneeSignature(BinderSignee signee, String signaturePath, String thumbnailPath,
            Interactor.Callback<Void> callback);

    interface OnPageProfileCallback {
        void onElementsCreated(List<BinderPageElement> elements);

        void onElementsUpdated(List<BinderPageElement> elements);

        void onElementsDeleted(List<BinderPageElement> elements);
    }
}
