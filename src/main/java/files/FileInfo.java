package files;

/**
 * A file picked for upload: its display name and the path of the local copy (null when the
 * content could not be copied).
 */
public class FileInfo {

    private final String name;
    private final String path;

    public FileInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
