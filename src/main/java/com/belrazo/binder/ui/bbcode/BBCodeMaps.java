package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The BBCode a message may carry ([b], [i], [u], [s], [url], [img], [quote], [color], [size],
 * [mention], [button]). getFilterMap gives, in order, the regular expressions and replacements
 * that turn a formatted message into its plain text: links keep their text, pictures their
 * address, mentions their name, and the tags go.
 */
public final class BBCodeMaps {
    private static final Map<String, String> FILTER_MAP;

    static {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("\\[url=([^\\]]*)\\](.*?)\\[/url\\]", "$2");
        m.put("\\[img\\](.*?)\\[/img\\]", "$1");
        m.put("\\[mention=([^\\]]*)\\](.*?)\\[/mention\\]", "$2");
        m.put("\\[/?(b|i|u|s|url|quote|button|color|size|mention)(=[^\\]]*)?\\]", "");
        FILTER_MAP = Collections.unmodifiableMap(m);
    }

    private BBCodeMaps() {
    }

    public static Map<String, String> getFilterMap() {
        return FILTER_MAP;
    }
}
