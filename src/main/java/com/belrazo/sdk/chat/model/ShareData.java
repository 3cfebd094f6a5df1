package com.belrazo.sdk.chat.model;

/**
 * What the user chose to share from a chat: the content (a file, page or feed) and, for a file,
 * the resource that holds its document.
 */
public class ShareData {
    private final String contentId;
    private final String resourceId;

    public ShareData(String contentId, String resourceId) {
        this.contentId = contentId;
        this.resourceId = resourceId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getResourceId() {
        return resourceId;
    }
}
