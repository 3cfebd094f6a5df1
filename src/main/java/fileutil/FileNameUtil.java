package fileutil;

/**
 * File names of pages written out for sharing.
 */
public final class FileNameUtil {
    private FileNameUtil() {
    }

    /** The text after the last dot ("a.b.pdf" gives "pdf"); "" when there is none. */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The name with the characters file systems refuse (/ \ : * ? " < > |) replaced by '_'. */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll("[/\\\\:*?\"<>|]", "_").trim();
    }
}
