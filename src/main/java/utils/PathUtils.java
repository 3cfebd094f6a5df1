package utils;

/**
 * Names taken from file paths.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** The last part of the path ("a/b/c.png" gives "c.png"); null for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /** The file name without its extension ("a/b/c.tar.png" gives "c.tar"); null for null. */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
