package app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * Files the app keeps in its cache directory (under "files"): cached server replies such as the
 * scheduled presence events, vCards to share, attachments waiting for upload. Paths are relative
 * to that directory. purge drops files older than a week.
 */
public class FileCacheManager {

    private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    private static FileCacheManager instance;

    private final File root;

    private FileCacheManager(Context context) {
        root = new File(context.getApplicationContext().getCacheDir(), "files");
    }

    public static synchronized FileCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileCacheManager(context);
        }
        return instance;
    }

    private File file(String path) {
        return new File(root, path);
    }

    public boolean exists(String path) {
        return file(path).exists();
    }

    /**
     * Creates the directory (and the cache root) when missing; false when it cannot be made.
     */
    public boolean ensureDirectory(String path) {
        File dir = file(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The file's text (UTF-8), or null when it is missing or cannot be read.
     */
    public String readString(String path) {
        File file = file(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's content with the text (UTF-8).
     */
    public void writeString(String path, String content) throws FileNotFoundException {
        writeFile(path, content);
    }

    /**
     * Writes the text (UTF-8) to the file, creating the cache directory first, and returns it.
     */
    public File writeFile(String path, String content) throws FileNotFoundException {
        File file = file(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(file + ": " + e.getMessage());
        }
        return file;
    }

    /**
     * When the file was last written, or null when it does not exist.
     */
    public Date getModifiedDate(String path) {
        File file = file(path);
        return file.exists() ? new Date(file.lastModified()) : null;
    }

    public void remove(String path) {
        file(path).delete();
    }

    /**
     * Deletes every cached file.
     */
    public void clear() {
        delete(root, 0L);
    }

    /**
     * Deletes the files not written for a week; returns how many were deleted.
     */
    public int purge() {
        return delete(root, System.currentTimeMillis() - MAX_AGE_MS);
    }

    /**
     * Deletes the files under dir last written before the given time (all of them when it is 0),
     * and the directories left empty; returns how many files were deleted.
     */
    private int delete(File dir, long olderThan) {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File f : files) {
            if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                count += delete(f, olderThan);
                String[] left = f.list();
                if (left != null && left.length == 0) {
                    f.delete();
                }
            } else if ((olderThan == 0L || f.lastModified() < olderThan) && f.delete()) {
                count++;
            }
        }
        return count;
    }
}
