package util;

/**
 * Names of saved files as shown to the user.
 */
public final class FileNameUtil {
    private FileNameUtil() {
    }

    /** The last part of a path, trimmed ("cache/Note 1.html" gives "Note 1.html"). */
    public static String toDisplayName(String name) {
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(slash + 1).trim();
    }
}
