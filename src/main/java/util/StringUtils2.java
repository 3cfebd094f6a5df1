package util;

import java.util.Iterator;
import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Two nulls are equal; null and "" are not.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().contentEquals(b);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    /**
     * The items' strings joined by the separator; "" for null.
     */
    public static String join(Iterable<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = items.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * How often part occurs in text, not overlapping.
     */
    public static int countMatches(String text, String part) {
        if (isEmpty(text) || isEmpty(part)) {
            return 0;
        }
        int count = 0;
        int index = 0;
        while ((index = text.indexOf(part, index)) != -1) {
            count++;
            index += part.length();
        }
        return count;
    }

    /**
     * The text before the last separator; the whole text when it has none.
     */
    public static String substringBeforeLast(String text, String separator) {
        if (isEmpty(text) || isEmpty(separator)) {
            return text;
        }
        int index = text.lastIndexOf(separator);
        return index == -1 ? text : text.substring(0, index);
    }

    /**
     * Lower case.
     */
    public static String normalize(String text) {
        return text == null ? null : text.toLowerCase(Locale.getDefault());
    }

    /**
     * The first letter in upper case, for labels.
     */
    public static String encode(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
