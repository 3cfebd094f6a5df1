package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPositionComment;

/**
 * Helpers for comments (messages).
 */
public final class BinderCommentUtil {
    private BinderCommentUtil() {
    }

    /** The text to show: the formatted text when there is one, else the plain text; "" for null. */
    public static String getComment(BinderComment comment) {
        if (comment == null) {
            return "";
        }
        String rich = comment.getRichText();
        if (!TextUtils.isEmpty(rich)) {
            return rich;
        }
        String text = comment.getText();
        return text != null ? text : "";
    }

    /**
     * The plain text, for copying: the comment's text, or its formatted text with the BBCode tags
     * ([b], [url=...], ...) taken out; "" for null.
     */
    public static String getNormalComment(BinderComment comment) {
        if (comment == null) {
            return "";
        }
        String text = comment.getText();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        String rich = comment.getRichText();
        if (TextUtils.isEmpty(rich)) {
            return "";
        }
        return rich.replaceAll("\\[/?[a-zA-Z*]+(=[^\\]]*)?\\]", "");
    }

    public static String getComment(BinderPositionComment comment) {
        return getComment((BinderComment) comment);
    }

    /** A voice message: a comment that carries a recording. */
    public static boolean isAudioComment(BinderComment comment) {
        return comment != null && comment.hasMedia();
    }
}
