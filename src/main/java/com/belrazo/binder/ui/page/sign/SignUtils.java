package com.belrazo.binder.ui.page.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * Sign fields and signature file feeds. Element layers: 60 signature, 70 initials, 80 date, 90
 * text, 100 checkbox.
 */
public final class SignUtils {
    private SignUtils() {
    }

    /** Whether an element on this layer is a sign field. */
    public static boolean isSignElement(int layer) {
        return layer == 60 || layer == 70 || layer == 80 || layer == 90 || layer == 100;
    }

    /**
     * The name of the signature file a feed is about: the file's name now, else the name the feed
     * recorded (the file may be gone).
     */
    public static String getSignatureFileName(BinderFeed feed) {
        SignatureFile file = feed.getSignatureFile();
        String name = file != null ? file.getName() : null;
        return TextUtils.isEmpty(name) ? feed.getFeedSignatureFileName() : name;
    }
}
