/*
 * Wraps java.io File and java.nio Files calls: writes and copies first pass through makeParent,
 * deletes recurse through deleteDirectory and forceDelete, which call each other, and moveFile
 * falls back to copyFile and a delete. Failures surface as IOException or FileNotFoundException,
 * except in deleteQuietly, which turns them into false.
 */
package ioutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File reading, writing, copying, moving and deleting for com.belrazo.util.FileUtilsCompat, which
 * documents each operation. A null charset name means the platform default. Parent directories of
 * a file being written or copied to are created.
 */
public final class FileHelper {
    /**
     * Binary units: a KB is 1024 bytes, an MB 1,048,576 and a GB 1,073,741,824; the products are
     * longs, so nothing overflows.
     */
    private static final long ONE_KB = 1024;
    private static final long ONE_MB = ONE_KB * ONE_KB;
    private static final long ONE_GB = ONE_KB * ONE_MB;

    private FileHelper() {
    }

    /**
     * Charset.forName throws for an unknown or illegal name, an unchecked exception rather than
     * IOException.
     */
    private static Charset charset(String name) {
        return name == null ? Charset.defaultCharset() : Charset.forName(name);
    }

    private static void makeParent(File file) throws IOException {
        File parent = file.getParentFile();
        // A bare name has no parent and needs nothing; isDirectory is checked again after mkdirs
        // fails, since another thread or process may have made the directory meanwhile.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Directory '" + parent + "' could not be created");
        }
    }

    public static String readFileToString(File file, String charsetName) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), charset(charsetName));
    }

    public static void write(File file, CharSequence data, String encoding) throws IOException {
        write(file, data, encoding, false);
    }

    public static void write(File file, CharSequence data, String encoding, boolean append) throws IOException {
        writeByteArrayToFile(file, String.valueOf(data).getBytes(charset(encoding)), append);
    }

    public static void writeByteArrayToFile(File file, byte[] data, boolean append) throws IOException {
        makeParent(file);
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
    }

    /** Copies the stream into the file (replacing it) and closes the stream. */
    public static void copyInputStreamToFile(InputStream source, File destination) throws IOException {
        // The source sits in the try header so it is closed even when makeParent or the copy
        // throws.
        try (InputStream in = source) {
            makeParent(destination);
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        copyFile(srcFile, destFile, true);
    }

    public static void copyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' is a directory");
        }
        makeParent(destFile);
        if (preserveFileDate) {
            // COPY_ATTRIBUTES carries over the last-modified time and the other attributes the
            // file system supports.
            Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        } else {
            Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void copyFileToDirectory(File srcFile, File destDir) throws IOException {
        copyFile(srcFile, new File(destDir, srcFile.getName()), true);
    }

    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        // A symbolic link to a directory is not listed, so only the link goes, not what it points
        // to; an unreadable directory lists null and only the delete below is tried.
        File[] children = Files.isSymbolicLink(directory.toPath()) ? null : directory.listFiles();
        if (children != null) {
            for (File child : children) {
                forceDelete(child);
            }
        }
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory);
        }
    }

    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (!file.delete()) {
            // A file that vanished before the delete gives FileNotFoundException; one that exists
            // but would not go gives IOException.
            if (!file.exists()) {
                throw new FileNotFoundException("File does not exist: " + file);
            }
            throw new IOException("Unable to delete file: " + file);
        }
    }

    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                deleteDirectory(file);
                return true;
            }
            return file.delete();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static void moveFile(File srcFile, File destFile) throws IOException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (destFile.exists()) {
            throw new IOException("Destination '" + destFile + "' already exists");
        }
        // renameTo can fail, for example across file systems; the copy then stands in, and if the
        // source cannot be removed afterwards the copy is deleted so the file is not left in both
        // places.
        if (!srcFile.renameTo(destFile)) {
            copyFile(srcFile, destFile, true);
            if (!srcFile.delete()) {
                deleteQuietly(destFile);
                throw new IOException("Failed to delete original file '" + srcFile + "' after copy to '" + destFile + "'");
            }
        }
    }

    /** "3 GB", "12 MB", "7 KB" or "512 bytes", rounded down. */
    public static String byteCountToDisplaySize(long size) {
        // Units are tried from the largest down with integer division: 1536 gives 1 KB, 5,000,000
        // gives 4 MB. Negative sizes pass no test, so -2048 gives -2048 bytes.
        if (size / ONE_GB > 0) {
            return size / ONE_GB + " GB";
        } else if (size / ONE_MB > 0) {
            return size / ONE_MB + " MB";
        } else if (size / ONE_KB > 0) {
            return size / ONE_KB + " KB";
        }
        return size + " bytes";
    }

    /** A file's length, or the total length of the files under a directory. */
    public static long sizeOf(File file) {
        // A missing file also lands here and counts as 0, since length returns 0 for it; an
        // unreadable directory lists null and adds nothing.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
