package util;

/**
 * Names taken from file paths.
 */
public final class FileNameUtils {
    private FileNameUtils() {
    }

    /** The last part of the path ("a/b/c.png" gives "c.png"); null for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }
}
