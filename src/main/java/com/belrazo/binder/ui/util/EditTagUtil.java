package com.belrazo.binder.ui.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.util.regex.Matcher;

/**
 * Marks on message text: the "(edited)" tag of a changed message, and links for the web
 * addresses in it.
 */
public final class EditTagUtil {
    private EditTagUtil() {
    }

    /** Appends " (edited)" in grey italics. */
    public static SpannableStringBuilder getEditTagString(SpannableStringBuilder text) {
        String tag = " " + ApplicationDelegate.getString(R.string.edited_tag);
        int start = text.length();
        text.append(tag);
        text.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60)), start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.ITALIC), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** Makes each web address in the text a link, but one inside a link it has (an e-mail's domain). */
    public static SpannableStringBuilder setUrlSpan(SpannableStringBuilder text) {
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), URLSpan.class).length > 0) {
                continue;
            }
            String url = m.group();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            text.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Adds web links to the view's text, keeping the links it has. */
    public static void addMXWebLinks(TextView view, SpannableStringBuilder text) {
        // Where the view shows this text, its copy carries the links already set (e-mail, phone).
        if (TextUtils.equals(view.getText(), text)) {
            text = new SpannableStringBuilder(view.getText());
        }
        setUrlSpan(text);
        view.setText(text);
        if (view.getLinksClickable() && !(view.getMovementMethod() instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
